package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): a command for the tray service to run on the user's PC.
 */
@XmlRootElement(name = "Execute")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"cmd", "phone"})
public class Execute {
    private String cmd;
    private String phone;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
