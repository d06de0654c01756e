/*
 * Holds one menu entry with a name, optional short name and URL, and renders it as a menuItem XML
 * element with JDOM. CAPPhoneMenu collects these entries and embeds the getDOM result of each one,
 * while getXML serializes a single item on its own.
 */
package TalteNo;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class CAPMenuItem implements CAPItem{
	

	
	private static final String XMLrootElement = "menuItem";
	private static final String XMLnameElement = "name";
	private static final String XMLshortNameElement = "shortName";
	private static final String XMLURLElement = "url";
	
	
	
	private String name;
	private String shortName;
	private String URL;
	
	/**
	 * Delegates with a null short name, so no shortName element is emitted.
	 */
	public CAPMenuItem(String name,String URL){
		
		this(name, null, URL);
	}
	
	public CAPMenuItem(String name, String shortName, String URL){
		this.name = name;
		this.shortName = shortName;
		this.URL = CAPURLParser.parse(URL);
	}

	/**
	 * When parseUrl is false the URL is not encoded; its spaces are only stripped, so "a b&c" is
	 * stored as "ab&c" rather than the "a+b;c" that parse would give.
	 */
	public CAPMenuItem(String name, String shortName, String URL, boolean parseUrl){
		this.name = name;
		this.shortName = shortName;
		
		if(parseUrl)
			this.URL = CAPURLParser.parse(URL);
		else
			this.URL = URL.replace(" ", "");
	}

	
	public String getXML(){
		Element rootElement = new Element(XMLrootElement);

		
		Element nameElement = new Element(XMLnameElement);
		nameElement.addContent(name);
		rootElement.addContent(nameElement);
		Element shortNameElement = new Element(XMLshortNameElement);
		if(shortName!=null){
		shortNameElement.addContent(shortName);
		rootElement.addContent(shortNameElement);
		}
		
		Element URLElement = new Element(XMLURLElement);
		URLElement.addContent(URL);
		rootElement.addContent(URLElement);
		Document doc = new Document(rootElement);

		XMLOutputter XMLOut = new XMLOutputter(); // A utility class for outputting a JDOM document.
		return XMLOut.outputString(doc);

	}

	
	public Element getDOM(){
		
		
		Element rootElement = new Element(XMLrootElement);

		
		Element nameElement = new Element(XMLnameElement);
		nameElement.addContent(name);
		rootElement.addContent(nameElement);
		// Children appear as name, then shortName only when it is non-null, then url.
		if(shortName!=null){
		Element shortNameElement = new Element(XMLshortNameElement);
		shortNameElement.addContent(shortName);
		rootElement.addContent(shortNameElement);
		}
		
		Element URLElement = new Element(XMLURLElement);
		URLElement.addContent(URL);
		rootElement.addContent(URLElement);


		return rootElement;

	}
	
}
