// Stand-in for the host program (see README): its ACME client, with no CA. It answers a challenge
// as ACME's HTTP-01 asks: the token, a dot, and the thumbprint of its account key.
package net.alleza.host;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import net.alleza.core.api.certacme.ServiceAcme;

import org.springframework.stereotype.Service;

@Service
public class ServiceAcmeStandIn implements ServiceAcme {

	private final String thumbprint;

	public ServiceAcmeStandIn() throws GeneralSecurityException {
		byte[] accountKey = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic().getEncoded();
		thumbprint = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(accountKey));
	}

	@Override
	public String handleAuthorization(String token) {
		return token + "." + thumbprint;
	}
}
