package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): asks for the devices of a phone's UC user.
 */
@XmlRootElement(name = "UCGetDeviceListRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"device"})
public class UCGetDeviceListRequest {
    private String device;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
