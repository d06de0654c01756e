package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): asks whether a phone is logged in at the UC manager.
 */
@XmlRootElement(name = "UCGetLoginStatusRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"device"})
public class UCGetLoginStatusRequest {
    private String device;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
