package com.solvino;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvino.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper: runs the app in its host as a user would. It starts the backend stand-in on the app's own
 * setting (127.0.0.1:8060), launches the launcher from the manifest, grants what the screens ask for,
 * follows each screen that a screen starts, types, clicks and waits for what the screen shows.
 */
public class AppDriver {
    public final StubServer server;
    public final Application app;
    public Activity current;
    private ShadowActivity.PermissionsRequest handled;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public AppDriver() throws Exception {
        resetStatics();
        server = StubServer.start(8060);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each test is a fresh install, but the JVM's static state outlives a test: the session, the event bus
     * with the previous test's screens on it, the activity lists, FileProvider's roots (which point into the
     * previous test's folders).
     */
    private static void resetStatics() throws Exception {
        com.solvino.rebuild.util.Contants.session = null;
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        setStatic(com.solvino.application.ExitApplication.class, "instance", null);
        ((java.util.List<?>) getStatic(com.solvino.application.MyApplicantion.class, "activityList")).clear();
        ((java.util.Map<?, ?>) getStatic(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public void stop() {
        server.stop();
        CookieHandler.setDefault(null);
        // The test's screens close, so that what their threads still post (a code's count-down, a late
        // answer) lays out no screen while the next test starts.
        for (ActivityController<?> c : opened) {
            try {
                c.destroy();
            } catch (Throwable e) {
                // a screen that can't close cleanly here is left as it is
            }
        }
    }

    /** Starts the launcher that the manifest declares, as a fresh start from the home screen would. */
    public Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", intent);
        return open(intent);
    }

    /** Starts the screen that the intent names, answering its permission requests with a grant. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        opened.add(c);
        current = c.setup().get();
        System.out.println("screen: " + cls.getName());
        grantRequests();
        return current;
    }

    /** Grants each permission the current screen asks for, one request at a time, as the user would. */
    public void grantRequests() {
        for (int i = 0; i < 10; i++) {
            idle();
            ShadowActivity.PermissionsRequest req = shadowOf(current).getLastRequestedPermission();
            if (req == null || req == handled) {
                return;
            }
            handled = req;
            shadowOf(app).grantPermissions(req.requestedPermissions);
            int[] granted = new int[req.requestedPermissions.length];
            for (int j = 0; j < granted.length; j++) {
                granted[j] = PackageManager.PERMISSION_GRANTED;
            }
            current.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
        }
    }

    /** Waits until the current screen starts another one, and opens that. */
    public Activity follow() throws Exception {
        final Activity from = current;
        final Intent[] next = new Intent[1];
        waitFor("a screen after " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                while (next[0] != null && next[0].getComponent() == null) { // the system's permission screen
                    next[0] = shadowOf(from).getNextStartedActivity();
                }
                return next[0] != null;
            }
        });
        return open(next[0]);
    }

    /** Lays the list out tall enough for every row and returns the row at pos. */
    public static View row(android.support.v7.widget.RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        android.support.v7.widget.RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, h);
        return h.itemView;
    }

    /** Runs what is due on the main looper (advancing its clock a little) and lets the worker threads work. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    public void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public <V extends View> V view(int id) {
        V v = current.findViewById(id);
        assertNotNull("no view " + current.getResources().getResourceEntryName(id), v);
        return v;
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the home menu tile with this label, once the home grid holds it, and opens the screen it starts. */
    public Activity menu(final String label) throws Exception {
        final android.widget.GridView grid = view(R.id.home_gridview);
        final int[] at = {-1};
        waitFor("the menu tile " + label, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    if (label.equals(String.valueOf(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("text")))) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        grid.performItemClick(null, at[0], at[0]);
        idle();
        return follow();
    }

    /** From a fresh install: launcher, permissions, first-launch intro, then the login screen. */
    public Activity toLogin() throws Exception {
        launch();
        follow();                       // the first-launch intro
        click(R.id.btn_enter);
        return follow();                // the login screen
    }

    /** Logs in with the password form and lands on the main screen. */
    public Activity login(String username, String password) throws Exception {
        toLogin();
        type(R.id.edit_username, username);
        type(R.id.edit_pwd, password);
        click(R.id.btn_login);
        Activity main = follow();
        awaitUpdateOffer();
        return main;
    }

    /**
     * The main screen checks for a new version in the background. When the stand-in offers one, wait until
     * its dialog is up, so that it doesn't open later over the screen a test is working on.
     */
    public void awaitUpdateOffer() throws Exception {
        int newest = 0;
        for (java.util.Map<String, Object> v : server.store.table("appversions")) {
            newest = Math.max(newest, com.solvino.util.LocalUtil.convertIntVersion(String.valueOf(v.get("version"))));
        }
        if (newest <= com.solvino.util.LocalUtil.convertIntVersion(com.solvino.util.LocalUtil.getLocalVersion(app))
                || !app.getSharedPreferences("version", 0).getBoolean("isAutoCheckVersion", true)) {
            return;
        }
        waitFor("the update offer", new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.solvino.util.VersionUpdateDialog;
            }
        });
    }

    /** What another user's device sends: a form POST to the stand-in, with that user's session if given. */
    public static String post(String path, String form, String sid) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL("http://127.0.0.1:8060/grainplat/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (sid != null) {
                c.setRequestProperty("Cookie", "JSESSIONID=" + sid);
            }
            java.io.OutputStream os = c.getOutputStream();
            os.write(form.getBytes("UTF-8"));
            os.close();
            java.io.InputStream in = c.getInputStream();
            String s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
