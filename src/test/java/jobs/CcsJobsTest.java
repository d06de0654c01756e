/*
 * Drives the ccs servlet and the main menu over HTTP the way a phone does. Each test fetches a
 * screen with get, takes an item's url with link, fetches it with follow and checks the XML that
 * comes back. All tests share the one server from TestServer.start, so state such as the search
 * history of a phone number lasts from one test to the next. NOBODY, ONE and TWO differ in how
 * many parties are connected to them. Tests that stop the LDAP or UC service restart it in
 * finally, so that later tests find it running.
 */
package jobs;

import static jobs.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the ccs servlet and the main menu, followed link by link as a phone does.
 */
public class CcsJobsTest {

    /**
     * Every test class calls start here. Only the first call does any work, so all classes in one
     * run share the same server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void menuLinksTheApplications() throws Exception {
        // The menu's links still carry the literal %phone% placeholder. The wapmenu job in
        // PagesJobsTest is where a concrete number takes its place.
        String menu = get("menu?PHONE=" + NOBODY);
        assertTrue(link(menu, "Directory").endsWith("/ccs/ccs?PHONE=%phone%"));
        assertTrue(link(menu, "UC").endsWith("/ccs/UCMenu?PHONE=%phone%"));
        assertTrue(link(menu, "Web collaboration").endsWith("/ccs/WCServlet?PHONE=%phone%"));
    }

    @Test
    public void startShowsSearchMenuCardOrListOfConnectedParties() throws Exception {
        // NOBODY has no connected party, so the start screen is the search menu. ONE's single
        // party gets a card titled with the name, and TWO's two parties get a list.
        assertTrue(link(get("ccs?PHONE=" + NOBODY), "Search by name").endsWith("ACTION=ACTION_SEARCH_BY_NAME"));
        assertTrue(get("ccs?PHONE=" + ONE).contains("<title>Schmidt Anna</title>"));
        String list = get("ccs?PHONE=" + TWO);
        assertTrue(list.contains("<name>Huber Maria</name>") && list.contains("<name>Schmidt Peter</name>"));
    }

    @Test
    public void nameSearchListsPeopleAndOpensTheirCard() throws Exception {
        String input = follow(link(get("ccs?PHONE=" + NOBODY), "Search by name"));
        assertTrue(input.contains("<queryParam>PNAME</queryParam>"));
        // The lowercase query is expected to match both Schmidt entries, Anna and Peter, which
        // gives the count of 2.
        String found = get("ccs?PHONE=" + NOBODY + "&PNAME=schmidt");
        assertTrue(found.contains("<title>Found: 2 contacts</title>"));
        assertTrue(follow(link(found, "Schmidt Peter")).contains("<name>Phone: 089 7220 102</name><url>dial:102</url>"));
        assertTrue(get("ccs?PHONE=" + NOBODY + "&PNAME=Nobody").contains("<text>No entry was found.</text>"));
        // Counts the established client connections to the LDAP port, then runs two more searches.
        // A count that does not grow shows the searches leave no connection open. Where the /proc
        // tables are absent, both counts are 0.
        long open = ldapConnections();
        get("ccs?PHONE=" + NOBODY + "&PNAME=schmidt");
        get("ccs?PHONE=" + NOBODY + "&PNAME=schmidt");
        assertTrue(ldapConnections() <= open);
    }

    @Test
    public void numberSearchShowsTheCard() throws Exception {
        String input = follow(link(get("ccs?PHONE=" + NOBODY), "Search by number"));
        assertTrue(input.contains("<queryParam>PPHONE</queryParam>"));
        // A bare extension such as 101 finds the card, and its phone item dials the same
        // extension.
        String card = get("ccs?PHONE=" + NOBODY + "&PPHONE=101");
        assertTrue(card.contains("<name>Phone: 089 7220 101</name><url>dial:101</url>"));
        assertTrue(card.contains("<name>Mobile: 0170 1000101</name>"));
        assertTrue(card.contains("<name>E-mail: anna.schmidt@example.com</name>"));
        // The items ending in "..." are links to further searches.
        // colleaguesOfTheSameDepartmentAndRoom follows the department one.
        assertTrue(card.contains("<name>Department: Sales...</name>"));
        assertTrue(card.contains("<name>Room: A/1.01...</name>"));
    }

    @Test
    public void roomSearchAsksForTheBuildingThenListsThePeople() throws Exception {
        String input = follow(link(get("ccs?PHONE=" + NOBODY), "Search by room"));
        assertTrue(input.contains("<queryParam>PROOM</queryParam>"));
        // A room alone is not enough: the answer asks for the building through the PBUILDING
        // parameter.
        assertTrue(get("ccs?PHONE=" + NOBODY + "&PROOM=2.05").contains("<queryParam>PBUILDING</queryParam>"));
        String found = get("ccs?PHONE=" + NOBODY + "&PROOM=2.05&PBUILDING=B");
        assertTrue(found.contains("<name>Schmidt Peter</name>") && found.contains("<name>Weber Jonas</name>"));
    }

    @Test
    public void colleaguesOfTheSameDepartmentAndRoom() throws Exception {
        String card = get("ccs?PHONE=" + NOBODY + "&PPHONE=101");
        String department = follow(link(card, "Department: Sales..."));
        assertTrue(department.contains("<name>Huber Maria</name>") && department.contains("<name>Schmidt Anna</name>"));
        // Here PPHONE is the full international number without '+'. The room search lists everyone
        // in Peter Schmidt's room, the same B/2.05 that the room search above finds.
        String room = get("ccs?PHONE=" + NOBODY + "&PPHONE=49897220102&ACTION=ACTION_SEARCH_IN_ROOM");
        assertTrue(room.contains("<name>Schmidt Peter</name>") && room.contains("<name>Weber Jonas</name>"));
        // The unknown number 999 yields the no-entry screen for both the room search and the
        // department search.
        assertTrue(get("ccs?PHONE=" + NOBODY + "&PPHONE=999&ACTION=ACTION_SEARCH_IN_ROOM").contains("<text>No entry was found.</text>"));
        assertTrue(get("ccs?PHONE=" + NOBODY + "&PPHONE=999&ACTION=ACTION_SEARCH_IN_DEPARTMENT").contains("<text>No entry was found.</text>"));
    }

    @Test
    public void historyListsTheLastSearchesAndDeletesThem() throws Exception {
        // A phone used by no other test, so its history holds only the two searches made here.
        // "%2B" is the URL encoding of '+'.
        String phone = "%2B49(89)7220-500";
        get("ccs?PHONE=" + phone + "&PNAME=huber");
        get("ccs?PHONE=" + phone + "&PPHONE=104");
        String history = follow(link(get("ccs?PHONE=" + phone), "Last searches"));
        // The number search 104 ran second and must be listed before the name search huber: newest
        // first. Each item is named by its search string.
        assertTrue(history.indexOf("<name>104</name>") < history.indexOf("<name>huber</name>"));
        assertTrue(follow(link(history, "huber")).contains("<title>Huber Maria</title>"));
        assertTrue(follow(link(history, "Delete last searches")).contains("The last searches are deleted."));
        // Once the history is deleted, the start screen offers no "Last searches" item, so link
        // returns null.
        assertEquals(null, link(get("ccs?PHONE=" + phone), "Last searches"));
    }

    @Test
    public void mailMeHasTheTrayServiceOpenAMail() throws Exception {
        String card = get("ccs?PHONE=" + NOBODY + "&PPHONE=103");
        // Following the mail item makes the tray service log a mailto command, which
        // lastTrayCommand reads back as the log's last line.
        assertTrue(follow(link(card, "E-mail: maria.huber@example.com")).contains("The mail client is being opened."));
        assertEquals("mailto:maria.huber@example.com", lastTrayCommand());
    }

    @Test
    public void wikiInfoOfTheOwnersOfANumber() throws Exception {
        // GETWIKIINFO answers with a bare XML document rather than a phone screen. trim drops the
        // whitespace around it before the exact comparison.
        assertEquals("<Wiki><user><surname>Schmidt</surname><firstname>Anna</firstname><company>Example</company></user></Wiki>",
                get("ccs?PHONE=" + NOBODY + "&PPHONE=101&ACTION=GETWIKIINFO").trim());
    }

    @Test
    public void twoPhonesAtOnceKeepTheirOwnNoDial() throws Exception {
        // A second phone sends the same lookup without NODIAL, 50 times, while this thread sends
        // it with NODIAL. Every NOBODY answer must still keep NODIAL, so the flag of one request
        // must not leak into a concurrent one.
        Thread other = new Thread(() -> {
            for (int i = 0; i < 50; i++) {
                try {
                    get("ccs?PHONE=" + TWO + "&PPHONE=49897220101");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        other.start();
        try {
            for (int i = 0; i < 50; i++) {
                // The link uses ';' as separator and '+' for the space, the URL form that
                // ScreenRulesTest checks. The valueless NODIAL parameter is carried along.
                assertTrue(get("ccs?PHONE=" + NOBODY + "&PPHONE=49897220101&NODIAL").contains("PNAME=Anna+Schmidt;NODIAL</url>"));
            }
        } finally {
            // join in finally waits for the other thread even when an assertion fails, so it
            // cannot overlap the next test.
            other.join();
        }
    }

    @Test
    public void missingPhoneIsAnError() throws Exception {
        // A request with no PHONE parameter at all gets the error text screen, not an HTTP error.
        assertTrue(get("ccs").contains("<text>The PHONE parameter is missing.</text>"));
    }

    @Test
    public void trayServiceDownGivesItsErrorScreen() throws Exception {
        // The tray service runs inside the UC service, so stopping uc takes the tray down too. It
        // is started again in finally for the other tests.
        uc.stop();
        try {
            assertTrue(get("ccs?PHONE=" + NOBODY + "&EMAIL=a@example.com&ACTION=ACTION_MAIL_ME")
                    .contains("<text>The tray service is not available.</text>"));
        } finally {
            uc.start();
        }
    }

    @Test
    public void ldapServerDownFindsNobody() throws Exception {
        // shutDown(false) stops the LDAP listener but leaves existing connections open, and
        // startListening in finally restores it. A name search then reports no entry, and
        // GETWIKIINFO returns its own Error element.
        ldap.shutDown(false);
        try {
            assertTrue(get("ccs?PHONE=" + NOBODY + "&PNAME=schmidt").contains("<text>No entry was found.</text>"));
            assertTrue(get("ccs?PHONE=" + NOBODY + "&PPHONE=101&ACTION=GETWIKIINFO").contains("<Error>no user found</Error>"));
        } finally {
            ldap.startListening();
        }
    }
}
