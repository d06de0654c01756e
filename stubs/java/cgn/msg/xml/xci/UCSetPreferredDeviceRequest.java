package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): sets the preferred device of a phone's UC user.
 */
@XmlRootElement(name = "UCSetPreferredDeviceRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"device", "prefDevice", "lineType"})
public class UCSetPreferredDeviceRequest {
    private String device;
    private UCDevice prefDevice;
    private PreferredType lineType;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public UCDevice getPrefDevice() {
        return prefDevice;
    }

    public void setPrefDevice(UCDevice prefDevice) {
        this.prefDevice = prefDevice;
    }

    public void setLineType(PreferredType lineType) {
        this.lineType = lineType;
    }
}
