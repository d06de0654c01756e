package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): one item of a CAPPhoneMenu.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"name", "shortName", "url"})
public class MenuItemInfo {
    private String name;
    private String shortName;
    private String url;

    public void setName(String name) {
        this.name = name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
