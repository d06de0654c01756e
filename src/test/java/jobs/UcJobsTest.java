/*
 * Checks the UC jobs: menu, login, contact lookup, preferred device and logout, all run against
 * the UC service. logIn runs before every test, because some tests log out and JUnit does not fix
 * the order of the tests. Each test then starts with NOBODY logged in as anna.
 */
package jobs;

import static jobs.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The UC jobs: menu, login, lookup, devices and logout at the UC manager.
 */
public class UcJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void logIn() throws Exception {
        get("UCLogin?PHONE=" + NOBODY + "&UCNAME=anna&UCPASSWORD=secret");
    }

    @Test
    public void ucMenuLinksLookupDevicesAndLogout() throws Exception {
        String menu = get("UCMenu?PHONE=" + NOBODY);
        // Each menu link carries the phone number in its encoded form.
        assertTrue(link(menu, "UC lookup").endsWith("/ccs/UCLookup?PHONE=" + NOBODY));
        assertTrue(link(menu, "Preferred device").endsWith("/ccs/UCDevice?PHONE=" + NOBODY));
        assertTrue(link(menu, "UC logout").endsWith("/ccs/UCLogout?PHONE=" + NOBODY));
    }

    @Test
    public void loginAsksNameThenPasswordAndChecksIt() throws Exception {
        get("UCLogout?PHONE=" + NOBODY);
        assertTrue(get("UCLogin?PHONE=" + NOBODY).contains("<queryParam>UCNAME</queryParam>"));
        assertTrue(get("UCLogin?PHONE=" + NOBODY + "&UCNAME=anna").contains("<queryParam>UCPASSWORD</queryParam>"));
        assertTrue(get("UCLogin?PHONE=" + NOBODY + "&UCNAME=anna&UCPASSWORD=wrong").contains("<text>The login failed.</text>"));
        // The right password answers with a redirect to the UC menu. Redirects are not followed,
        // so the Location header can be read.
        HttpURLConnection login = open("UCLogin?PHONE=" + NOBODY + "&UCNAME=anna&UCPASSWORD=secret");
        login.setInstanceFollowRedirects(false);
        assertTrue(login.getHeaderField("Location").endsWith("/ccs/UCMenu?PHONE=" + NOBODY));
    }

    @Test
    public void lookupFindsContactsTheirNumbersAndMails() throws Exception {
        String found = get("UCLookup?PHONE=" + NOBODY + "&PNAME=schmidt");
        assertTrue(found.contains("<name>Peter Schmidt</name>"));
        String card = follow(link(found, "Anna Schmidt"));
        assertTrue(card.contains("<title>Anna Schmidt</title>") && card.contains("<name>Available</name>"));
        // The number keeps its spaces, and its type comes as NUMTYPE. "&amp;" is the XML escape of
        // the separator.
        assertTrue(follow(link(card, "Phone numbers")).contains("DIAL=%2B49 170 1000101&amp;NUMTYPE=mobile"));
        String mails = follow(link(card, "Email addresses"));
        assertTrue(follow(link(mails, "anna.schmidt@example.com")).contains("The mail client is being opened."));
        assertEquals("mailto:anna.schmidt@example.com", lastTrayCommand());
        assertTrue(get("UCLookup?PHONE=" + NOBODY + "&PPHONE=102").contains("<title>Peter Schmidt</title>"));
        assertTrue(get("UCLookup?PHONE=" + NOBODY + "&PNAME=nobody").contains("No contact was found."));
        get("UCLogin?PHONE=" + TWO + "&UCNAME=maria&UCPASSWORD=secret");
        assertTrue(link(get("UCLookup?PHONE=" + TWO), "Search by name").endsWith("ACTION=Search_by_name"));
    }

    @Test
    public void devicesAreListedAndOneIsPreferred() throws Exception {
        String devices = get("UCDevice?PHONE=" + NOBODY);
        assertTrue(follow(link(devices, "Desk phone")).contains("<text>The preferred device is set.</text>"));
        assertTrue(get("UCDevice?PHONE=" + NOBODY + "&PPHONE_ID=desk").contains("<text>The preferred device is set.</text>"));
        assertTrue(get("UCDevice?PHONE=" + NOBODY + "&PPHONE_ID=mobile&TYPE=outgoing").contains("<text>The preferred device is set.</text>"));
        // Setting the device "other" fails, even with TYPE in upper case, while "mobile" with
        // "outgoing" succeeds.
        assertTrue(get("UCDevice?PHONE=" + NOBODY + "&PPHONE_ID=other&TYPE=OUTGOING").contains("could not be set"));
    }

    @Test
    public void ucServerDownGivesOnlyItsErrorScreen() throws Exception {
        uc.stop();
        try {
            for (String job : new String[] {"UCDevice", "UCLookup"}) {
                String screen = get(job + "?PHONE=" + NOBODY);
                assertTrue(screen.contains("<text>The UC server is not available.</text>"));
                // An XML declaration that occurs only once shows the error screen is sent on its
                // own, not appended to a screen already begun.
                assertEquals(screen.indexOf("<?xml"), screen.lastIndexOf("<?xml"));
            }
        } finally {
            uc.start();
        }
    }

    @Test
    public void logoutLogsOutOnce() throws Exception {
        assertTrue(get("UCLogout?PHONE=" + NOBODY).contains("<text>You are logged out.</text>"));
        // A second logout is told apart from the first.
        assertTrue(get("UCLogout?PHONE=" + NOBODY).contains("<text>You are already logged out.</text>"));
        // Once logged out, a lookup answers with the not-logged-in screen.
        assertTrue(get("UCLookup?PHONE=" + NOBODY).contains("<title>Not logged in at UC</title>"));
    }
}
