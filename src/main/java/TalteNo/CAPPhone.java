/*
 * Contract for a whole screen that serializes itself to an XML string.
 */
package TalteNo;

public interface CAPPhone {
	
	public String getXML();

}
