/*
 * Runs the app inside Robolectric as a command-line program. main starts two loopback servers,
 * points the soundservice and promptservice base url properties at them, runs this class's one
 * test through JUnitCore and exits with 0 or 1. The test resolves a start intent and builds that
 * activity, and after each step it settles: it advances the main looper and, if the app started
 * one of its own activities, builds that one and makes it current. Taps by resource id name
 * follow, then the activity window and any shown dialogs are drawn to a PNG and their visible
 * texts are printed.
 */
package com.garlerix.sound.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user starts it, under Robolectric (the host here): the Application from the
 * manifest, then the launcher activity (or the intent given), with the main looper run. Optional
 * view ids are tapped in order; each activity the app starts is started in turn. At the end it
 * writes a PNG of the visible window and prints the visible texts. Run by scripts/run-app.sh;
 * options come as system properties (see that script).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppMain {

    public static void main(String[] args) throws Exception {
        // the servers the code names can't be had: their stand-ins run on loopback
        example.soundservice.StandInServer server = example.soundservice.StandInServer.start();
        example.promptservice.LinkExtractionServer links = example.promptservice.LinkExtractionServer.start();
        System.setProperty("soundservice.base_url", server.baseUrl());
        System.setProperty("promptservice.base_url", links.baseUrl());
        // JUnitCore hands the class to its Robolectric runner, so the Application and looper exist
        // only inside run(), and the servers must be up before this call.
        Result result = JUnitCore.runClasses(AppMain.class);
        server.stop();
        links.stop();
        result.getFailures().forEach(f -> {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        });
        // The exit code reports the result to the calling script: 0 when every test passed, 1
        // otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Application app;
    /**
     * The activity most recently built by start(); find, visibleRoots and the final screenshot all
     * work on it.
     */
    private Activity current;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("[app] application: " + app.getClass().getName());
        start(startIntent());
        // app.tap is a comma-separated list of id names. Blank entries are skipped, and names with
        // no shown view are reported and passed over, so later taps still run.
        String taps = System.getProperty("app.tap", "");
        for (String id : taps.split(",")) {
            if (id.isBlank()) {
                continue;
            }
            View v = find(id.trim());
            if (v == null) {
                System.out.println("[app] tap " + id + ": no such visible view");
                continue;
            }
            System.out.println("[app] tap " + id);
            // settle() after each tap may replace current when the tap starts an activity of this
            // app.
            v.performClick();
            settle();
        }
        List<View> roots = visibleRoots();
        File png = new File(System.getProperty("app.png", "target/app-screen.png"));
        writePng(roots, png);
        System.out.println("[app] screen: " + current.getClass().getName() + " -> " + png.getAbsolutePath());
        for (View root : roots) {
            printTexts(root);
        }
    }

    /** The launcher intent from the manifest, or the one given by the app.* properties. */
    private Intent startIntent() {
        Intent intent = new Intent();
        String activity = System.getProperty("app.activity", "");
        String action = System.getProperty("app.action", "");
        // app.activity is a class name taken within this application's package.
        if (!activity.isEmpty()) {
            intent.setComponent(new ComponentName(app, activity));
        }
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        String data = System.getProperty("app.data", "");
        String type = System.getProperty("app.type", "");
        Uri uri = data.isEmpty() ? null : Uri.parse(data);
        // A file uri given with ACTION_SEND goes into EXTRA_STREAM rather than the data, and uri
        // is cleared so the data and type branches below skip it.
        if (uri != null && "file".equals(uri.getScheme()) && Intent.ACTION_SEND.equals(action)) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            uri = null;
        }
        // Both values go through setDataAndType because setData and setType each clear the other.
        if (uri != null && !type.isEmpty()) {
            intent.setDataAndType(uri, type);
        } else if (uri != null) {
            intent.setData(uri);
        } else if (!type.isEmpty()) {
            intent.setType(type);
        }
        // app.extras holds comma-separated key=value pairs, so values cannot contain commas.
        // Entries without '=' or starting with it are dropped. For example,
        // "count=3,on=true,name=x" puts the int 3, the boolean true and the string x.
        for (String kv : System.getProperty("app.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                String key = kv.substring(0, eq).trim();
                String value = kv.substring(eq + 1).trim();
                if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        // With neither activity nor action given, the intent becomes a launcher query limited to
        // this package.
        if (activity.isEmpty() && action.isEmpty()) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        }
        // With no explicit component, the first activity the package manager resolves is used; if
        // none matches, IllegalStateException is thrown.
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no activity in the manifest takes " + intent);
            }
            intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        }
        return intent;
    }

    /** Starts an activity, runs the looper, then follows every activity it starts in turn. */
    private void start(Intent intent) throws ClassNotFoundException {
        // The component's class is loaded and must extend Activity, or asSubclass throws
        // ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[app] start " + cls.getName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        // setup() takes the activity through create, start, resume and visible before the looper
        // is run.
        current = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
    }

    private void settle() throws ClassNotFoundException {
        // app.idle.seconds defaults to 4; idleFor moves the looper clock forward by that much,
        // running delayed tasks that fall due in that span.
        long seconds = Long.getLong("app.idle.seconds", 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Started activities are taken from the application's queue in order. Intents without a
        // component or for another package are only printed.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                // The first activity of this app is built, and the settle() inside start() reads
                // the rest of the queue, so a chain of redirects is followed until a step starts
                // nothing.
                start(next);
                return;
            }
            System.out.println("[app] (outside the app) " + next);
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    /** The current activity's window, with a dialog of it on top when one shows. */
    private List<View> visibleRoots() {
        // The activity's decor view always comes first; shown dialogs follow in ShadowDialog's
        // order, each window added once.
        List<View> roots = new ArrayList<>();
        roots.add(current.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && !roots.contains(d.getWindow().getDecorView())) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // getIdentifier returns 0 for an unknown name, which is treated like a view that is not
        // found.
        if (id == 0) {
            return null;
        }
        List<View> roots = visibleRoots();
        // Roots are searched from last to first, so a shown dialog's view wins over one with the
        // same id in the activity beneath; views that are not shown are skipped.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /**
     * The bitmap takes the decor view's size, at least 1 by 1 px because createBitmap rejects
     * zero. The canvas is filled white, then the activity is drawn, then each dialog gets a 0x66
     * black scrim and is drawn centred on the base, so a 300 px wide dialog over 720 px starts at
     * x = 210.
     */
    private static void writePng(List<View> roots, File png) throws Exception {
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        base.draw(canvas);
        for (View top : roots.subList(1, roots.size())) {
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((base.getWidth() - top.getWidth()) / 2f, (base.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        // getAbsoluteFile gives a bare name such as app.png a parent folder, which is created
        // before writing.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the view tree depth first and skips whole subtrees that are not shown. Non-blank texts
     * are printed trimmed, with newlines replaced by spaces.
     */
    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("[text] " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}
