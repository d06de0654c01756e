package cgn.msg.xml.xci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the maker's XCI message library (not served by any registry): a phone menu screen, the same elements as the screen TalteNo writes.
 */
@XmlRootElement(name = "CAPPhoneMenu")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"title", "prompt", "menuItem", "commandItem"})
public class CAPPhoneMenu {
    private String title;
    private String prompt;
    private List<MenuItemInfo> menuItem = new ArrayList<MenuItemInfo>();
    @XmlElement(name = "CommandItem")
    private List<MenuItemInfo> commandItem = new ArrayList<MenuItemInfo>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public List<MenuItemInfo> getMenuItem() {
        return menuItem;
    }

    public List<MenuItemInfo> getCommandItem() {
        return commandItem;
    }
}
