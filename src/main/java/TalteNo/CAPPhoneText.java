/*
 * Builds a text screen with a title, body text, optional short forms, a prompt and an optional
 * timer, followed by appended command items, and serializes it with JDOM into a CAPPhoneText XML
 * document. getXML first creates every element, then attaches only those whose source value is
 * set, in a fixed order. Command items are embedded through their getDOM results after the timer.
 */
package TalteNo;

import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class CAPPhoneText implements CAPPhone {
	
	private static final String XMLrootElement = "CAPPhoneText";
	private static final String XMLtitleElement = "title";	
	private static final String XMLshortTitleElement = "shortTitle";
	private static final String XMLshortTextElement = "shortText";
	private static final String XMLpromptElement = "prompt";
	private static final String XMLtextElement = "text";
	private static final String XMLtimerElement = "timer";
	private static final String XMLtimerValueElement = "value";
	private static final String XMLtimerURLElement = "url";

	
	private String title;
	private String shortTitle;
	private String shortText;
	private String prompt;
	private String text;
	private String timerValue =null;

	private ArrayList list;
	
	/**
	 * Arguments come in the order title, text, shortTitle, shortText, prompt, timer, which differs
	 * from the field order, so callers must pass the body text second.
	 */
	public CAPPhoneText(String title, String text, String shortTitle, String shortText,String prompt, String timer){
		this.title = title;
		this.shortTitle = shortTitle;
		
		this.shortText = shortText;
		this.text = text;
		this.prompt = prompt;
		
		list = new ArrayList();
		
		timerValue = timer;
	}
	
	
	
	public void appendElement(CAPCommandItem element){
		list.add(element);
	}
	
	public String getXML(){
		
		
		Element rootElement = new Element(XMLrootElement);
		
		Element titleElement = new Element(XMLtitleElement);
		titleElement.addContent(title);
		
		
		Element shortTitleElement = new Element(XMLshortTitleElement);
		if(shortTitle!=null){
			shortTitleElement.addContent(shortTitle);
		}
			
		Element promptElement = new Element(XMLpromptElement);
		if(prompt!=null){
			promptElement.addContent(prompt);
		}
		
		
		Element timerElement = new Element(XMLtimerElement);
		Element timerValueElement = new Element(XMLtimerValueElement);
		timerValueElement.addContent(timerValue);
		Element timerURLElement = new Element(XMLtimerURLElement);
		timerURLElement.addContent("exit");
		
		Element textElement = new Element(XMLtextElement);
		textElement.addContent(text);	
		
		Element shortTextElement = new Element(XMLshortTextElement);
		if(shortText!=null){
			shortTextElement.addContent(shortText);
		}	

		// The resulting child order is title, shortTitle, prompt, text, shortText, timer, then
		// command items; prompt is kept even when empty, unlike in the menu and input screens.
		rootElement.addContent(titleElement);
		if(shortTitle!=null){	
			rootElement.addContent(shortTitleElement);
		}				
		if(prompt!=null){	
			rootElement.addContent(promptElement);
		}
		rootElement.addContent(textElement);
		if(shortText!=null){	
			rootElement.addContent(shortTextElement);
		}
		// A timer of "10" yields <timer><value>10</value><url>exit</url></timer>, and the url is
		// always the fixed "exit". The children are added after the timer joins the root, which
		// still works because the element stays mutable once attached.
		if(timerValue!=null){
			rootElement.addContent(timerElement);			
			timerElement.addContent(timerValueElement);
			timerElement.addContent(timerURLElement);
		}
			
			for(int i=0; i<list.size(); i++){
				rootElement.addContent(((CAPItem)list.get(i)).getDOM());
			}
			
		
		Document doc = new Document(rootElement);

		XMLOutputter XMLOut = new XMLOutputter(); 
		return XMLOut.outputString(doc);
		
	}
		
	
	

}
