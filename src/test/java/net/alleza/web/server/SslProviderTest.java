/*
 * Writes an encrypted PEM and a JKS file into a temp folder. It then sets up one SslProvider
 * several times to show which source wins. A keystore file comes first, then the PEM, then the
 * bundled keystore. A second test checks that a failed load throws InitializationException.
 */
package net.alleza.web.server;

import static net.alleza.web.server.KeyStoreConverterTest.KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alleza.core.api.ex.InitializationException;

class SslProviderTest {

	@Test
	void loadsKeystoreFileElsePemFileElseBundled(@TempDir Path dir) throws Exception {
		Certificate cert = KeyStoreConverterTest.cert("pem");
		Path pem = Files.write(dir.resolve("key.pem"), KeyStoreConverterTest.pem(KeyStoreConverterTest.encryptedKey("pempass"), cert));
		Path jks = dir.resolve("file.jks");
		KeyStore file = KeyStore.getInstance("jks");
		file.load(null, null);
		// The key password "kp" differs from the store password "sp", so getKeyPass shows which
		// one the provider hands on.
		file.setKeyEntry("file", KEY.getPrivate(), "kp".toCharArray(), new Certificate[] {cert});
		try (OutputStream out = Files.newOutputStream(jks)) {
			file.store(out, "sp".toCharArray());
		}

		SslProvider provider = new SslProvider();
		provider.setPathKeystore(jks.toString());
		provider.setPathPemfile(pem.toString());
		provider.setKeystorepass("sp");
		provider.setKeypass("kp");
		provider.init();
		assertEquals("kp", provider.getKeyPass());
		assertEquals(KEY.getPrivate(), provider.getKeyStore().getKey("file", "kp".toCharArray()));

		// An empty keystore path counts as unset, so the PEM is loaded next.
		provider.setPathKeystore("");
		// This keypass now decrypts the PEM; the resulting key sits under alias "alleza" with
		// password "alleza", not "pempass".
		provider.setKeypass("pempass");
		provider.init();
		assertEquals("alleza", provider.getKeyPass());
		assertEquals(KEY.getPrivate(), provider.getKeyStore().getKey("alleza", "alleza".toCharArray()));

		// With neither file set the bundled keystore is used; only the presence of its key is
		// checked.
		provider.setPathPemfile(null);
		provider.init();
		assertEquals("alleza", provider.getKeyPass());
		assertNotNull(provider.getKeyStore().getKey("alleza", "alleza".toCharArray()));
	}

	@Test
	void wrapsAFailureInInitializationException(@TempDir Path dir) {
		SslProvider provider = new SslProvider();
		provider.setPathPemfile(dir.resolve("missing.pem").toString());
		assertThrows(InitializationException.class, provider::init);
	}
}
