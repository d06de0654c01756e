/*
 * Runs against the test server, started once and sent one request before any test, and keeps the
 * singleton CcsContextContainer in context. Tests that edit the settings, the LDAP configuration
 * or the core database save the original bytes and write them back in finally; the core database
 * test also replaces the singleton and then restores it, so later tests see the original state.
 */
package TelveNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import jobs.TestServer;

import standins.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The context rules the jobs rest on: the numbering plan of a phone, the IgnoreLdapsCertificate
 * setting, and which LDAP configurations a phone searches.
 */
public class ContextRulesTest {

    /**
     * Singleton taken after the first request; the test that clears it through reflection puts
     * this instance back.
     */
    private static CcsContextContainer context;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
        TestServer.get("ccs?PHONE=" + TestServer.NOBODY);
        context = CcsContextContainer.getInstance();
    }

    @Test
    public void numberingPlanComesFromThePhoneElseFromTheConfiguration() {
        // "%2B" is an encoded plus. The full number gives country 43, city 5572 and prefix 88;
        // without the dash the prefix falls back to the configured 7220; a bare extension takes 49
        // and 89 from the configuration.
        ccsAreaCityMainCode plan = new ccsAreaCityMainCode("%2B43(5572)88-123", context);
        assertEquals("43", plan.getPhoneCountryCode());
        assertEquals("5572", plan.getPhoneCityCode());
        assertEquals("88", plan.getPhoneCityPrefix());
        plan = new ccsAreaCityMainCode("+43(5572)123", context);
        assertEquals("5572", plan.getPhoneCityCode());
        assertEquals("7220", plan.getPhoneCityPrefix());
        plan = new ccsAreaCityMainCode("100", context);
        assertEquals("49", plan.getPhoneCountryCode());
        assertEquals("89", plan.getPhoneCityCode());
        assertEquals("7220", new ccsAreaCityMainCode("%2B49-(89)7220-100", context).getPhoneCityPrefix());
    }

    /** Builds with the ccs settings edited (from replaced by to), then puts them back. */
    private static <T> T withSettings(String from, String to, Callable<T> build) throws Exception {
        // Every occurrence of from is replaced as plain text, and the saved bytes are written back
        // in finally even when build throws.
        Path config = new File(TestServer.configdb, "ccs_config/config.properties").toPath();
        byte[] saved = Files.readAllBytes(config);
        try {
            Files.write(config, new String(saved, StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
            return build.call();
        } finally {
            Files.write(config, saved);
        }
    }

    private static boolean ignoreLdapsCertificate(String settings) throws Exception {
        // Each case replaces the line "IgnoreLdapsCertificate=false", and a new GeneralContext
        // reads the edited file.
        return withSettings("IgnoreLdapsCertificate=false", settings,
                () -> new GeneralContext(TestServer.servletContext(), TestServer.request()).getIGNORE_LDAPS_CERTIFICATE());
    }

    @Test
    public void ignoreLdapsCertificateTakesTrueOrOneUnderEitherSpelling() throws Exception {
        // Surrounding spaces and case are ignored, "1" counts as true, the key spelled
        // "IgnoreLDAPSCertificate" also counts, while "yes" or a missing line give false.
        assertTrue(ignoreLdapsCertificate("IgnoreLdapsCertificate= TRUE "));
        assertTrue(ignoreLdapsCertificate("IgnoreLdapsCertificate=false\nIgnoreLDAPSCertificate=1"));
        assertFalse(ignoreLdapsCertificate("IgnoreLdapsCertificate=yes"));
        assertFalse(ignoreLdapsCertificate(""));
    }

    @Test
    public void aContainerIsBuiltWithoutAPhoneCardUrlSetting() throws Exception {
        // With ScdUrl commented out, the phone card URL falls back to one ending in
        // "/ccs/d4w?scdid=".
        contextContainer built = withSettings("ScdUrl=", "#ScdUrl=", () -> new contextContainer(TestServer.servletContext(), TestServer.request()));
        assertTrue(built.getScdURL().endsWith("/ccs/d4w?scdid="));
    }

    @Test
    public void aPhoneSearchesTheConfigurationsOfItsDeviceElseTheDefault() {
        // A device with its own association (7220-100) gets exactly the first of all contexts,
        // ccs_ldap; an unknown device (7220-999) gets exactly the default context, compared by
        // identity.
        ArrayList<LdapContext> own = context.getAssociatedLdapContext("%2B49(89)7220-100", true);
        assertEquals(1, own.size());
        assertSame(context.getAllLdapcontexts().get(0), own.get(0));
        assertEquals("ccs_ldap", own.get(0).getLDAP_CONFIG_NAME());
        ArrayList<LdapContext> other = context.getAssociatedLdapContext("%2B49(89)7220-999", true);
        assertEquals(1, other.size());
        assertSame(context.getDefaultLdapContext(), other.get(0));
    }

    @Test
    public void withoutTheCoreDatabaseEveryPhoneSearchesTheDefaultConfiguration() throws Exception {
        // Clearing the private singleton makes the next request rebuild it while the core database
        // file is moved aside; the "schmidt" search must still find two contacts.
        Field instance = CcsContextContainer.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        Path core = StandIns.CORE_DB.toPath(), saved = core.resolveSibling("core.db.saved");
        Files.move(core, saved);
        try {
            instance.set(null, null);
            assertTrue(TestServer.get("ccs?PHONE=" + TestServer.NOBODY + "&PNAME=schmidt").contains("<title>Found: 2 contacts</title>"));
        } finally {
            Files.move(saved, core, StandardCopyOption.REPLACE_EXISTING);
            instance.set(null, context);
        }
    }

    @Test
    public void aNewTrayServletUrlIsStoredEvenOverNoneOrAShorterOne() throws Exception {
        GeneralContext general = new GeneralContext(TestServer.servletContext(), TestServer.request());
        general.setTrayServletURL("http://localhost:3102/tray");
        assertEquals("http://localhost:3102/tray", general.getMARIONS_TRAY_SERVLET_URL());
        general.setMARIONS_TRAY_SERVLET_URL(null);
        // After null is stored, a shorter URL must still replace it.
        general.setTrayServletURL("http://localhost:3102");
        assertEquals("http://localhost:3102", general.getMARIONS_TRAY_SERVLET_URL());
    }

    @Test
    public void aWrittenLdapConfigIsReadBackAndAMissingOneNamesNoServer() throws Exception {
        Path ldap = new File(TestServer.configdb, "LDAPConfigFile/ccs_ldap.properties").toPath();
        byte[] saved = Files.readAllBytes(ldap);
        try {
            // Every value except "0" is null; the file must then hold DBEnv.FirstnameSurname=0 and
            // the default context must already return "0".
            context.writeNewLdapConfig(TestServer.servletContext(), null, null, null, null, null, null, "0", null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
            assertTrue(new String(Files.readAllBytes(ldap), StandardCharsets.UTF_8).contains("DBEnv.FirstnameSurname=0"));
            assertEquals("0", context.getDefaultLdapContext().getFirstnameSurname());
        } finally {
            Files.write(ldap, saved);
            // The original file is read back into the default context so that later tests see its
            // values.
            context.getDefaultLdapContext().loadFromDb();
        }
        // A name with no component gives an empty server URL rather than null.
        LdapContext missing = new LdapContext("missing");
        missing.loadFromDb();
        assertEquals("", missing.getLDAP_SERVER_URL());
    }

    @Test
    public void theLegacyLookupsCloseTheirLdapConnections() throws Exception {
        MultiContextContainer legacy = MultiContextContainer.getMultiContextContainer(TestServer.servletContext(), TestServer.request());
        ccsGlobalActionsEngine engine = new ccsGlobalActionsEngine(new ccsAreaCityMainCode("100", context), legacy, "", ResourceBundle.getBundle("CCSTexts"));
        // Counts open directory connections before the lookups; each lookup for 101 must close
        // what it opens, so the count afterwards is no higher.
        long open = TestServer.ldapConnections();
        assertTrue(engine.getUserInfoByPhone(legacy, "101", null, 0).contains("<title>Schmidt Anna</title>"));
        assertEquals("<EMAIL>anna.schmidt@example.com</EMAIL>", engine.getUserEMailAddress(legacy, "101"));
        assertTrue(engine.getWikiInfoByPhone(legacy, "101").contains("<surname>Schmidt</surname><firstname>Anna</firstname>"));
        assertEquals(1, new pcGlobalActionEngine().getUsersInfo(legacy, new ArrayList<String>(Arrays.asList("49897220101"))).size());
        assertTrue(TestServer.ldapConnections() <= open);
    }

    @Test
    public void theLegacyCardKeepsTheConfiguredNumberFormat() throws Exception {
        MultiContextContainer legacy = MultiContextContainer.getMultiContextContainer(TestServer.servletContext(), TestServer.request());
        // Forces asEntered; after a lookup the container must still report false, so the lookup
        // must not reset the format; finally restores "canonical".
        legacy.canonicalNumbersInLdap = "asEntered";
        try {
            new ccsGlobalActionsEngine(new ccsAreaCityMainCode("100", context), legacy, "", ResourceBundle.getBundle("CCSTexts"))
                    .getUserInfoByPhone(legacy, "101", null, 0);
            assertFalse(legacy.canonicalNumbersInLdap());
        } finally {
            legacy.canonicalNumbersInLdap = "canonical";
        }
    }
}
