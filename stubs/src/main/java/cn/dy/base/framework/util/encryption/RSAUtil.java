// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.util.encryption;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Arrays;

import javax.crypto.Cipher;

public class RSAUtil {
	/** RSA (PKCS#1 v1.5) decryption of a hex cipher text (leading zeros may be left out) to UTF-8 text */
	public static String decryptFromHex(PrivateKey key, String hex) {
		byte[] data = new BigInteger(hex, 16).toByteArray();
		if (data[0] == 0) {
			data = Arrays.copyOfRange(data, 1, data.length);
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
