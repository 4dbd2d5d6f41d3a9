/*
 * Checks that the shared host's HTTPS port first serves CN=localhost. It then makes a new JKS with
 * the keytool of the running JDK and hands it to the certificate service through take. The next
 * handshake must show CN=reloaded. The finally block hands over a default SslProvider even when
 * the check fails.
 */
package net.alleza.web.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

import net.alleza.host.ServiceCertificateStandIn;
import net.alleza.web.TestHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SslReloaderTest {

	@Test
	void newHttpsConnectionsGetTheCertificateTheHostTakes(@TempDir Path dir) throws Exception {
		TestHost host = TestHost.shared();
		assertEquals("CN=localhost", peerCertificate(host.httpsPort));

		String keystore = dir.resolve("new.jks").toString();
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keystore", keystore, "-storetype", "jks", "-storepass", "secret", "-keypass", "secret", "-alias", "new",
				"-keyalg", "RSA", "-dname", "CN=reloaded").inheritIO().start();
		// A non-zero exit means the keystore was not written.
		assertEquals(0, keytool.waitFor());
		SslProvider sslProvider = new SslProvider();
		sslProvider.setPathKeystore(keystore);
		sslProvider.setKeystorepass("secret");
		sslProvider.setKeypass("secret");
		ServiceCertificateStandIn serviceCertificate = host.bean(ServiceCertificateStandIn.class);
		try {
			serviceCertificate.take(sslProvider);
			assertEquals("CN=reloaded", peerCertificate(host.httpsPort));
		} finally {
			serviceCertificate.take(new SslProvider());
		}
	}

	private static String peerCertificate(int port) throws Exception {
		// A new SSLContext for each call resumes no TLS session, so each handshake sees the
		// certificate in use at that moment.
		try (SSLSocket socket = (SSLSocket) TestHost.trustAll().getSocketFactory().createSocket("127.0.0.1", port)) {
			socket.startHandshake();
			// The first entry of the peer chain is the server's own certificate.
			return ((X509Certificate) socket.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
		}
	}
}
