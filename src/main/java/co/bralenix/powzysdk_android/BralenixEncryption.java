/*
 * Encrypts and decrypts strings with the DES cipher under a key held in the class, exchanging
 * ciphertext as Base64 text. Both directions build the key the same way, from ENCRYPTION_KEY
 * encoded with charsetName, so the charset, algorithm and Base64 mode must match on both sides. A
 * null input, or any failure, yields null.
 */
package co.bralenix.powzysdk_android;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class BralenixEncryption {
	
	private String charsetName = "UTF8";
	private String algorithm = "DES";
	private String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	private int base64Mode = Base64.DEFAULT;
	
	protected String getCharsetName() {
		return charsetName;
	}
	
	protected void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}
	
	protected String getAlgorithm() {
		return algorithm;
	}
	
	protected void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	
	protected int getBase64Mode() {
		return base64Mode;
	}
	
	protected void setBase64Mode(int base64Mode) {
		this.base64Mode = base64Mode;
	}
	
	protected String decrypt(String encryptedString) {
		String decryptedString = null;
		
		if (ENCRYPTION_KEY != null && encryptedString != null) {

			try {
				byte[] encryptedBytes = Base64.decode(encryptedString, base64Mode);
				// DESKeySpec uses the first 8 key bytes and throws if fewer are available, which
				// the catch turns into a null return.
				DESKeySpec desKeySpec = new DESKeySpec(ENCRYPTION_KEY.getBytes(charsetName));
				SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(desKeySpec);
				// A bare algorithm name gives the provider's default mode and padding, so encrypt
				// must obtain its cipher the same way for round trips to work.
				Cipher cipher = Cipher.getInstance(algorithm);
				cipher.init(Cipher.DECRYPT_MODE, key);
				
				byte[] stringBytes = cipher.doFinal(encryptedBytes);
				decryptedString = new String(stringBytes);
			} 
			catch (Exception e) {}
		}
		
		return decryptedString;
	}
	
	protected String encrypt(String originalString) {
		String encryptedString = null;
		
		if (ENCRYPTION_KEY != null && originalString != null) {

			try {
				DESKeySpec desKeySpec = new DESKeySpec(ENCRYPTION_KEY.getBytes(charsetName));
				SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(desKeySpec);
				byte[] stringBytes = originalString.getBytes(charsetName);
				Cipher cipher = Cipher.getInstance(algorithm);
				cipher.init(Cipher.ENCRYPT_MODE, key);
				
				byte[] raw = cipher.doFinal(stringBytes);
				// With Base64.DEFAULT the output contains line breaks, which decode accepts.
				encryptedString = Base64.encodeToString(raw, base64Mode);
			} 
			catch (Exception e) {}
		}
		
		return encryptedString;
	}
}
