package com.solvino.order;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.rebuild.bean.TypeBean;
import com.solvino.rebuild.video.CONFIG;
import com.solvino.util.VersionUpdateDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test helper for the order, contract, message, report and survey jobs: menu taps, list rows, dialogs. */
class Steps {
    private final AppDriver d;

    Steps(AppDriver d) {
        this.d = d;
    }

    /** Waits until the list shows exactly n rows. */
    void rows(final RecyclerView rv, final int n) throws Exception {
        d.waitFor(n + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
            }
        });
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The content of the latest dialog. */
    static View dialog() {
        Dialog dlg = latest();
        assertNotNull("no dialog", dlg);
        return dlg.getWindow().getDecorView();
    }

    /** The latest dialog of the screens at work: the main screen's update offer may come up late, over any of them. */
    static Dialog latest() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof VersionUpdateDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Clicks the first shown view under root whose text is this. */
    void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            fail("nothing says " + text);
        }
        v.performClick();
        d.idle();
    }

    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Waits for the list to hold an entry named so, then taps it. */
    void pick(final ListView lv, final String name) throws Exception {
        final int[] at = {-1};
        d.waitFor("entry " + name, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                    if (name.equals(((TypeBean) lv.getAdapter().getItem(i)).getName())) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        lv.performItemClick(null, at[0], at[0]);
        d.idle();
    }

    /** Picks the entry named so in the latest single-choice list (the address picker's levels). */
    void choose(final String name) throws Exception {
        final int[] at = {-1};
        d.waitFor("choice " + name, new Callable<Boolean>() {
            public Boolean call() {
                android.app.AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
                if (dlg == null || !dlg.isShowing()) {
                    return false;
                }
                CharSequence[] items = shadowOf(dlg).getItems();
                for (int i = 0; items != null && i < items.length; i++) {
                    if (name.contentEquals(items[i])) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at[0]);
        d.idle();
    }

    /** Picks the entry at this place in the latest single-choice list (the option picker). */
    void chooseAt(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        d.idle();
    }

    /** Taps the picture slot, chooses the album and hands back a picture made here, named so. */
    void picture(int slot, String name) throws Exception {
        d.click(slot);
        album(name);
    }

    /** In the open "选择图片" list: chooses the album and hands back a picture made here, named so. */
    void album(String name) throws Exception {
        choose("从相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(d.current).getNextStartedActivityForResult();
        assertNotNull("no album opened", pick);
        File file = new File(d.app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 160, 60));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(d.current).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        d.waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return !latest().isShowing();  // the screen's upload dialog, where it has one
            }
        });
    }

    /**
     * After a tap that opens VideoLibActivity: opens it, lets the system recorder write a clip into the file it
     * names and answer OK, and hands VideoLibActivity's answer back to the screen that asked.
     */
    void video() throws Exception {
        // FileProvider keeps the roots it read at its first use for the whole run, while each test has its own
        // storage folders: let it read them anew, as a fresh process would.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity asker = d.current;
        ShadowActivity.IntentForResult ask = shadowOf(asker).getNextStartedActivityForResult();
        assertNotNull("no recorder screen opened", ask);
        Activity lib = d.follow();
        ShadowActivity.IntentForResult capture = shadowOf(lib).getNextStartedActivityForResult();
        assertNotNull("no system recorder started", capture);
        FileOutputStream out = new FileOutputStream(new File(ask.intent.getStringExtra(CONFIG.VIDEO_PATH),
                ask.intent.getStringExtra(CONFIG.VIDEO_NAME)));
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
        out.close();
        shadowOf(lib).receiveResult(capture.intent, Activity.RESULT_OK, null);
        d.idle();
        shadowOf(asker).receiveResult(ask.intent, shadowOf(lib).getResultCode(), shadowOf(lib).getResultIntent());
        d.current = asker;
        d.idle();
    }

    /** Logs in as another seeded user from the login screen, as after a logout. */
    Activity relogin(String user, String pass) throws Exception {
        while (shadowOf(d.current).getNextStartedActivity() != null) {
            // what the screens left started before the logout is not followed
        }
        d.open(new Intent(d.app, LoginActivity.class));
        d.type(R.id.edit_username, user);
        d.type(R.id.edit_pwd, pass);
        d.click(R.id.btn_login);
        return d.follow();
    }

    /** The list of the shown tab of the planting-orders screen (each tab has its own rv_info). */
    RecyclerView tabList(Class<?> tab) {
        return inTab(tab, R.id.rv_info);
    }

    /** The view with this id inside the tab fragment of this class (ids repeat across tabs). */
    <V extends View> V inTab(Class<?> tab, int id) {
        for (Fragment f : ((FragmentActivity) d.current).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** Returns to a screen left open below the one that closed: it pauses and resumes, as on the device. */
    void back(Activity to) {
        d.current = to;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(to);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
        d.idle();
    }

    void waitText(final View root, final int id, final String text) throws Exception {
        d.waitFor("text " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(Steps.text(root, id));
            }
        });
    }
}
