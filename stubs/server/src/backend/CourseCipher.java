package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backend replacement for the app's server: encrypts course data the way the app's
 * CourseDecryptManager reads it. AES/CBC/PKCS5Padding, a random 16-byte IV before the ciphertext,
 * key SHA-256("<userId>:<courseId>") (courseId "" for data sent for no course); a string is that
 * data in Base64.
 */
public final class CourseCipher {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CourseCipher() {
    }

    public static byte[] encrypt(String userId, String courseId, byte[] plain) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest((userId + ":" + courseId).getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON record for a package file "<id>.enc". */
    public static byte[] encryptRecord(String userId, String courseId, String json) {
        return encrypt(userId, courseId, json.getBytes(StandardCharsets.UTF_8));
    }

    /** A string value sent inside a reply (a PDF password, a video link). */
    public static String encryptString(String userId, String courseId, String value) {
        return Base64.getEncoder().encodeToString(encrypt(userId, courseId, value.getBytes(StandardCharsets.UTF_8)));
    }
}
