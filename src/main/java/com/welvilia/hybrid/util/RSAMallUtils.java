package com.welvilia.hybrid.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of data sent to the server, whose private key alone can read it.
 */
public class RSAMallUtils {

    /** The server's RSA public key, X.509 in Base64. */
    public static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCofaCTOrPQymbNsciYDiMowO66dlbNTFoKdhQwkWMuDcLRiXQq0B+0XC53HgUU8HKKn8FbrnW3Sd79QVQQJymXWbwrQ5lk/JkSPn1ohtyAlGSJNv6ilUVdhBXxGL0L5gCVCRQgcGW/s55+7YqHGWtCfSH4R741gtZ8fdVY9esM7QIDAQAB";

    public static PublicKey getPublicKey(String key) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * RSA/ECB/PKCS1Padding in blocks of the key's length less the 11 padding bytes, so text of
     * any length fits; the encrypted blocks are joined and returned as Base64.
     */
    public static String RSAEncode(PublicKey key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
            byte[] in = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < in.length; i += block) {
                byte[] part = cipher.doFinal(in, i, Math.min(block, in.length - i));
                out.write(part, 0, part.length);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
