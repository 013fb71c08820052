/*
 * Serves files over the local Wi-Fi network from an embedded AsyncHttpServer on port 12345.
 * startService2 checks that Wi-Fi is connected and an IP is known, then registers GET routes for a
 * localized index page, a script from assets, a JSON listing of the directory from
 * AudioFileUtil.getWavDir and downloads of single files confined to that directory. stopService
 * stops both servers and clears the cached IP. running marks the service as up and makes
 * startService2 return early while true; start and stop are synchronized on the singleton.
 */
package com.garlerix.screen.record.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dream.era.common.language.LocaleContract;
import com.dream.era.common.language.MultiLanguages;
import com.dream.era.common.utils.Logger;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.garlerix.screen.record.utils.AudioFileUtil;

import app.text.StringLogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiShareHelper {

    /**
     * Built once on the first getInstance; the AsyncServer made here is reused across restarts,
     * while startService2 replaces server on each start.
     */
    public static final class Singleton {
        public static final WifiShareHelper instance;

        static {
            WifiShareHelper helper = new WifiShareHelper();
            helper.server = new AsyncHttpServer();
            helper.asyncServer = new AsyncServer();
            instance = helper;
        }
    }

    public static WifiShareHelper getInstance() {
        return Singleton.instance;
    }

    public AsyncHttpServer server;
    public volatile boolean running = false;
    /**
     * Cached dotted address; stopService empties it so the next start reads it again.
     */
    public String localIp;

    //获取手机当前局域网连接的ip地址
    public final String getLocalIpAddress2(Context context, boolean isFresh) {
        if (!TextUtils.isEmpty(localIp) && !isFresh) {
            return localIp;
        }

        String result = "";

        try {
            Logger.d("WifiShareHelper","getLocalIpAddress() called; 获取ip地址");
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            StringBuilder ipStringBuilder = new StringBuilder();
            try {
                ipStringBuilder.append((ipAddress & 0xFF));
                ipStringBuilder.append(".");
                ipStringBuilder.append(((ipAddress >> 8) & 0xFF));
                ipStringBuilder.append(".");
                ipStringBuilder.append(((ipAddress >> 16) & 0xFF));
                ipStringBuilder.append(".");
                ipStringBuilder.append((ipAddress >> 24 & 0xFF));
            } catch (Throwable e) {
                Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
            }
            result = ipStringBuilder.toString();
        } catch (Throwable e) {
            Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
        }
        localIp = result;
        return result;
    }


    /**
     * Returns the current flag when activity is null or the service is already up. It returns
     * false after stopService when Wi-Fi is down or the IP is empty; otherwise it registers the
     * routes, listens and returns true.
     */
    public final synchronized boolean startService2(final Activity activity) {
        if (activity == null) {
            return running;
        }

        if (running) {
            Logger.d("WifiShareHelper","startService() 已经开启，return");
            return running;
        }

        if (!isWifiConnected(activity)) {
            //wifi 不能用
            Logger.d("WifiShareHelper","startService() wifi 不能用，停止服务，return");
            stopService();
            return false;
        }

        // isFresh is false, so a cached address is reused rather than read again.
        String localIp = getLocalIpAddress2(activity, false);

        if (TextUtils.isEmpty(localIp)){
            //ip地址为空
            Logger.d("WifiShareHelper","startService() ip地址为空了，停止服务，return");
            stopService();
            return false;
        }

        // A new server per start means routes are never registered twice on one instance.
        server = new AsyncHttpServer();
        server.get("/", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                Logger.d("WifiShareHelper","onRequest() / called;");
                // The body comes from loadIndexContent, which returns "" rather than throwing when
                // the asset cannot be read.
                try {
                    String indexHtmlContent = loadIndexContent(WifiShareHelper.this, activity);
                    response.send(indexHtmlContent);
                } catch (Throwable e) {
                    Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
                    response.code(500);
                    response.end();
                }
            }
        });

        server.get("/static/jquery-1.7.2.min.js", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                Logger.d("WifiShareHelper","onRequest() /static/jquery-1.7.2.min.js called;");
                try {
                    // The request path /static/jquery-1.7.2.min.js becomes the asset name
                    // static/jquery-1.7.2.min.js once %20 becomes a space and the leading slash is
                    // dropped.
                    String path = request.getPath();
                    path = path.replace("%20", " ");
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }

                    // Everything from '?' onward is cut, but only when '?' is not the first
                    // character.
                    final int i = path.indexOf("?");
                    String fileName = i > 0 ? path.substring(0, path.indexOf("?")) : path;
                    response.setContentType("application/javascript");
                    InputStream is = new BufferedInputStream(activity.getAssets().open(fileName));
                    // The length passed is available(); a missing asset throws from open and the
                    // catch answers 404.
                    response.sendStream(is, is.available());
                } catch (Throwable e) {
                    Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
                    response.code(404);
                    response.end();
                }
            }
        });


        // Regex route for any path below /files/, while the exact /files route below serves the
        // listing.
        server.get("/files/.*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                String path = request.getPath();
                // The listing puts absolute paths after "/files/", which gives
                // "/files//storage/…". Dropping the prefix turns that back into a filesystem path,
                // whatever the storage root. If URL decoding fails, the undecoded path is used.
                path = path.substring("/files/".length());
                StringLogUtils.logDebugPair("onRequest() /files/.* called; path: ", path, "WifiShareHelper");
                try {
                    // Decoding turns escapes such as %20 and + signs back into characters, so
                    // a%20b.wav becomes a b.wav.
                    path = URLDecoder.decode(path, "utf-8");
                } catch (Throwable e) {
                    Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
                }
                File file = new File(path);

                // The canonical-path test rejects anything that resolves outside the directory,
                // such as a path with ../ segments, before the existence and regular-file checks;
                // any failure gives 404.
                if (isInsideDir(AudioFileUtil.getWavDir(activity), file) && file.exists() && file.isFile()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        response.sendStream(fis, fis.available());
                        Logger.d("WifiShareHelper","sendStream() ");
                    } catch (Throwable e) {
                        Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
                        // The stream is closed here only when sending throws; on success it is
                        // handed to sendStream.
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ignored) {
                            }
                        }
                        response.code(500);
                        response.end();
                    }
                } else {
                    Logger.d("WifiShareHelper","onRequest() /files/.* code(404).send");
                    response.code(404);
                    response.send("Not found!");
                }

            }
        });

        // Lists the directory's regular files as a JSON array of name and absolute path; when
        // list() returns null the response is [].
        server.get("/files", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                Logger.d("WifiShareHelper","onRequest() /files called;");

                JSONArray array = new JSONArray();
                File wavDir= AudioFileUtil.getWavDir(activity);
                try {
                    Logger.d("WifiShareHelper","dir: " + wavDir);
                    String[] list = wavDir.list();
                    if (list != null) {
                        for (String name :
                                list) {
                            File file = new File(wavDir, name);
                            if (file.exists() && file.isFile()) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("name", name);
                                    jsonObject.put("path", file.getAbsolutePath());
                                    array.put(jsonObject);
                                } catch (JSONException e) {
                                    // An entry that fails is skipped and the others are still
                                    // listed.
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                    Logger.d("WifiShareHelper","array: " + array.toString());
                    response.send(array.toString());
                } catch (Throwable e) {
                    Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
                }
            }
        });


        // Binds the routes to the shared asyncServer on port 12345; running is set only after this
        // call returns.
        server.listen(asyncServer, 12345);
        running = true;
        return running;
    }


    /**
     * Canonicalizes both paths to resolve .. and symlinks, and appends a separator to the base.
     * For dir /data/wav this means a file in /data/wav2, or /data/wav itself, is not counted as
     * inside. Null arguments or a canonicalization failure give false.
     */
    private static boolean isInsideDir(File dir, File file) {
        if (dir == null || file == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * Returns false for a null context, a Wi-Fi radio that is not enabled, or any exception;
     * otherwise it returns whether ConnectivityManager reports the network of type 1 as connected.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        boolean flag = true;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                flag = false;
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                flag = connectivityManager.getNetworkInfo(1).isConnected();
            }
        } catch (Throwable e) {
            Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
            return false;
        }

        return flag;
    }

    /**
     * Reads index.html when the app locale matches MultiLanguages.getLocale() by toString, and
     * index_en.html otherwise; any failure returns "".
     */
    public static String loadIndexContent(WifiShareHelper helper, Activity activity){
        Logger.d("WifiShareHelper","getIndexContent() called;");
        BufferedInputStream bis = null;
        String indexContent = "";
        try {
            // The default is written into the shared LocaleContract.appLocale, so later readers
            // see simplified Chinese as well.
            if (LocaleContract.appLocale == null) {
                LocaleContract.appLocale = Locale.SIMPLIFIED_CHINESE;
            }

            Locale locale = MultiLanguages.getLocale();
            if (LocaleContract.appLocale.toString().equals(locale.toString())) {
                bis = new BufferedInputStream(activity.getAssets().open("index.html"));
            } else {
                bis = new BufferedInputStream(activity.getAssets().open("index_en.html"));
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[10240];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop. Bytes are gathered first and
            // decoded as UTF-8 once at the end, so a multi-byte character split across two
            // 10,240-byte chunks stays intact.
            while ((len = bis.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            indexContent = new String(baos.toByteArray(), "utf-8");
        } catch (Throwable e) {
            Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
                }
            }
        }
        return indexContent;
    }

    /**
     * Each stop call is wrapped separately, so a failure in one does not skip the next, and
     * running ends false either way.
     */
    public final synchronized void stopService() {
        if (server != null) {
            try {
                server.stop();
            } catch (Throwable e) {
                Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
            }
            // Clearing the IP makes the next start read the address again.
            localIp = "";
        }

        if (asyncServer != null) {
            try {
                asyncServer.stop();
            } catch (Throwable e) {
                Logger.e("WifiShareHelper", e.getLocalizedMessage(), e);
            }
        }
        running = false;
    }


    /**
     * Event loop the HTTP server listens on; it is created once in the holder and stopped, never
     * replaced, by stopService.
     */
    public AsyncServer asyncServer;

}
