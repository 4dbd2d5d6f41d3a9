// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.certacme;

public interface ServiceAcme {
	/** The key authorization an ACME server expects at /.well-known/acme-challenge/{token}. */
	String handleAuthorization(String token);
}
