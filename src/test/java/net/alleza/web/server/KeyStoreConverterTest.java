/*
 * Builds key material in memory with Bouncy Castle and feeds it to
 * KeyStoreConverter.convertPemsToKeyStore. A single RSA key pair signs every certificate, and each
 * certificate carries the same name as subject and issuer. pem writes any mix of objects in the
 * order given. convert always asks for the output key password "out", and the results are read
 * back under the alias "alleza". One test checks plain, PKCS#8 and encrypted keys together with
 * the chain order. The other checks the messages that refuse a bad PEM.
 */
package net.alleza.web.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class KeyStoreConverterTest {

	/**
	 * Built once when the class loads, so the provider is registered before any test runs;
	 * SslProviderTest imports the same pair.
	 */
	static final KeyPair KEY = keyPair();

	/** Also registers Bouncy Castle: KeyStoreConverter decrypts a PEM key with its OpenSSL key derivation. */
	static KeyPair keyPair() {
		// Adding a provider that is already installed returns -1 and changes nothing, so a
		// repeated call does no harm.
		Security.addProvider(new BouncyCastleProvider());
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static X509Certificate cert(String cn) throws Exception {
		X500Name name = new X500Name("CN=" + cn);
		// The serial number is 1 and the signing key is KEY for every name, so "leaf" and "ca"
		// differ only by their CN.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), name, KEY.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(KEY.getPrivate())));
	}

	/** The traditional "RSA PRIVATE KEY" of KEY, encrypted with the password. */
	static Object encryptedKey(String password) throws Exception {
		// The AES-128-CBC encryptor makes the PEM writer emit an encrypted traditional key with
		// its OpenSSL headers, which convert can only read when given the same password.
		return new JcaMiscPEMGenerator(KEY.getPrivate(), new JcePEMEncryptorBuilder("AES-128-CBC").build(password.toCharArray()));
	}

	static byte[] pem(Object... objects) throws Exception {
		StringWriter out = new StringWriter();
		// Closing the writer flushes it, so the text is complete before toString reads it.
		try (JcaPEMWriter w = new JcaPEMWriter(out)) {
			for (Object o : objects) {
				w.writeObject(o);
			}
		}
		// PEM text is plain ASCII.
		return out.toString().getBytes(StandardCharsets.US_ASCII);
	}

	static KeyStore convert(byte[] pem, String password) {
		return new KeyStoreConverter().convertPemsToKeyStore(new ByteArrayInputStream(pem), password, "out");
	}

	@Test
	void convertsPlainAndEncryptedKeyWithChainInFileOrder() throws Exception {
		X509Certificate leaf = cert("leaf"), ca = cert("ca");
		// Three inputs that give the same result: an unencrypted PKCS#8 key between the
		// certificates, a traditional key first, and an encrypted traditional key with its
		// password "secret".
		KeyStore[] stores = {
				convert(pem(leaf, new JcaPKCS8Generator(KEY.getPrivate(), null), ca), null),
				convert(pem(KEY.getPrivate(), leaf, ca), null),
				convert(pem(encryptedKey("secret"), leaf, ca), "secret")};
		for (KeyStore ks : stores) {
			assertEquals(KEY.getPrivate(), ks.getKey("alleza", "out".toCharArray()));
			assertArrayEquals(new X509Certificate[] {leaf, ca}, ks.getCertificateChain("alleza"));
		}
		// With ca written first the chain is ca then leaf, so the converter keeps file order and
		// does not sort by issuer.
		assertArrayEquals(new X509Certificate[] {ca, leaf}, convert(pem(ca, leaf, KEY.getPrivate()), null).getCertificateChain("alleza"));
	}

	@Test
	void refusesPemWithoutKeyOrCertificateOrWithAnotherObject() throws Exception {
		// A certificate alone fails with "No private key", a key alone with "No certificates", and
		// a public key after a valid pair with "Unknown object".
		byte[][] pems = {pem(cert("leaf")), pem(KEY.getPrivate()), pem(KEY.getPrivate(), cert("leaf"), KEY.getPublic())};
		String[] reasons = {"No private key", "No certificates", "Unknown object"};
		for (int i = 0; i < pems.length; i++) {
			byte[] pem = pems[i];
			String message = assertThrows(IllegalArgumentException.class, () -> convert(pem, null)).getMessage();
			// Only the prefix is compared, so the message may carry more detail after the reason.
			assertEquals(reasons[i], message.substring(0, reasons[i].length()));
		}
	}
}
