package cgn.msg.xml.xci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): the acknowledgement of a request.
 */
@XmlRootElement(name = "StatusResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"ack", "errorMessage"})
public class StatusResponse {
    private ResponseType ack;
    private String errorMessage;

    public ResponseType getAck() {
        return ack;
    }

    public void setAck(ResponseType ack) {
        this.ack = ack;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
