/*
 * Holds the device strings taken from a SnapshotCall reply, in document order; the parser fills it
 * through addPhone.
 */
package IxroZa;

import java.util.ArrayList;

public class StatusServerXMLMessage
{
    // tags
    static final String rootElement = "SnapshotCall";
    static final String phoneElement = "device";
    
    private ArrayList phones = new ArrayList();

    /**
     * 
     * @return the list of phones
     */
    public ArrayList getPhones()
    {
        return phones;
    }

    /**
     * 
     * @param phones the list of phones
     */
    public void setPhones(ArrayList phones)
    {
        this.phones = phones;
    }


    protected void addPhone(String phone){
        phones.add(phone);
    }
    
    
    @Override
    public String toString(){
        String result = "";
        for(int i = 0; i < phones.size(); i++){
            // Each entry is followed by a newline, so phones a and b give "a\nb\n" and an empty
            // list gives "".
            result += phones.get(i) + "\n";
        }
        
        return result;
    }
}
