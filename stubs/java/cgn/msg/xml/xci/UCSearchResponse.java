package cgn.msg.xml.xci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): the contacts a UCSearchRequest found.
 */
@XmlRootElement(name = "UCSearchResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"numberOfResults", "result"})
public class UCSearchResponse {
    private int numberOfResults;
    private List<UCContactEntry> result = new ArrayList<UCContactEntry>();

    public int getNumberOfResults() {
        return numberOfResults;
    }

    public void setNumberOfResults(int numberOfResults) {
        this.numberOfResults = numberOfResults;
    }

    public List<UCContactEntry> getResult() {
        return result;
    }
}
