/*
 * Produces a lowercase hex HMAC-SHA256 signature for a request. sign has buildSignString lay out
 * the RequestParams fields, each followed by a newline in a fixed order. hmacSha256 then computes
 * the MAC with the key returned by AmiiboNative.by, and toHexString encodes the result. Checked
 * crypto and I/O errors are rethrown as RuntimeException.
 */
package com.valdanor.signing;

import com.valdanor.amiibo.core.AmiiboNative;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {
    private final static String[] HEX_DIGITS = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Written after every field, including the last, so an empty field still keeps its position in
     * the signed bytes.
     */
    private final static byte[] NEWLINE = "\n".getBytes();

    /**
     * Maps the signed byte to 0 to 255, then splits it into two lowercase hex digits. For example,
     * -1 becomes 255, then 15 and 15, giving "ff".
     */
    public static String toHex(byte b) {
        int abs = b < 0 ? b + 256 : b;
        int d1 = abs / 16;
        int d2 = abs % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static String sign(RequestParams params) {
        ByteArrayOutputStream baos = buildSignString(params);
        return hmacSha256(baos.toByteArray());
    }

    private static String hmacSha256(byte[] msg) {
        try {
            SecretKeySpec sk = new SecretKeySpec(AmiiboNative.by("SIGNING_SEED_PLACEHOLDER".getBytes(), new Random().nextLong()), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(sk);
            byte[] result = mac.doFinal(msg);
            return toHexString(result);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            // Wrapping the checked exceptions means sign declares no throws clause. An unusable
            // key from AmiiboNative.by ends up here.
            throw new RuntimeException("failed to create signature by HMAC256.", e);
        }
    }

    // Joins the request fields, each followed by a newline, in a fixed order.
    private static ByteArrayOutputStream buildSignString(RequestParams params) {
        byte[] bodyBytes;
        // Only body, token and path have null fallbacks. The other getters are dereferenced
        // directly, so a null app id, nonce, host, timestamp or method throws
        // NullPointerException.
        if (params.getBody() == null) {
            bodyBytes = new byte[0];
        } else {
            bodyBytes = params.getBody();
        }
        byte[] appIdBytes = params.getAppId().getBytes(StandardCharsets.UTF_8);
        byte[] nonceBytes = params.getNonce().getBytes(StandardCharsets.UTF_8);
        byte[] hostBytes = params.getHost().getBytes(StandardCharsets.UTF_8);
        byte[] timestampBytes = params.getTimestamp().getBytes(StandardCharsets.UTF_8);
        byte[] tokenBytes;
        if (params.getToken() == null) {
            tokenBytes = new byte[0];
        } else {
            tokenBytes = params.getToken().getBytes(StandardCharsets.UTF_8);
        }
        byte[] methodBytes = params.getMethod().getBytes(StandardCharsets.UTF_8);
        byte[] pathBytes;
        if (params.getPath() == null) {
            pathBytes = new byte[0];
        } else {
            pathBytes = params.getPath().getBytes(StandardCharsets.UTF_8);
        }

        // size is only a starting capacity and leaves out the eight newline bytes; the stream
        // grows as needed.
        int size = bodyBytes.length + appIdBytes.length + nonceBytes.length + hostBytes.length + timestampBytes.length + tokenBytes.length + methodBytes.length + pathBytes.length;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
        try {
            baos.write(bodyBytes);
            baos.write(NEWLINE);
            baos.write(appIdBytes);
            baos.write(NEWLINE);
            baos.write(nonceBytes);
            baos.write(NEWLINE);
            baos.write(hostBytes);
            baos.write(NEWLINE);
            baos.write(timestampBytes);
            baos.write(NEWLINE);
            baos.write(tokenBytes);
            baos.write(NEWLINE);
            baos.write(methodBytes);
            baos.write(NEWLINE);
            baos.write(pathBytes);
            baos.write(NEWLINE);
        } catch (IOException e) {
            throw new RuntimeException("failed to write byte to output stream.", e);
        }
        return baos;
    }

    /**
     * Appends toHex for each byte, so an empty array gives "" and a 32-byte HMAC gives 64
     * characters.
     */
    public static String toHexString(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(RequestSigner.toHex(data[i]));
        }
        return sb.toString();
    }
}
