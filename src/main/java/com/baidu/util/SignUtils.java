/*
 * Computes digests and signatures. md5 returns a lowercase hex MD5 of a string. sign joins a map's
 * keys and values in sorted key order, leaving out "sign", then passes the result to hmacSha1,
 * which applies HMAC-SHA1 under a secret key and Base64-encodes it with Base64Encoder.
 */
package com.baidu.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {

    /**
     * 签名数据
     *
     * @return 返回32位小写的字符串，失败时返回空字符串
     */
    public static String md5(String plainText) {
        if(StringUtils.isEmpty(plainText)){
            return "";
        }
        String mdString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, whereas hmacSha1 encodes with UTF-8.
            byte[] digest = md.digest(plainText.getBytes());
            for (byte b : digest) {
                // Single-digit values get a leading zero, so byte 0x0A gives "0a" and the 16
                // digest bytes give 32 characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1)
                    mdString += '0';
                mdString += hex;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return mdString;
    }
    /**
     * Returns null on any failure, unlike md5's "". The 20-byte HMAC-SHA1 encodes to 28
     * characters, too short to get a space from Base64Encoder.
     */
    private static String hmacSha1(String signMeta, String signKey) {
        String mdString = null;
        try {
            byte[] sk = signKey.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(sk, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] hmacSha1 = mac.doFinal(signMeta.getBytes("UTF-8"));
            mdString = Base64Encoder.encode(hmacSha1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mdString;
    }
    /**
     * 签名数据
     */
    public static String sign(Map<String, Object> map, String secretKey) {
        // TreeSet orders the keys by natural String order, which fixes the order of the signed
        // text.
        TreeSet<String> set = new TreeSet<String>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            set.add(entry.getKey());
        }
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Skipping "sign" keeps a signature already in the map out of its own input.
            if(key.equals("sign")){
                continue;
            }
            stringBuilder.append(key);
            // Values are appended as their string form, with null as "null"; for example, {b=2,
            // a=1, sign=x} gives "a1b2".
            stringBuilder.append(map.get(key));
        }
        return hmacSha1(stringBuilder.toString(),secretKey);
    }
}
