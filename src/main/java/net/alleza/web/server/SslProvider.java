/*
 * Chooses where the server's TLS keystore comes from, in a fixed priority: a configured JKS file,
 * then a configured PEM file converted through KeyStoreConverter, then a keystore bundled on the
 * classpath. It also records which password unlocks the private key in the resulting store. The
 * setters must run before init, and both getters return null until init has succeeded.
 */
package net.alleza.web.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import net.alleza.core.api.ex.InitializationException;
import net.alleza.web.LoggyWeb;

public class SslProvider {

   private String pathKeystore;
   private String pathPemfile;
   private String keypass;
   private String keystorepass;
   
   private KeyStore keyStore;
   /**
    * This is the password that actually unlocks the key in keyStore, which is not always the
    * configured keypass. In the PEM case keypass only decrypts the PEM key, and the entry is
    * re-protected with the default password.
    */
   private String _keypass;
   private KeyStoreConverter keyStoreConverter=new KeyStoreConverter();
   
   private static final String DEFAULT_PASS_AND_ALIAS="alleza";
   
   public void setPathKeystore(String pathKeystore) {
      this.pathKeystore=pathKeystore;
   }
   
   public void setPathPemfile(String pathPemfile) {
      this.pathPemfile=pathPemfile;
   }

   public void setKeystorepass(String keystorepass) {
      this.keystorepass=keystorepass;
   }

   public void setKeypass(String keypass) {
      this.keypass=keypass;
   }
   
   public void init() {
      // A keystore path wins even when a PEM path is also set, and an empty string counts as
      // unset.
      if(pathKeystore!=null && !pathKeystore.isEmpty()) {
         LoggyWeb.WEB.info("Initializing SSL keystore. Using specified keystore file: "+pathKeystore);
         try(InputStream in=new FileInputStream(pathKeystore)){
            keyStore=KeyStore.getInstance("jks");
            // keystorepass must be set in this branch. A null value fails inside the try and
            // surfaces as InitializationException.
            keyStore.load(in, keystorepass.toCharArray());
            _keypass=keypass;
         }catch(Exception e) {
            throw new InitializationException("Error opening keystore. "+e.getMessage(), e);
         }
      }else if(pathPemfile!=null && !pathPemfile.isEmpty()) {
         LoggyWeb.WEB.info("Initializing SSL keystore. Using specified PEM file: "+pathPemfile);
         try(InputStream in=new FileInputStream(pathPemfile)){
            // The default string doubles as the entry password here, while KeyStoreConverter fixes
            // the alias.
            keyStore=keyStoreConverter.convertPemsToKeyStore(in, keypass, DEFAULT_PASS_AND_ALIAS);
            _keypass=DEFAULT_PASS_AND_ALIAS;
         }catch(Exception e) {
            throw new InitializationException("Error opening keystore. "+e.getMessage(), e);
         }
      }else {
         LoggyWeb.WEB.warn("Initializing SSL keystore. No SSL keystore or PEM file specified. Using default keystore, which is not secure.");
         // The bundled store is opened with the default password for both the store and the key.
         try(InputStream in=this.getClass().getResourceAsStream("/lm-keystore.jks")){
            keyStore=KeyStore.getInstance("jks");
            keyStore.load(in, DEFAULT_PASS_AND_ALIAS.toCharArray());
            _keypass=DEFAULT_PASS_AND_ALIAS;
         }catch(Exception e) {
            throw new InitializationException("Error opening keystore. "+e.getMessage(), e);
         }
      }
   }

   public KeyStore getKeyStore() {
      return keyStore;
   }

   public String getKeyPass() {
      return _keypass;
   }   

}
