package com.umeng.cconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng remote config (com.umeng.umsdk, not served). There is no server to fetch
 * from, so the values are the defaults the app sets: an XML resource of
 * {@code <entry><key>k</key><value>v</value></entry>} items. The resource is read with the context
 * from {@link UMConfigure}, on the first lookup after it is known. A key that is not there answers
 * null.
 */
public class UMRemoteConfig {

    private static final String TAG = "UMRemoteConfig";

    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    private RemoteConfigSettings settings;
    private int defaultsResId;
    /**
     * Parsed defaults; null until read.
     */
    private Map<String, String> values;

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized void setDefaults(int xmlResId) {
        this.defaultsResId = xmlResId;
        this.values = null;
    }

    /**
     * Would fetch and activate the server's values; with no server the defaults stay active.
     */
    public void activeFetchConfig() {
    }

    public synchronized String getConfigValue(String key) {
        if (values == null) {
            Context context = UMConfigure.context;
            if (context == null || defaultsResId == 0) {
                return null;
            }
            values = readDefaults(context, defaultsResId);
        }
        return values.get(key);
    }

    private static Map<String, String> readDefaults(Context context, int resId) {
        Map<String, String> map = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        map.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readDefaults() failed", e);
        } finally {
            parser.close();
        }
        return map;
    }
}
