/*
 * Builds a menu screen from a title, an optional short title, prompts and a list of appended
 * items, and serializes it with JDOM into a CAPPhoneMenu XML document. appendElement accepts any
 * CAPItem, and getXML embeds the getDOM element of each item after the header, in append order.
 * The title can be changed through setTitle before getXML, which reads the fields only when it is
 * called.
 */
package TalteNo;

import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class CAPPhoneMenu implements CAPPhone {
	
	private static final String XMLrootElement = "CAPPhoneMenu";
	private static final String XMLtitleElement = "title";	
	private static final String XMLshortTitleElement = "shortTitle";
	private static final String XMLpromptElement = "prompt";
	private static final String XMLshortPromptElement = "shortPrompt";
	
	
	private String title;
	private String shortTitle;
	private String prompt;
	private String shortPrompt;

	private ArrayList list;
	
	public CAPPhoneMenu(String title, String shortTitle,String prompt, String shortPrompt){
		this.title = title;
		this.shortTitle = shortTitle;
		this.prompt = prompt;
		this.shortPrompt = shortPrompt;
		list = new ArrayList();
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void appendElement(CAPItem element){
		list.add(element);
	}
	
	
	
	public String getXML(){
			
		
		Element rootElement = new Element(XMLrootElement);
		
		Element titleElement = new Element(XMLtitleElement);
		titleElement.addContent(title);
		rootElement.addContent(titleElement);
		Element shortTitleElement = new Element(XMLshortTitleElement);
		// shortTitle is dropped only when null, while the prompts below are also dropped when
		// empty; an empty shortTitle therefore gives an empty element.
		if(shortTitle!=null){
			shortTitleElement.addContent(shortTitle);
		rootElement.addContent(shortTitleElement);
		}				
		
		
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
			 
			
			// The item classes here build a new element on every getDOM call, so getXML can be
			// called repeatedly on the same menu and each call yields a full document.
			for(int i=0; i<list.size(); i++){
				rootElement.addContent(((CAPItem)list.get(i)).getDOM());
			}
			
		
		Document doc = new Document(rootElement);

		XMLOutputter XMLOut = new XMLOutputter(); // A utility class for outputting a JDOM document.
		return XMLOut.outputString(doc);
		
	}
		
	
	

}
