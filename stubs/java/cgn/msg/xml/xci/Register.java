package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): a tray client's registration, forwarded by TrayServlet.
 */
@XmlRootElement(name = "Register")
public class Register {
}
