package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): a phone's logout at the UC manager.
 */
@XmlRootElement(name = "UCLogoutRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"authEncoded", "device", "originator"})
public class UCLogoutRequest {
    private String authEncoded;
    private String device;
    private UCOriginatorType originator;

    public void setAuthEncoded(String authEncoded) {
        this.authEncoded = authEncoded;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOriginator(UCOriginatorType originator) {
        this.originator = originator;
    }
}
