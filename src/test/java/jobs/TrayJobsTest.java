/*
 * Checks the jobs that make the tray service act on the user's PC for the parties connected to a
 * phone. Each request returns a short text screen, and the command the tray service got is read
 * back with lastTrayCommand. TWO has two connected parties, ONE has one and NOBODY has none. A job
 * that works on the connected parties answers NOBODY with the "Nobody is connected" screen.
 */
package jobs;

import static jobs.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that have the tray service act on the user's PC for the connected parties.
 */
public class TrayJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void pcOpensThePhoneCardOfTheConnectedParties() throws Exception {
        assertTrue(get("pc?PHONE=" + TWO).contains("<text>The phone card is being opened.</text>"));
        // The numbers of both parties, each followed by a comma, so the list ends in ','.
        assertTrue(lastTrayCommand().endsWith("/ccs/phoneCard?PHONE=49897220102,49897220103,"));
    }

    @Test
    public void mailmeOpensAMailToTheConnectedParties() throws Exception {
        assertTrue(get("mailme?PHONE=" + TWO).contains("<text>The mail client is being opened.</text>"));
        // The two addresses are joined with ';'.
        assertEquals("mailto:maria.huber@example.com;peter.schmidt@example.com", lastTrayCommand());
        assertTrue(get("mailme?PHONE=" + NOBODY).contains("<text>Nobody is connected to your phone.</text>"));
    }

    @Test
    public void netmeetingCallsTheConnectedParties() throws Exception {
        assertTrue(get("netmeeting?PHONE=" + TWO).contains("<text>The call is being started on your PC.</text>"));
        // Unlike the phone card, the callto numbers have no trailing comma.
        assertEquals("callto:49897220102,49897220103", lastTrayCommand());
        assertTrue(get("netmeeting?PHONE=" + NOBODY).contains("<text>Nobody is connected to your phone.</text>"));
    }

    @Test
    public void trayServletForwardsOnlyTheAllowedRequests() throws Exception {
        // Register is forwarded, Execute is refused as a request type, and text that is not XML
        // fails at unmarshalling.
        assertTrue(post("TrayServlet", "<Register/>").contains("<StatusResponse><ack>OK</ack></StatusResponse>"));
        assertTrue(post("TrayServlet", "<Execute><cmd>calc</cmd></Execute>").contains("<ERROR>Not allowed request type received</ERROR>"));
        assertTrue(post("TrayServlet", "no xml").contains("<ERROR>Unmarshalling failed</ERROR>"));
    }

    @Test
    public void wcServletStartsFastViewerWithTheMailOfTheParty() throws Exception {
        assertTrue(get("WCServlet?PHONE=" + ONE).contains("<text>FastViewer is being started.</text>"));
        // The party's mail sits between '&' separators inside the fastviewer command.
        assertTrue(lastTrayCommand().startsWith("fastviewer:") && lastTrayCommand().contains("&anna.schmidt@example.com&"));
        assertTrue(get("WCServlet?PHONE=" + NOBODY).contains("<text>Nobody is connected to your phone.</text>"));
    }

    @Test
    public void easyBeerOffersItsDialMenu() throws Exception {
        // The menu item's url is a dial command, which link returns as it stands.
        assertEquals("dial:+49(00)5550-10000", link(get("EasyBeer?PHONE=" + NOBODY), "Ruf Kai fuer ein Bier an"));
    }
}
