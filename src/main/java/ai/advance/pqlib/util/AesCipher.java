/*
 * Turns the JSON request into Base64 ciphertext for the native call, using AES keyed by an MD5
 * digest of the secret key string.
 */
package ai.advance.pqlib.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
    /*
     * Encrypts data with AES/CTR (key = MD5 of the given key, all-zero IV)
     * and then Base64-encodes the result.
     * Returns null on any error.
     * */
    public static String encrypt(String encryptionKey, byte[] dataToEncrypt)
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the secret.
            byte[] key = md5.digest(encryptionKey.getBytes(Charset.forName("UTF-8")));
            SecretKeySpec aesKey = new SecretKeySpec(key, "AES");

            IvParameterSpec vector = new IvParameterSpec(new byte[16]);
            // CTR with no padding keeps the ciphertext length equal to the input. A 100-byte
            // payload gives 100 bytes, which Base64 turns into 136 characters.
            Cipher encrypter = Cipher.getInstance("AES/CTR/NoPadding");
            encrypter.init(Cipher.ENCRYPT_MODE, aesKey, vector);
            byte[] encOut = encrypter.doFinal(dataToEncrypt);

            // `NO_WRAP` keeps the output on one line with no inserted newlines.
            return Base64.encodeToString(encOut, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
