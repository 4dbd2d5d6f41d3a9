/*
 * Reads a PEM stream holding one private key and one or more X.509 certificates, and builds an
 * in-memory JKS keystore with a single key entry. Parsing runs first and keeps the last key seen
 * and every certificate in file order. The certificates are then converted from Bouncy Castle
 * holders to JCA objects. The key is re-encoded as PKCS#8 and rebuilt through an RSA KeyFactory,
 * and both go into the new store. Each checked failure comes out as an IllegalArgumentException
 * wrapping its cause.
 */
package net.alleza.web.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;

public class KeyStoreConverter {
	
   /**
    * Created once per converter instance and reused for every certificate of every call.
    */
   JcaX509CertificateConverter certConvert = new JcaX509CertificateConverter();
   
	/**
	 * inPassKey is read only when an encrypted key pair is met, so it may be null for unencrypted
	 * PEMs. outPassKey protects the key entry in the returned store.
	 */
	public KeyStore convertPemsToKeyStore(InputStream inPEM, String inPassKey, String outPassKey){
		KeyStore result = null;
		
		// Each key block overwrites this, so with several keys in one PEM only the last one is
		// stored.
		PrivateKeyInfo privateKeyInfo=null;
		PrivateKey privateKey=null;
		
		//Keep BC and JCA certificates in sync (to always return the same ordering)
		List<X509CertificateHolder> certsBC=new ArrayList<>();
		List<X509Certificate> certsJCA=new ArrayList<>();		
		
		try(PEMParser parser=new PEMParser(new InputStreamReader(inPEM))){
			Object o=null;
			// readObject returns null at end of stream, so the loop consumes every PEM block in
			// order.
			while((o=parser.readObject())!=null) {
				if(o instanceof PEMKeyPair) {
					PEMKeyPair pemKeyPair = (PEMKeyPair)o;   
					privateKeyInfo = pemKeyPair.getPrivateKeyInfo();
				}else if(o instanceof PEMEncryptedKeyPair) {
               PEMEncryptedKeyPair pemEncryptedKeyPair = (PEMEncryptedKeyPair)o;   
               PEMDecryptorProvider decryptorProvider = new JcePEMDecryptorProviderBuilder().build(inPassKey.toCharArray());
               PEMKeyPair pemKeyPair = pemEncryptedKeyPair.decryptKeyPair(decryptorProvider);
               privateKeyInfo = pemKeyPair.getPrivateKeyInfo();
				}else if(o instanceof X509CertificateHolder) {					
					// File order matters: setKeyEntry treats the first certificate as the one
					// matching the private key, so the leaf must come first in the PEM.
					certsBC.add((X509CertificateHolder)o);
				}else if(o instanceof PrivateKeyInfo) {
				   privateKeyInfo=(PrivateKeyInfo)o;
				}else {
				   // Any other PEM content, such as a public key or a certificate request, aborts
				   // the whole conversion.
				   throw new IllegalArgumentException("Unknown object found in PEM: "+o.getClass().getSimpleName()+". Only ona RSA private key or keypair and X509 certificates allowed.");
				}
			}
		}catch(IOException e) {
		   // Also covers failures while decrypting an encrypted key pair, since that happens
		   // inside this try block.
		   throw new IllegalArgumentException("Error reading PEM. "+e.getMessage(),e);
		}
		
		// Both a key and at least one certificate are required, because a key entry cannot be
		// stored without a chain.
		if(privateKeyInfo==null) {
		   throw new IllegalArgumentException("No private key found in PEM.");
		}
		if(certsBC.isEmpty()) {
			throw new IllegalArgumentException("No certificates found in PEM.");
		}
		
		//Convert BC certs to JCA
		try {
			for(X509CertificateHolder certBC:certsBC) {
			   X509Certificate certJCA = certConvert.getCertificate(certBC);
			   certsJCA.add(certJCA);
			}
		}catch(CertificateException e) {
         throw new IllegalArgumentException("Error converting PEM certificates to internal JCA format. "+e.getMessage(),e);
		}
		
		//Convert BC key to JCA. Standard keyfactory know only PKCS8
		try {
   		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKeyInfo.getEncoded());
   	      // The algorithm is fixed to RSA, so an EC or DSA key fails here with
   	      // InvalidKeySpecException and is reported as a conversion error.
   	      KeyFactory kf = KeyFactory.getInstance("RSA");
   	      privateKey = kf.generatePrivate(pkcs8EncodedKeySpec);
		}catch(IOException | NoSuchAlgorithmException | InvalidKeySpecException e) {
         throw new IllegalArgumentException("Error converting PEM key to internal JCA format. "+e.getMessage(),e);
		}
		
		//Create new keystore
	   try {
	       result=KeyStore.getInstance("jks");
	       // Loading with a null stream initialises an empty keystore. Without this step
	       // setKeyEntry throws because the store is uninitialised.
	       result.load(null, null);
	       // The whole chain is stored under the fixed alias "alleza".
	       result.setKeyEntry("alleza", privateKey, outPassKey.toCharArray(), certsJCA.toArray(new Certificate[0]));
	   }catch(KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
	      throw new IllegalArgumentException("Error creating internal keystore for given PEM. "+e.getMessage(),e);
	   }

	   // The result is never null at this point, because every failure path throws.
	   return result;
	}
	
}
