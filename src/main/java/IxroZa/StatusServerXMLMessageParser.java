/*
 * Turns an XML reply text into a StatusServerXMLMessage. If the root element is SnapshotCall,
 * matched without regard to case, the text of each direct device child is added in order. Nested
 * device elements are not read. Any other root, or a parse or read failure, gives null.
 */
package IxroZa;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class StatusServerXMLMessageParser
{

    public StatusServerXMLMessage parseStatusServerXMLMessage(String XMLMessage){
        SAXBuilder builder = new SAXBuilder();
        // No external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        
        try
        {
       
            StringReader STRStream = new StringReader(XMLMessage);
           
            Document document = builder.build(STRStream);
            
            // Recuperar el elemento raiz
            Element rootElement = document.getRootElement();

            // Comprobar tipo de documento
            if (rootElement.getName().equalsIgnoreCase(StatusServerXMLMessage.rootElement)) {
               
                StatusServerXMLMessage SSXMLMsg = new StatusServerXMLMessage();
                
                // Obtener lista de los elementos hijos "device"
                List listPhones = rootElement.getChildren(StatusServerXMLMessage.phoneElement);
               
                // Recorrer todos los nodos "device"
                for (int i = 0; i < listPhones.size(); i++) {
                    // Obtener el elemento de la lista.
                    Element phoneElement = (Element) listPhones.get(i);
                    // getText returns the element's text as is, without trimming surrounding
                    // whitespace.
                    SSXMLMsg.addPhone(phoneElement.getText());
                }
                
                return SSXMLMsg;
              
            }else{
                return null;
            }
        }
        catch (JDOMException e)
        {
            // Parse errors are printed to standard error and not rethrown, so callers see only a
            // null result, the same as for a wrong root element.
            e.printStackTrace();
        }
        catch (IOException e)
        {

            e.printStackTrace();
        }
        
        return null;
    }

   
}
