/*
 * Checks UrlUtils.appendParams: added pairs keep the map's order, values are percent-encoded, and
 * an empty or null map, or a null url, leaves the input unchanged.
 */
package com.garlerix.screen.record.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The web pages get the client facts as query parameters added after the ones the url has.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void paramsFollowTheExistingQueryAndAreEncoded() {
        // A LinkedHashMap keeps insertion order, and the exact expected string depends on it: os
        // comes before clientInfo.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("os", "15");
        params.put("clientInfo", "device_brand: X, isVip: false");

        String url = UrlUtils.appendParams("https://example.com/help?from=app", params);

        Uri uri = Uri.parse(url);
        // Colon, space and comma become %3A, %20 and %2C; spaces are not written as plus signs,
        // and getQueryParameter decodes the value back.
        assertEquals("https://example.com/help?from=app&os=15&clientInfo=device_brand%3A%20X%2C%20isVip%3A%20false", url);
        assertEquals("app", uri.getQueryParameter("from"));
        assertEquals("device_brand: X, isVip: false", uri.getQueryParameter("clientInfo"));
    }

    @Test
    public void nothingToAddKeepsTheUrl() {
        assertEquals("https://example.com/a?b=1", UrlUtils.appendParams("https://example.com/a?b=1", Collections.emptyMap()));
        assertEquals("https://example.com/a", UrlUtils.appendParams("https://example.com/a", null));
        // A null url gives null back rather than a url built from the parameters alone.
        assertNull(UrlUtils.appendParams(null, Collections.singletonMap("os", "15")));
    }
}
