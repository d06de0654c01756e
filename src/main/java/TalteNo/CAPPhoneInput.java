/*
 * Builds an input screen from header fields set at construction, followed by input and command
 * items appended in any order, and getXML renders it as one CAPPhoneInput XML document. Items are
 * kept in a list and each one is embedded through its getDOM, so they appear after the header
 * elements in the order they were appended. The screen's own URL is encoded the same way as item
 * URLs.
 */
package TalteNo;

import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class CAPPhoneInput implements CAPPhone {
	
	private static final String XMLrootElement = "CAPPhoneInput";
	private static final String XMLtitleElement = "title";	
	private static final String XMLshortTitleElement = "shortTitle";
	private static final String XMLpromptElement = "prompt";
	private static final String XMLshortPromptElement = "shortPrompt";
	private static final String XMLURLElement = "url";
	private static final String XMLFlagsElement = "flags";
	
	private String inputFlags;
	private String title;
	private String shortTitle;
	private String prompt;
	private String shortPrompt;
	private String URL = null;

	/**
	 * Raw list that holds only CAPInputItem and CAPCommandItem objects, because the two
	 * appendElement overloads restrict it to them; getXML casts each entry to CAPItem.
	 */
	private ArrayList list;
	
	public CAPPhoneInput(String title, String shortTitle,String prompt, String shortPrompt, String URL, String flags){
		this.title = title;
		this.shortTitle = shortTitle;
		this.prompt = prompt;
		this.shortPrompt = shortPrompt;
		
		// Encoded like item URLs; a null URL stays null, and getXML then writes no URL.
		this.URL = URL == null ? null : CAPURLParser.parse(URL);
		
		this.inputFlags = flags;
		list = new ArrayList();
	}
	
	public void appendElement(CAPInputItem element){
		list.add(element);
	}
	
	public void appendElement(CAPCommandItem element){
		list.add(element);
	}
	
	public String getXML(){
		
		
		Element rootElement = new Element(XMLrootElement);
		
		Element titleElement = new Element(XMLtitleElement);
		titleElement.addContent(title);
		rootElement.addContent(titleElement);
		if(shortTitle!=null){	
			Element shortTitleElement = new Element(XMLshortTitleElement);
			shortTitleElement.addContent(shortTitle);
			rootElement.addContent(shortTitleElement);
		}				
						
			// prompt, shortPrompt and flags are skipped when null or empty, whereas shortTitle is
			// skipped only when null, so an empty shortTitle still yields an empty element.
			if(prompt!=null && !prompt.equals("")){
			Element promptElement = new Element(XMLpromptElement);
			promptElement.addContent(prompt);
			rootElement.addContent(promptElement);
			}
		
			if(shortPrompt!=null && !shortPrompt.equals("")){	
			Element shortPromptElement = new Element(XMLshortPromptElement);
			shortPromptElement.addContent(shortPrompt);
			rootElement.addContent(shortPromptElement);	
			}
			
			
			if(URL!=null){
				Element URLElement = new Element(XMLURLElement);
				URLElement.addContent(URL);
				rootElement.addContent(URLElement);
			}
			
			if(inputFlags!=null && !inputFlags.equals("")){
				Element FlagsElement = new Element(XMLFlagsElement);
				FlagsElement.addContent(inputFlags);
				rootElement.addContent(FlagsElement);
			}
			
			// Items are added after all header elements, so the header order is title, shortTitle,
			// prompt, shortPrompt, url, flags.
			for(int i=0; i<list.size(); i++){
				rootElement.addContent(((CAPItem)list.get(i)).getDOM());
			}
			
		
		Document doc = new Document(rootElement);

		XMLOutputter XMLOut = new XMLOutputter(); 
		return XMLOut.outputString(doc);
		
	}
		
	
	

}
