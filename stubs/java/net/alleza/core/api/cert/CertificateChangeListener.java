// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.cert;

public interface CertificateChangeListener {
	void onCertificateChanged(String certificateProviderName) throws CertException;
}
