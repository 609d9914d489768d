/*
 * Builds the Authorization header for Twitter requests: generateOauthHeader uses the static tokens
 * left by sign-in, while generateOauthHeaderGivenTokens takes them as arguments. It collects the
 * oauth fields and merges them with the form parameters into a sorted signature base. It signs
 * that base with HMAC-SHA1 under the consumer and token secrets, and the header carries only the
 * oauth fields plus the signature.
 */
package com.evnoza.staystrong.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// Signs Twitter API requests with OAuth 1.0a, HMAC-SHA1 (RFC 5849).
public class OAuthHandler {

    public static final String POST_METHOD = "POST";

    // The app's Twitter consumer credentials: made-up values, as no real Twitter app is registered.
    static final String CONSUMER_KEY = "StayStrongConsumerKey";
    static final String CONSUMER_SECRET = "StayStrongConsumerSecret";

    // The signed-in user's tokens, set by the Twitter sign-in.
    public static String accessToken;
    public static String accessTokenSecret;

    public static String generateOauthHeader(String url, String method, HashMap<String, String> params) {
        return generateOauthHeaderGivenTokens(url, method, params, accessToken, accessTokenSecret);
    }

    public static String generateOauthHeaderGivenTokens(String url, String method, HashMap<String, String> params,
                                                        String token, String tokenSecret) {
        // A TreeMap keeps the header fields in name order; oauth_signature, added later, sorts
        // between oauth_nonce and oauth_signature_method.
        TreeMap<String, String> oauth = new TreeMap<String, String>();
        oauth.put("oauth_consumer_key", CONSUMER_KEY);
        // A random UUID without its four hyphens gives a 32-character hex nonce.
        oauth.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        // Seconds, not milliseconds: 1234567 ms becomes 1234.
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_token", token);
        oauth.put("oauth_version", "1.0");

        // The signature base: method, URL and every oauth and form parameter, encoded, then sorted.
        TreeMap<String, String> signed = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            signed.put(TwitterUtils.encode(e.getKey()), TwitterUtils.encode(e.getValue()));
        }
        // Null params means a request with no form body; a form key equal to an encoded oauth key
        // replaces that entry in the signature base.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                signed.put(TwitterUtils.encode(e.getKey()), TwitterUtils.encode(e.getValue()));
            }
        }
        // Joins the pairs as key=value with &, e.g. "a=1&b=2", in the sorted order of the encoded
        // keys.
        StringBuilder paramString = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (paramString.length() > 0) paramString.append('&');
            paramString.append(e.getKey()).append('=').append(e.getValue());
        }
        // The method is neither encoded nor upper-cased here, so it must arrive ready-made, as
        // POST_METHOD is; the URL and the joined pairs are encoded once more.
        String base = method + "&" + TwitterUtils.encode(url) + "&" + TwitterUtils.encode(paramString.toString());
        // The signing key is the two encoded secrets joined with &.
        String key = TwitterUtils.encode(CONSUMER_SECRET) + "&" + TwitterUtils.encode(tokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // NO_WRAP keeps the Base64 signature on one line, as a header value needs.
            oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // Without an HmacSHA1 provider nothing can be signed, so the failure becomes an
            // unchecked exception.
            throw new IllegalStateException(e);
        }

        // The output reads OAuth a="x", b="y", with every value encoded again for the header.
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            header.append(header.length() == 0 ? "OAuth " : ", ").append(e.getKey()).append("=\"").append(TwitterUtils.encode(e.getValue())).append('"');
        }
        return header.toString();
    }
}
