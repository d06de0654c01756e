/*
 * Tests, without a server, the rules for writing phone screens. CAPURLParser.parse writes urls,
 * ccsInputObjectConverter.getString takes a text and its short text from a resource bundle, and
 * ccsPhoneText adds an optional timer. The bundle has a short form for USERS only, so FOUND shows
 * what a key without a "_SHORT" entry gives.
 */
package mivoLio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import TalteNo.CAPURLParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * How the screens are written: URLs for the phone, texts and short texts from the bundle, timers.
 */
public class ScreenRulesTest {

    /**
     * USERS_SHORT holds the short form of USERS. FOUND has no short key on purpose.
     */
    private final ResourceBundle texts = new ListResourceBundle() {
        protected Object[][] getContents() {
            return new Object[][] {{"USERS", "Users"}, {"USERS_SHORT", "Usr"}, {"FOUND", "Found"}};
        }
    };

    @Test
    public void urlsEncodePlusAndSpaceAndSeparateWithSemicolons() {
        // '+' becomes "%2B", the space becomes '+', and '&' between parameters becomes ';'.
        assertEquals("http://h/ccs?PHONE=%2B49;PNAME=Anna+Schmidt", CAPURLParser.parse("http://h/ccs?PHONE=+49&PNAME=Anna Schmidt"));
    }

    @Test
    public void shortNamesComeFromTheShortKeysOrAreLeftOut() {
        assertArrayEquals(new String[] {"Users", "Usr"}, ccsInputObjectConverter.getString("USERS", texts));
        assertArrayEquals(new String[] {"Found", null}, ccsInputObjectConverter.getString("FOUND", texts));
        ArrayList<ccsPhoneTextString> line = new ArrayList<ccsPhoneTextString>(Arrays.asList(
                new ccsPhoneTextString("3 ", ccsPhoneTextString.TYPE_STRING),
                new ccsPhoneTextString("USERS", ccsPhoneTextString.TYPE_RSRCBNDL_NAME)));
        // The parts are joined in order for both forms: the literal "3 " goes into each, and the
        // bundle key adds "Users" or "Usr".
        assertArrayEquals(new String[] {"3 Users", "3 Usr"}, ccsInputObjectConverter.getString(line, texts));
        line.set(1, new ccsPhoneTextString("FOUND", ccsPhoneTextString.TYPE_RSRCBNDL_NAME));
        // One part without a short form makes the whole short text null.
        assertArrayEquals(new String[] {"3 Found", null}, ccsInputObjectConverter.getString(line, texts));
    }

    @Test
    public void aTextScreenHasATimerOnlyWhenOneIsGiven() {
        // Built without a number, the screen has no timer element. The form with 10 writes its
        // value.
        assertFalse(new ccsPhoneText(texts, "FOUND", "USERS").getXML().contains("<timer>"));
        assertTrue(new ccsPhoneText(texts, "FOUND", "USERS", 10).getXML().contains("<timer><value>10</value>"));
    }
}
