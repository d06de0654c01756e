/*
 * Holds one command entry (name, optional short name, encoded URL) and renders it as a CommandItem
 * XML element with JDOM. The URL is encoded once in the constructor, so both renderings emit the
 * same stored value. getXML serializes the item as a standalone document, while getDOM returns a
 * new parentless element that CAPPhoneInput or CAPPhoneText adds under its own root.
 */
package TalteNo;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class CAPCommandItem implements CAPItem{
	

	
	private static final String XMLrootElement = "CommandItem";
	private static final String XMLnameElement = "Name";
	private static final String XMLshortNameElement = "ShortName";
	private static final String XMLURLElement = "URL";
	
	
	
	private String name;
	private String shortName;
	private String URL;
	
	public CAPCommandItem(String name, String shortName, String URL){
		this.name = name;
		this.shortName = shortName;
		// parse turns '+' into %2B before turning spaces into '+', so "a+b c&d" becomes
		// "a%2Bb+c;d"; a null URL throws a NullPointerException here.
		this.URL = CAPURLParser.parse(URL);
	}
	
	public String getXML(){
		Element rootElement = new Element(XMLrootElement);

		
		Element nameElement = new Element(XMLnameElement);
		nameElement.addContent(name);
		rootElement.addContent(nameElement);
		// The short name is left out entirely when null, giving children Name, optional ShortName,
		// then URL.
		if(shortName!=null){
		Element shortNameElement = new Element(XMLshortNameElement);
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
