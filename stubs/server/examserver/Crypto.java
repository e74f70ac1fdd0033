package examserver;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the exam service (test code): the service's side of the app's
 * com.solvito.tiku.util.TripleDES (3DES, DESede/ECB/PKCS5Padding, URL-safe Base64 without
 * padding) with the same key, and the MD5 used for passwords.
 */
public class Crypto {
	/** Same value as TripleDES.KEY in the app. */
	private static final String KEY = "ExamStandInDESedeKey2024";

	public static String decrypt(String urlSafeBase64) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
		return new String(cipher.doFinal(Base64.getUrlDecoder().decode(urlSafeBase64)), "UTF-8");
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
