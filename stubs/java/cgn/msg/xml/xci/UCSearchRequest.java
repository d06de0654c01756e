package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): a contact search at the UC manager.
 */
@XmlRootElement(name = "UCSearchRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"device", "searchInput", "searchType", "addressBook"})
public class UCSearchRequest {
    private String device;
    private String searchInput;
    private UCSearchType searchType;
    private String addressBook;

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSearchInput() {
        return searchInput;
    }

    public void setSearchInput(String searchInput) {
        this.searchInput = searchInput;
    }

    public UCSearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(UCSearchType searchType) {
        this.searchType = searchType;
    }

    public String getAddressBook() {
        return addressBook;
    }

    public void setAddressBook(String addressBook) {
        this.addressBook = addressBook;
    }
}
