/*
 * Common contract for items rendered as standalone XML or embeddable JDOM elements.
 */
package TalteNo;

import org.jdom2.Element;

public interface CAPItem {
	
	public String getXML();
	
	public Element getDOM();
	

}
