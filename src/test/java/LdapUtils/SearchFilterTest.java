/*
 * Checks the LDAP filters that the search classes build from a configuration. Each test builds an
 * LdapContext from an edited copy of ccs_ldap through config, wraps it in an LdapSeekEntry, lets a
 * search object write its filter into that entry, and compares the filter text. The server is
 * started once and sent one request before any test. The last test adds and then removes entries
 * in the shared directory.
 */
package LdapUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import TelveNia.LdapContext;
import TelveNia.ccsUser;
import TelveNia.phoneNumberTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.SizeLimitExceededException;

import jobs.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LDAP filters that the searches build from an LDAP configuration of ConfigDB (stubs/configdb
 * "ccs_ldap": cn, sn, givenName, telephoneNumber and searchable mobile, departmentNumber,
 * roomNumber, buildingName, l), the limit of a name search, and the scheme of an LDAPS server.
 */
public class SearchFilterTest {

    /**
     * Same numbering plan as phoneNumberTransformerTest, so "101" transforms to "49897220101".
     */
    private static final phoneNumberTransformer PNT = new phoneNumberTransformer("49", "89", "7220", "0", "0", "00");

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
        TestServer.get("ccs?PHONE=" + TestServer.NOBODY);
    }

    /** An LDAP configuration: ccs_ldap with other values for some keys. */
    private static LdapContext config(String... keysAndValues) throws Exception {
        // Starts from the ccs_ldap values so that each test states only the keys it changes.
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(TestServer.configdb, "LDAPConfigFile/ccs_ldap.properties"))) {
            settings.load(in);
        }
        // Arguments alternate key and value; config("DBEnv.automaticWildcard", "onlyEnd")
        // overrides one key, and an odd count throws ArrayIndexOutOfBoundsException at the last
        // key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Written under a separate name so the shared ccs_ldap file stays unchanged for the other
        // tests.
        File file = new File(TestServer.configdb, "LDAPConfigFile/filter_test.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        try {
            LdapContext context = new LdapContext("filter_test");
            // The file is read while it exists and deleted in finally afterwards; the returned
            // context keeps the values it loaded.
            context.loadFromDb();
            return context;
        } finally {
            file.delete();
        }
    }

    private static LdapSeekEntry entry(LdapContext context, String filter) {
        // The filter argument is an earlier filter that a search combines with its own; the other
        // arguments stay null or empty because these tests examine only the filter text.
        return new LdapSeekEntry(null, "", filter, null, context);
    }

    private static String nameFilter(LdapContext context, String name, boolean modify, boolean endingWildcard, boolean exact) {
        LdapSeekEntry entry = entry(context, "");
        // The object itself is dropped: the constructor writes its filter into the entry, which is
        // then read back.
        new SearchForName(entry, name, true, modify, endingWildcard, exact);
        return entry.getSearchFilter();
    }

    @Test
    public void nameFilterFollowsTheWildcardOption() throws Exception {
        LdapContext both = config();
        // By default both ends get a wildcard; endingWildcard false drops the trailing one, exact
        // drops both, onlyEnd and onlyStart keep one side, and parentheses are escaped as \28 and
        // \29.
        assertEquals("(|(cn=*Smith*))", nameFilter(both, "Smith", true, true, false));
        assertEquals("(|(cn=*Smith))", nameFilter(both, "Smith", true, false, false));
        assertEquals("(|(cn=Smith))", nameFilter(both, "Smith", true, true, true));
        assertEquals("(|(cn=Smith*))", nameFilter(config("DBEnv.automaticWildcard", "onlyEnd"), "Smith", true, true, false));
        assertEquals("(|(cn=*Smith))", nameFilter(config("DBEnv.automaticWildcard", "onlyStart"), "Smith", true, true, false));
        assertEquals("(|(cn=*a\\28b\\29*))", nameFilter(both, "a(b)", true, true, false));
    }

    @Test
    public void nameFilterSwapsTheNameOrderOrSearchesOneWordOnOneAttribute() throws Exception {
        LdapContext swap = config("DBEnv.FirstnameSurname", "firstnameSurname");
        // With firstnameSurname and modify set, "Smith John" becomes "John* *Smith"; a # separator
        // with no ending wildcard gives "John *Smith", a trailing separator leaves an empty first
        // name, and modify false keeps the order.
        assertEquals("(|(cn=John* *Smith))", nameFilter(swap, "Smith John", true, true, false));
        assertEquals("(|(cn=John *Smith))", nameFilter(swap, "Smith#John", true, false, false));
        assertEquals("(|(cn= *Smith))", nameFilter(swap, "Smith ", true, false, false));
        assertEquals("(|(cn= *Smith))", nameFilter(swap, "Smith#", true, false, false));
        assertEquals("(|(cn=*Smith John*))", nameFilter(swap, "Smith John", false, true, false));
        assertEquals("(|(cn=*Smith*))", nameFilter(swap, "Smith", true, true, false));
        LdapContext swapEnd = config("DBEnv.FirstnameSurname", "firstnameSurname", "DBEnv.automaticWildcard", "onlyEnd");
        // A single word stays on cn with both wildcards, but goes to sn under onlyEnd and to
        // givenName under onlyStart.
        assertEquals("(|(sn=Smith*))", nameFilter(swapEnd, "Smith", true, true, false));
        LdapContext swapStart = config("DBEnv.FirstnameSurname", "firstnameSurname", "DBEnv.automaticWildcard", "onlyStart");
        assertEquals("(|(givenName=*Smith))", nameFilter(swapStart, "Smith", true, true, false));
    }

    @Test
    public void nameFilterTakesAlternativesAndJoinsAnEarlierFilter() throws Exception {
        LdapContext both = config();
        // ",," separates alternatives, each becoming its own cn term in one OR; the empty trailing
        // alternative adds no term.
        assertEquals("(|(cn=Ann)(cn=Bob))", nameFilter(both, "Ann,,Bob,,", true, true, true));
        LdapSeekEntry entry = entry(both, "(x=1)");
        new SearchForName(entry, "Ann", false, true, false, true);
        // With an earlier filter "(x=1)" the name OR is joined to it by AND, the name part first.
        assertEquals("(&(|(cn=Ann))(x=1))", entry.getSearchFilter());
    }

    @Test
    public void phoneFilterMatchesCanonicalNumbersExactlyOrByTheirEnd() throws Exception {
        // With TelePhoneNumberMatch 1 each number that transforms gets exact terms on
        // telephoneNumber and mobile; "unknown" transforms to itself, gets no term, yet stays in
        // the list, which the search rewrites in place.
        ArrayList<String> numbers = new ArrayList<String>(Arrays.asList("101", "unknown", "0301234"));
        LdapSeekEntry exact = entry(config("DBEnv.TelePhoneNumberMatch", "1"), "");
        new SearchForPhone(null, exact, numbers, PNT, false);
        assertEquals("(|(|(telephoneNumber=49897220101)(mobile=49897220101))(telephoneNumber=4989301234)(mobile=4989301234))",
                exact.getSearchFilter());
        assertEquals(Arrays.asList("49897220101", "unknown", "4989301234"), numbers);

        LdapSeekEntry suffix = entry(config("DBEnv.CanonicalNumbersInLdap", "asEntered"), "");
        SearchForPhone byEnd = new SearchForPhone(null, suffix, new ArrayList<String>(Arrays.asList("101")), PNT, false);
        // Under asEntered the number is matched by its end as typed: "*101".
        assertEquals("(|(telephoneNumber=*101)(mobile=*101))", suffix.getSearchFilter());

        ccsUser owner = new ccsUser();
        owner.setPhone("+49 89 7220-101");
        ccsUser other = new ccsUser();
        other.setPhone("+49 30 5550-101");
        LdapSeekEntry canonical = entry(config(), "");
        byEnd = new SearchForPhone(null, canonical, new ArrayList<String>(Arrays.asList("101")), PNT, false);
        // For canonical numbers the end match takes one digit more: "49897220101" ends in "0101".
        // "+49 30 5550-101" also ends in 0101, so the filter matches it, but
        // processSingleSearchResult drops it because its canonical number differs from that of the
        // owner's phone.
        assertEquals("(|(telephoneNumber=*0101)(mobile=*0101))", canonical.getSearchFilter());
        assertSame(owner, byEnd.processSingleSearchResult(owner));
        assertNull(byEnd.processSingleSearchResult(other));
    }

    @Test
    public void roomAndDepartmentFiltersEscapeTheirValues() throws Exception {
        LdapContext context = config();
        LdapSeekEntry colleagues = entry(context, "");
        new SearchForRoom(colleagues, "DE", "Munich", "B", "2.05", true);
        // Room, building and locality are joined by AND; the country "DE" adds no term.
        assertEquals("(&(roomNumber=2.05)(buildingName=B)(l=Munich))", colleagues.getSearchFilter());
        LdapSeekEntry room = entry(context, "");
        new SearchForRoom(room, "2*", null, true);
        // "*" is escaped as \2a, and a null building adds no term.
        assertEquals("(roomNumber=2\\2a)", room.getSearchFilter());
        room = entry(context, "(x=1)");
        new SearchForRoom(room, "2.05", "B", false);
        // With the last argument false the room filter joins the earlier one by AND; the
        // department search with true joins it by OR.
        assertEquals("(&(&(roomNumber=2.05)(buildingName=B))(x=1))", room.getSearchFilter());
        LdapSeekEntry department = entry(context, "(x=1)");
        new SearchForDepartment(department, "R*D", true);
        assertEquals("(|(departmentNumber=R\\2aD)(x=1))", department.getSearchFilter());
    }

    @Test
    public void anLdapsPortIsAddressedOverSsl() throws Exception {
        assertEquals("ldaps://localhost:636/",
                LdapSeekEntryCreator.getEnvironmentFromLdapContext(config("DBEnv.ServerAddress", "localhost:636")).get(Context.PROVIDER_URL));
        assertEquals("ldap://localhost:10389/", LdapSeekEntryCreator.getEnvironmentFromLdapContext(config()).get(Context.PROVIDER_URL));
    }

    @Test
    public void nameSearchPastThirtyFiveResultsIsTooMany() throws Exception {
        SearchActions search = new SearchActions(TestServer.NOBODY, PNT);
        for (int i = 1; i <= 36; i++) {
            if (i == 36) {
                // Checked just before the 36th entry is added: at that point 35 entries match and
                // all come back.
                assertEquals(35, ((ArrayList<?>) search.searchUsersByName("Zed", true, true, false)).size());
            }
            TestServer.ldap.add("dn: uid=zed" + i + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson",
                    "uid: zed" + i, "cn: Zed " + i, "sn: Zed");
        }
        try {
            // With 36 matching entries the same search must throw SizeLimitExceededException.
            search.searchUsersByName("Zed", true, true, false);
            fail("36 results");
        } catch (SizeLimitExceededException expected) {
        } finally {
            // The entries are removed even when an assertion fails, since the directory is shared
            // with the other tests.
            for (int i = 1; i <= 36; i++) {
                TestServer.ldap.delete("uid=zed" + i + ",ou=people,dc=example,dc=com");
            }
        }
    }
}
