/*
 * Drives the Wi-Fi share screen end to end. It fakes a connected Wi-Fi network whose address is
 * loopback and writes one WAV into the recordings directory. It then opens the activity and checks
 * the shown address three ways: as text, as the decoded QR bitmap, and through real HTTP requests
 * to the server the screen started. The server lives in a shared helper singleton, so the
 * after-hook stops it after every test. The get helper asserts a 200 status before reading any
 * body, so each call to it is also a status check.
 */
package com.garlerix.screen.record.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garlerix.screen.record.tools.WifiShareHelper;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 29: the Wi-Fi share screen serves the recordings over HTTP and shows its address as a QR code. */
@RunWith(RobolectricTestRunner.class)
public class WifiShareJobTest {

    /**
     * Runs even when the test fails, so the port the screen bound is released before the next test
     * in the same process.
     */
    @After
    public void stopServer() {
        WifiShareHelper.getInstance().stopService();
    }

    @Test
    public void servesRecordingsOnLoopbackAndShowsAddressAsQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi connected, with this machine's loopback address.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // Loopback is used so that the test's own HTTP client can reach the server at the very
        // address the screen reports.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        // Written before the activity is built, so the file listing fetched later already contains
        // it (half a second of the default 440 Hz tone).
        File recording = ToolsJobSupport.tone(new File(AudioFileUtil.getWavDir(app), "take-1.wav"), 0.5);
        ListJobsSupport.consent();

        // The status extra is given its open value; the address, QR and HTTP checks below all rely
        // on the screen being set up in that state.
        Intent intent = new Intent(app, WiFiShareActivity.class).putExtra("key_default_status", "key_status_open");
        WiFiShareActivity activity = Robolectric.buildActivity(WiFiShareActivity.class, intent).setup().get();

        String address = activity.ipTextView.getText().toString();
        assertEquals("http://127.0.0.1:12345", address);
        // The drawable's bitmap is read as ARGB ints, binarised and fed to ZXing's QR reader; the
        // decoded text must equal the label exactly, so any scheme or port difference fails here.
        Bitmap code = ((BitmapDrawable) activity.shareCodeView.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(address, new QRCodeReader().decode(binary).getText());

        // The index page must name the script path, and that same path must then be served with
        // content containing loadFiles.
        assertTrue(new String(get(address + "/"), StandardCharsets.UTF_8).contains("/static/jquery-1.7.2.min.js"));
        assertTrue(new String(get(address + "/static/jquery-1.7.2.min.js"), StandardCharsets.UTF_8).contains("function loadFiles"));
        // The listing is a JSON array of objects with name and path. The loop keeps the path of
        // the entry named take-1.wav; if several match, the last one wins, and if none match,
        // listed stays null and the next assertion fails.
        JSONArray files = new JSONArray(new String(get(address + "/files"), StandardCharsets.UTF_8));
        String listed = null;
        for (int i = 0; i < files.length(); i++) {
            if ("take-1.wav".equals(files.getJSONObject(i).getString("name"))) {
                listed = files.getJSONObject(i).getString("path");
            }
        }
        // The listed path is the file's absolute path, not a bare name.
        assertEquals(recording.getAbsolutePath(), listed);
        // The page links each file as "/files/" + its listed path.
        assertArrayEquals(Files.readAllBytes(recording.toPath()), get(address + "/files/" + listed));
        // Nothing outside the recordings directory is served.
        HttpURLConnection outside = (HttpURLConnection) new URL(address + "/files//etc/hostname").openConnection();
        assertEquals(404, outside.getResponseCode());
    }

    /**
     * Fails the test unless the status is 200, then returns the whole body as bytes; the stream is
     * closed by try-with-resources.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
