/*
 * Registers itself as a listener on a service certificate and, when told the certificate changed,
 * reloads the Jetty SSL context factory with that certificate's current key store and key
 * password. Both setters must be called before init, which adds the listener; destroy removes it
 * again. Any failure during the reload is rethrown as a CertException carrying the cause's
 * message.
 */
package net.alleza.web.server;

import net.alleza.core.api.cert.CertException;
import net.alleza.core.api.cert.CertMsg;
import net.alleza.core.api.cert.CertificateChangeListener;
import net.alleza.core.api.cert.ServiceCertificate;

import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * This class handle the certificate reloading
 */
public class SslReloader implements CertificateChangeListener {

    private SslContextFactory sslContextFactory;
    private ServiceCertificate serviceCertificate;

    public void setSslContextFactory(SslContextFactory sslContextFactory) {
        this.sslContextFactory = sslContextFactory;
    }

    public void setServiceCertificate(ServiceCertificate serviceCertificate) {
        this.serviceCertificate = serviceCertificate;
    }

    public void destroy() {
        serviceCertificate.removeListener(this);
    }

    public void init() {
        serviceCertificate.addListener(this);
    }

    /**
     * The provider name is not consulted, so every change notification leads to a full reload.
     */
    public void onCertificateChanged(String certificateProviderName) throws CertException {
        try {
            // Key store and key manager password are set inside the same reload call, so they are
            // applied together.
            sslContextFactory.reload(scf -> {
                scf.setKeyStore(serviceCertificate.getKeyStore());
                scf.setKeyManagerPassword(serviceCertificate.getKeyPass());
            });
        } catch (Exception e) {
            throw new CertException(CertMsg.CHANGE, new Object[]{e.getMessage()}, e);
        }
    }
}
