/*
 * Checks the jobs outside the phone XML screens: the HTML phone card and person pages, the
 * subscription form, the WML menu built through the XMLConverter context, the configuration
 * reload, the log file, and the direct Java lookup of users by number. Most requests go through
 * TestServer's helpers. One test writes raw HTTP over a socket to set its own Host header. The
 * changes to config.properties and to the LDAP entries are undone in finally blocks, so later
 * tests see the original data.
 */
package jobs;

import static jobs.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import TelveNia.CcsContextContainer;
import TelveNia.MultiContextContainer;
import TelveNia.ccsUser;
import TelveNia.pcGlobalActionEngine;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HTML pages, the WML menu, the configuration reload, the log4j start and the legacy lookup.
 */
public class PagesJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void phoneCardListsThePeopleOrRedirectsToTheOne() throws Exception {
        // Three comma-separated numbers: two belong to people and are linked to their d4w pages,
        // and the third is reported as not found.
        String page = get("phoneCard?PHONE=49897220102,49897220103,49897220199");
        assertTrue(page.contains("d4w?scdid=49897220103\">Huber Maria</a>"));
        assertTrue(page.contains("d4w?scdid=49897220102\">Schmidt Peter</a>"));
        assertTrue(page.contains("Not found in LDAP: 49897220199"));
        // With exactly one number the page is a 302 redirect to that person's d4w page. Automatic
        // redirects are switched off before connecting so that the 302 itself can be checked.
        HttpURLConnection one = open("phoneCard?PHONE=49897220101");
        one.setInstanceFollowRedirects(false);
        assertEquals(302, one.getResponseCode());
        assertTrue(one.getHeaderField("Location").endsWith("/ccs/d4w?scdid=49897220101"));
    }

    @Test
    public void d4wShowsThePersonBehindANumber() throws Exception {
        String page = get("d4w?scdid=49897220104");
        assertTrue(page.contains("<h1>Weber Jonas</h1>") && page.contains("<td>jonas.weber@example.com</td>"));
        // A number that matches no single person gives a message page rather than an error status.
        assertTrue(get("d4w?scdid=123").contains("No single entry was found for 123."));
    }

    @Test
    public void subscribeAppendsTheChosenButtons() throws Exception {
        assertTrue(get("subscribe").contains("<option value=\"netmeeting\">"));
        // The field name gives the key type and the button number, for example AD1_3=pc becomes
        // the row "777,3,AD1,pc,". The row for button 2, sent as "x", must not be written.
        assertTrue(post("subscribe", "STNO=777&BD_1=ccs&BD_2=x&AD1_3=pc").contains("Thank you for your subscription!"));
        // The CSV lies in the web app copy under the temp folder, so appending to it leaves the
        // source tree untouched.
        String csv = new String(Files.readAllBytes(new File(webapp, "WEB-INF/subscribe.csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.contains("777,1,BD,ccs,") && csv.contains("777,3,AD1,pc,") && !csv.contains("777,2,"));
    }

    @Test
    public void wapmenuGivesTheEntryCardThenTheMenuThroughTheConverter() throws Exception {
        // Without PHONE the job returns the WML entry card that asks for a number.
        assertTrue(get("wapmenu").contains("<card title=\"XML Applications\">"));
        String menu = get("wapmenu?PHONE=" + NOBODY);
        // With PHONE the menu's links carry the number, URL-encoded again ("+" as "%2B").
        assertTrue(menu.contains("<url>/ccs/ccs?PHONE=%2B49(89)7220-100</url>"));
        assertEquals(menu, get("wapmenu?PHONE=" + NOBODY + "&ACTION=REPLACE"));
        // a number written with spaces reaches the converter whole
        String spaced = "%2B49%2089%207220%20100";
        // The spaced number "+49 89 7220 100" must give the same menu with and without
        // ACTION=REPLACE.
        assertEquals(get("wapmenu?PHONE=" + spaced + "&ACTION=REPLACE"), get("wapmenu?PHONE=" + spaced));
        // a phone that knows this server by a name of its own: the menu is still fetched from here
        URL url = open("wapmenu?PHONE=" + NOBODY).getURL();
        // A raw socket lets the request carry a Host name other than 127.0.0.1. Over HTTP/1.0 the
        // server closes the connection after answering, so readAllBytes ends there. The answer
        // includes headers, which is why the test checks that it ends with the menu body.
        try (Socket phone = new Socket(url.getHost(), url.getPort())) {
            phone.getOutputStream().write(("GET " + url.getFile() + " HTTP/1.0\r\nHost: ccs.phones.example\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            assertTrue(new String(phone.getInputStream().readAllBytes(), StandardCharsets.UTF_8).endsWith(menu));
        }
    }

    @Test
    public void updateContextContainerReloadsTheConfiguration() throws Exception {
        // The file is saved first and written back in finally, followed by another reload, so
        // later tests get the original settings.
        Path config = new File(configdb, "ccs_config/config.properties").toPath();
        byte[] saved = Files.readAllBytes(config);
        try {
            // a status server that answers no SnapshotCall
            Files.write(config, (new String(saved, StandardCharsets.UTF_8) + "PbxStatusServerUrl=" + open("menu?x=").getURL() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            get("UpdateContextContainer");
            // After UpdateContextContainer the appended PbxStatusServerUrl, pointing at a page of
            // this server, is in effect. ONE's start screen then reports the status server as
            // unreachable.
            assertTrue(get("ccs?PHONE=" + ONE).contains("<text>The PBX status server cannot be reached.</text>"));
        } finally {
            Files.write(config, saved);
            get("UpdateContextContainer");
        }
        // This passes only if the second reload really brought the saved settings back.
        assertTrue(get("ccs?PHONE=" + ONE).contains("<title>Schmidt Anna</title>"));
    }

    @Test
    public void log4jInitLoadsTheSettingsThroughTheLoader() throws Exception {
        // ccs.log comes from the FileAppender that TestServer.start wrote into the log4j file of
        // the configdb copy.
        assertTrue(new String(Files.readAllBytes(new File(work, "ccs.log").toPath()), StandardCharsets.UTF_8).contains("CCS started."));
    }

    @Test
    public void legacyLookupFindsThePeopleForNumbers() throws Exception {
        get("ccs?PHONE=" + NOBODY);
        // The users come back in the order of the numbers passed in.
        ArrayList users = new pcGlobalActionEngine().getUsersInfo(MultiContextContainer.getMultiContextContainer(servletContext(), request()),
                new ArrayList<String>(Arrays.asList("49897220101", "49897220102")));
        assertEquals(2, users.size());
        assertEquals("Schmidt Anna", ((ccsUser) users.get(0)).getName());
        assertEquals("Schmidt Peter", ((ccsUser) users.get(1)).getName());
        // Adds an organizational unit with Anna Schmidt's number, which must not take her place in
        // the lookup. It is deleted in finally.
        ldap.add("dn: uid=zentrale,ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "objectClass: extensibleObject",
                "ou: Zentrale", "uid: zentrale", "telephoneNumber: +49 89 7220-101");
        try {
            users = new pcGlobalActionEngine().getUsersInfo(MultiContextContainer.getMultiContextContainer(servletContext(), request()),
                    new ArrayList<String>(Arrays.asList("49897220101")));
            assertEquals("Schmidt Anna", ((ccsUser) users.get(0)).getName());
        } finally {
            ldap.delete("uid=zentrale,ou=people,dc=example,dc=com");
        }
    }
}
