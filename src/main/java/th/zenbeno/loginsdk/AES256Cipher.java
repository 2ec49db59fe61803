/*
 * Encrypts and decrypts text with AES in CBC mode, turning the ciphertext into Base64 without line
 * breaks and back again. getCipher builds the cipher for either direction from the same key
 * string.
 */
package th.zenbeno.loginsdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-256 (CBC, PKCS5 padding) with the 32-byte key given; the IV is the key's first 16 bytes.
public class AES256Cipher {

	private static Cipher getCipher(int mode, String strKey) throws Exception {
		// The key is the string's UTF-8 bytes. 32 bytes give AES-256, 16 or 24 give AES-128 or
		// AES-192, and other lengths throw; under 16 bytes the IV copy throws first.
		byte[] key = strKey.getBytes(StandardCharsets.UTF_8);
		byte[] iv = new byte[16];
		System.arraycopy(key, 0, iv, 0, iv.length);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	// Text in, Base64 text out.
	public static String AES_Encode(String strText, String strKey) throws Exception {
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, strKey).doFinal(strText.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String AES_Decode(String strText, String strKey) throws Exception {
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, strKey).doFinal(Base64.decode(strText, Base64.NO_WRAP));
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}
