/*
 * Checks that URLUtils builds a URL from a parameter map and parses a query string back into a
 * map.
 */
package com.obtarel.lcx.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class URLUtilsTest {

    @Test
    public void buildUrlAppendsParametersEncodedOrAsGiven() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("lang", "ja JP");
        params.put("token", null);
        params.put("n", 3);
        // With encoding on, the space turns into +, a null value into an empty one, and 3 into its
        // text.
        assertEquals("https://h/p?lang=ja+JP&token=&n=3", URLUtils.buildUrl("https://h/p", params, true));
        // Unencoded values go in as given. They are joined to the existing query with & and placed
        // before the #top fragment.
        assertEquals("https://h/p?a=1&lang=ja JP&token=&n=3#top", URLUtils.buildUrl("https://h/p?a=1#top", params, false));

        Map<String, String> encoded = new LinkedHashMap<>();
        encoded.put("content", "a%2Bb");
        assertEquals("https://h/cs?content=a%2Bb", URLUtils.buildUrl("https://h/cs", encoded, false));
        assertEquals("https://h/cs", URLUtils.buildUrl("https://h/cs", new LinkedHashMap<String, String>(), true));
    }

    @Test
    public void parseQueryParamsDecodesOrGivesNull() {
        // Both %20 and + decode to a space, a bare key gets an empty value, and the fragment is
        // dropped.
        Map<String, String> params = URLUtils.parseQueryParams("app://common?action=close&msg=a%20b+c&flag#frag");
        assertEquals("close", params.get("action"));
        assertEquals("a b c", params.get("msg"));
        assertEquals("", params.get("flag"));
        assertEquals(3, params.size());

        // No query, an empty query, or null input gives null, not an empty map.
        assertNull(URLUtils.parseQueryParams("app://common"));
        assertNull(URLUtils.parseQueryParams("app://common?"));
        assertNull(URLUtils.parseQueryParams(null));
    }
}
