/*
 * Wraps a TLS socket factory whose trust manager accepts every client and server certificate chain
 * without checking it, so that JNDI LDAP connections reach servers whose certificate no known
 * authority signed. JNDI creates the factory through the static getDefault, which builds a new
 * SSLContext on each call. Each createSocket overload hands its arguments unchanged to the wrapped
 * SSLSocketFactory, so host, port and local binding behave as in the JSSE factory.
 */
package LdapUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Socket factory for LDAP connections when IgnoreLdapsCertificate is set: its SSL sockets accept
 * whatever certificate the server shows. JNDI loads it by name and calls getDefault().
 */
public class LdapSSLSocketFactory extends SocketFactory {

	/**
	 * Socket factory of the SSLContext built in the constructor; every socket this class returns
	 * comes from it.
	 */
	private final SSLSocketFactory factory;

	public LdapSSLSocketFactory() throws GeneralSecurityException {
		// an X509ExtendedTrustManager, so that JSSE adds no host name check of its own
		TrustManager acceptAll = new X509ExtendedTrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
			}

			public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				// An empty array rather than null; since the check methods above never throw, no
				// chain is rejected whatever issuers are named here.
				return new X509Certificate[0];
			}
		};
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null key managers and a null SecureRandom leave those parts to the JSSE defaults; only
		// the trust side is replaced.
		sslContext.init(null, new TrustManager[] { acceptAll }, null);
		factory = sslContext.getSocketFactory();
	}

	/**
	 * JNDI obtains the factory through this static method, which cannot declare the checked
	 * GeneralSecurityException from getInstance or init, so that is rethrown as
	 * IllegalStateException with the cause kept.
	 */
	public static SocketFactory getDefault() {
		try {
			return new LdapSSLSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns an unconnected SSL socket that the caller connects itself.
	 */
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
