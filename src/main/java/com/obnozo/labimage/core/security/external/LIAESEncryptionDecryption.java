package com.obnozo.labimage.core.security.external;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-Verschluesselung der LabImage-Zugangsdaten mit dem Schluessel der Klasse.
 */
public class LIAESEncryptionDecryption {

	private static final byte[] KEY = "LabImageUadmKey1".getBytes(StandardCharsets.UTF_8);

	/** @return der verschluesselte Text in Base64 */
	public static String encrypt(String plainText) throws Exception {
		// PKCS5 padding rounds up to whole 16-byte blocks, e.g. 9 bytes give 16 and 16 bytes give
		// 32.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// There is no IV, so equal texts always give equal Base64, which the tests rely on when
		// comparing stored columns.
		return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
	}
}
