package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): a phone's login at the UC manager.
 */
@XmlRootElement(name = "UCLoginRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"authEncoded", "device", "ucName", "ucPassword", "originator"})
public class UCLoginRequest {
    private String authEncoded;
    private String device;
    private String ucName;
    private String ucPassword;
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

    public String getUcName() {
        return ucName;
    }

    public void setUcName(String ucName) {
        this.ucName = ucName;
    }

    public String getUcPassword() {
        return ucPassword;
    }

    public void setUcPassword(String ucPassword) {
        this.ucPassword = ucPassword;
    }

    public void setOriginator(UCOriginatorType originator) {
        this.originator = originator;
    }
}
