/*
 * Describes one input field of an input screen (name, optional short name, query parameter,
 * default value and flags) and renders it as an inputItem XML element with JDOM.
 * CAPPhoneInput.appendElement stores these items, and its getXML calls getDOM on each one and adds
 * the result under its root in append order. getXML here builds the same tree but wraps it in its
 * own Document and returns the serialized string, which renders the item on its own.
 */
package TalteNo;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class CAPInputItem implements CAPItem{
	

	
	private static final String XMLrootElement = "inputItem";
	private static final String XMLnameElement = "name";
	private static final String XMLshortNameElement = "shortName";
	private static final String XMLqueryParamElement = "queryParam";
	private static final String XMLdefaultValueElement = "defaultValue";
	private static final String XMLinputFlagsElement = "inputFlags";
	
	
	private String name;
	private String shortName;
	private String queryParam;
	private String defaultValue;
	private String inputFlags;
	private String inputMask;
	
	public CAPInputItem(String name, String shortName, String queryParam, String defaultValue, String inputFlags, String inputMask){
		this.name = name;
		this.shortName = shortName;
		this.queryParam = queryParam;
		this.defaultValue = defaultValue;
		this.inputFlags = inputFlags;
		this.inputMask = inputMask;
	}
		
	public String getXML(){
		Element rootElement = new Element(XMLrootElement);

		
		Element nameElement = new Element(XMLnameElement);
		nameElement.addContent(name);
		rootElement.addContent(nameElement);
		// Only the short name is optional; queryParam, defaultValue and inputFlags always get an
		// element, so the child order is fixed as name, shortName (if set), queryParam,
		// defaultValue, inputFlags.
		if(shortName!=null){
		Element shortNameElement = new Element(XMLshortNameElement);
		shortNameElement.addContent(shortName);
		rootElement.addContent(shortNameElement);
		}
		
		
		
		Element queryParamElement = new Element(XMLqueryParamElement);
		queryParamElement.addContent(queryParam);
		rootElement.addContent(queryParamElement);
		Element defaultValueElement = new Element(XMLdefaultValueElement);
		defaultValueElement.addContent(defaultValue);
		rootElement.addContent(defaultValueElement);
		Element inputFlagsElement = new Element(XMLinputFlagsElement);
		inputFlagsElement.addContent(inputFlags);
		rootElement.addContent(inputFlagsElement);

		// Attaching the root to a Document gives it a parent, which is why getDOM below builds a
		// separate tree instead of sharing this one.
		Document doc = new Document(rootElement);

		XMLOutputter XMLOut = new XMLOutputter(); // A utility class for outputting a JDOM document.
		return XMLOut.outputString(doc);

	}

	
	public Element getDOM(){
		
		
		// A new element is built on each call because a JDOM element can have only one parent, and
		// the caller attaches this one to a screen root.
		Element rootElement = new Element(XMLrootElement);

		
		Element nameElement = new Element(XMLnameElement);
		nameElement.addContent(name);
		rootElement.addContent(nameElement);
		if(shortName!=null){
		Element shortNameElement = new Element(XMLshortNameElement);
		shortNameElement.addContent(shortName);
		rootElement.addContent(shortNameElement);
		}
		
		
		
		Element queryParamElement = new Element(XMLqueryParamElement);
		queryParamElement.addContent(queryParam);
		rootElement.addContent(queryParamElement);
		Element defaultValueElement = new Element(XMLdefaultValueElement);
		defaultValueElement.addContent(defaultValue);
		rootElement.addContent(defaultValueElement);
		Element inputFlagsElement = new Element(XMLinputFlagsElement);
		inputFlagsElement.addContent(inputFlags);
		rootElement.addContent(inputFlagsElement);

		return rootElement;

	}
	
}
