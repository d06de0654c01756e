package cgn.msg.xml.xci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): the devices of a phone's UC user.
 */
@XmlRootElement(name = "UCGetDeviceListResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"ucDeviceList"})
public class UCGetDeviceListResponse {
    private List<UCDevice> ucDeviceList = new ArrayList<UCDevice>();

    public List<UCDevice> getUcDeviceList() {
        return ucDeviceList;
    }
}
