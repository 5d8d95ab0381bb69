/*
 * Builds a fresh header map for one request. It holds a fixed user agent, chosen by whether the
 * request should look like the mobile app or a browser, plus at most one extra header.
 */
package com.postdownloader.utility;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HeaderUtils {

    static final String BROWSER_AGENT = "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0 Mobile Safari/537.36";
    static final String APP_AGENT = "Instagram 123.0.0.21.114 Android (28/9; 420dpi; 1080x1920; Google; Pixel; sailfish; qcom; en_US)";

    /**
     * The headers of a request: the app's user agent when asMobileApp, else a browser's, and the
     * given header when it has a value.
     */
    public static Map<String, String> buildHeaders(boolean asMobileApp, String name, String value) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", asMobileApp ? APP_AGENT : BROWSER_AGENT);
        // Both name and value must be non-empty. If either is null or "", the extra header is
        // dropped and only User-Agent is sent.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            headers.put(name, value);
        }
        return headers;
    }
}
