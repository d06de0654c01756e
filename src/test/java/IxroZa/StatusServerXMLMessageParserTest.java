/*
 * Checks that the parser collects the text of each device element of a snapshotcall message in
 * document order, passing over other elements, and returns null both for another root element and
 * for text that is not XML at all.
 */
package IxroZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class StatusServerXMLMessageParserTest {

    private final StatusServerXMLMessageParser parser = new StatusServerXMLMessageParser();

    @Test
    public void snapshotCallGivesTheDevicesInOrder() {
        assertEquals(Arrays.asList("+49(89)7220-101", "unknown"),
                parser.parseStatusServerXMLMessage("<snapshotcall><device>+49(89)7220-101</device><other/><device>unknown</device></snapshotcall>").getPhones());
    }

    @Test
    public void aForeignRootOrNoXmlGivesNull() {
        assertNull(parser.parseStatusServerXMLMessage("<CAPPhoneMenu><device>101</device></CAPPhoneMenu>"));
        assertNull(parser.parseStatusServerXMLMessage("no xml"));
    }
}
