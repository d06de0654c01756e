/*
 * Starts an in-memory LDAPS directory on a loopback port with a newly generated self-signed
 * certificate, then reads one entry through JNDI twice. With the default socket factory the read
 * must fail; with java.naming.ldap.factory.socket naming LdapSSLSocketFactory the same read must
 * succeed. The expected failure first shows that the certificate is not accepted by default, so
 * the later success comes from the factory.
 */
package LdapUtils;

import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

import org.junit.Test;

/**
 * With IgnoreLdapsCertificate set, LDAP connections go through LdapSSLSocketFactory, which JNDI
 * loads by name: it must reach a server whose certificate nobody signed.
 */
public class LdapSSLSocketFactoryTest {

    @Test
    public void reachesAnLdapsServerWithASelfSignedCertificate() throws Exception {
        ObjectPair<File, char[]> keyStore = SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("ccs-test", "JKS");
        SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond()), null);
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the system choose a free port; getListenPort reads the chosen one back for
        // the URL.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getLoopbackAddress(), 0,
                ssl.createSSLServerSocketFactory(), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.startListening();
        try {
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, "ldaps://localhost:" + server.getListenPort() + "/");
            try {
                new InitialDirContext(env).getAttributes("dc=example,dc=com");
                // AssertionError is not a NamingException, so the catch below does not swallow it
                // and a successful connection fails the test.
                throw new AssertionError("a certificate nobody signed");
            } catch (NamingException expected) {
            }
            env.put("java.naming.ldap.factory.socket", "LdapUtils.LdapSSLSocketFactory");
            assertTrue(new InitialDirContext(env).getAttributes("dc=example,dc=com").get("dc").contains("example"));
        } finally {
            // Stops the server and also closes its open connections, even when an assertion above
            // failed.
            server.shutDown(true);
        }
    }
}
