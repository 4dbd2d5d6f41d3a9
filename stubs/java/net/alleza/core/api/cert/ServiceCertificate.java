// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.cert;

import java.security.KeyStore;

/** Holds the server's keystore and tells its listeners when it is replaced. */
public interface ServiceCertificate {
	void addListener(CertificateChangeListener listener);

	void removeListener(CertificateChangeListener listener);

	KeyStore getKeyStore();

	/** The password of the key entry. */
	String getKeyPass();
}
