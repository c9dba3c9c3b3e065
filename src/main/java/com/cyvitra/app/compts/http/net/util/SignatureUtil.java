package com.cyvitra.app.compts.http.net.util;

import com.cyvitra.app.compts.utils.MD5Utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {

    /**
     * The HMAC key shared with the API server; the real key is set at release.
     */
    public static final String SIGNATURE_KEY = "SIGNATURE_KEY_PLACEHOLDER";

    /**
     * Gives the parameters as "key=value&..." in ASCII order of their keys; no parameters give "".
     */
    public static String sortByASCII(HashMap<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(key).append('=').append(params.get(key));
        }
        return builder.toString();
    }

    /**
     * HMAC-SHA1 of data under SIGNATURE_KEY, as lowercase hex.
     */
    public static String hmacSha1(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGNATURE_KEY.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
            return MD5Utils.byteArrayToHexString(mac.doFinal(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
