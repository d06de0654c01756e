package cgn.msg.xml.xci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): one contact of a UCSearchResponse.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"id", "name", "status", "phones", "emails"})
public class UCContactEntry {
    private String id;
    private String name;
    private Integer status;
    private List<UCCommunicationEntry> phones = new ArrayList<UCCommunicationEntry>();
    private List<UCCommunicationEntry> emails = new ArrayList<UCCommunicationEntry>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<UCCommunicationEntry> getPhones() {
        return phones;
    }

    public List<UCCommunicationEntry> getEmails() {
        return emails;
    }
}
