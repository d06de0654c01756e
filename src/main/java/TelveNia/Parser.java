package TelveNia;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**************************************************************************
 * This class is used to parse cgn XML messages
 *
 *
 **********************************************************************/
public class Parser
{
    public static final int httpRecPort = 3102;

    private static JAXBContext jc = null;

    /**
     * Creates the context on first use. If creation failed, this returns null and the next call
     * tries again.
     */
    public static JAXBContext getJAXBContext ()
    {
        if (jc == null)
            createJAXBContext();
        return jc;
    }

    /**
     * A JAXBException is swallowed here, so jc stays null after a failed attempt.
     */
    private static synchronized void createJAXBContext ()
    {
        try {
            // Only classes of the package cgn.msg.xml.xci can be marshalled or unmarshalled with
            // this context.
            jc = JAXBContext.newInstance("cgn.msg.xml.xci");
        }
        catch (JAXBException e) {

        }
    }

    /**
    * Marshal an object to a XML-String
    * @param o  the object to marshal (class must have JAXBAnnotations)
    * @return    a String with the XML-Document
    */
    public static String marshallObject(Object o)
    {
        // Stays null if marshalling throws a JAXBException.
        String xml = null;

        try {
            if (jc == null)
                createJAXBContext();

            Marshaller marshaller = jc.createMarshaller();

            StringWriter strWriter = new StringWriter();
            marshaller.marshal(o, strWriter);
            xml = strWriter.toString();
        }
         catch(JAXBException e) {
	}
        return xml;
    }

    /**
     * Get a XML-Tree and parse it into a java class, indicated by the doc element
     * See the JAXB specification for information on unmarshalling
     *
     * @param obj       A XML-Tree (type String or InputStream) as input
     * @return          The unmarshalled object; null on error
     */
    public static Object unmarshallXml(Object obj)
    {
        Object o = null;

        try {
            if (jc == null)
                createJAXBContext();

            Unmarshaller unmarshaller = jc.createUnmarshaller();
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // Do not resolve external entities or load external DTDs
            try {
                // These features are set in this order inside one try. If the reader rejects one,
                // the ones after it are not set.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException e) {
            }
            // Only String and InputStream input are parsed. Any other type returns null.
            if (obj instanceof String) {
                InputSource is = new InputSource(new StringReader((String)obj));
                SAXSource source = new SAXSource(reader, is);

                o = unmarshaller.unmarshal( source );
            }
              else
                if (obj instanceof InputStream)
                    o = unmarshaller.unmarshal( new SAXSource(reader, new InputSource((InputStream)obj)) );

        } catch( Exception e ) {

	}
        // Null on any exception while parsing, or for an unsupported input type.
        return o;
    }
}
