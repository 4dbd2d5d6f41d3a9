// Stand-in for the host program (see README): its certificate service, which serves the keystore of
// an SslProvider; at start one with no paths set, so the module's bundled keystore.
package net.alleza.host;

import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alleza.core.api.cert.CertificateChangeListener;
import net.alleza.core.api.cert.ServiceCertificate;
import net.alleza.web.server.SslProvider;

import org.springframework.stereotype.Service;

@Service("serviceCertificate")
public class ServiceCertificateStandIn implements ServiceCertificate {

	private final List<CertificateChangeListener> listeners = new CopyOnWriteArrayList<>();
	private KeyStore keyStore;
	private String keyPass;

	public ServiceCertificateStandIn() {
		take(new SslProvider());
	}

	/** Takes the keystore of the provider, which it initializes, and tells the listeners. */
	public void take(SslProvider sslProvider) {
		sslProvider.init();
		keyStore = sslProvider.getKeyStore();
		keyPass = sslProvider.getKeyPass();
		listeners.forEach(listener -> listener.onCertificateChanged("stand-in"));
	}

	@Override
	public void addListener(CertificateChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(CertificateChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public KeyStore getKeyStore() {
		return keyStore;
	}

	@Override
	public String getKeyPass() {
		return keyPass;
	}
}
