/*
 * Covers three actions started from the login screen. A visitor reaches the main screen and meets
 * the register prompt on member actions. The privacy policy opens in a dialog. The share screen
 * shows and sends the download address. The private get helper fetches a URL with plain
 * HttpURLConnection, so each test can confirm that the address the app uses is actually served.
 * Each test gets a new AppDriver and stops it afterwards.
 */
package com.solvino.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.activity.CheckPhoneActivity;
import com.solvino.activity.ShareAppActivity;
import com.solvino.custom.WebviewDialog;
import com.solvino.rebuild.activity.PlantingOrdersActivity;
import com.solvino.rebuildthird.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Jobs 5, 8 and 9, reached from the login screen: visitor mode, the privacy policy, sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenJobsTest {
    /**
     * The prompt text every member-only action is expected to show to a visitor.
     */
    private static final String GO_REGISTER = "您目前的身份是游客，无法继续本操作，注册后可以正常使用";
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Clicks a view and returns the text of the "go register" dialog it shows, closing it by "later". */
    private String goRegisterDialogAfter(int id) {
        // Resets dialog tracking so getLatestDialog returns the dialog from this click and not an
        // earlier one.
        ShadowDialog.reset();
        d.click(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        // Every caller also gets the check that the confirm button reads the register label.
        assertEquals("去注册", ((TextView) dialog.findViewById(R.id.tv_ok)).getText().toString());
        return text;
    }

    /**
     * Asserts status 200, then reads the whole body as UTF-8. The loop ends when read returns -1
     * at the end of the stream.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    // Job 5: a visitor reaches the main screen; release, consign and messages ask to register first.
    @Test
    public void visitorIsAskedToRegisterForMemberActions() throws Exception {
        d.toLogin();
        d.click(R.id.btn_visitor);
        d.follow();
        d.awaitUpdateOffer();
        assertEquals(MainActivity.class, d.current.getClass());
        String level = d.app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userlevel", "");
        // The level must equal both the visitor_level resource and the literal "-1".
        assertEquals(d.app.getString(R.string.visitor_level), level);
        assertEquals("-1", level);                   // the other comparison in the code

        assertEquals(GO_REGISTER, goRegisterDialogAfter(R.id.ll_release));
        // Cancel dismisses the prompt, so the next action starts from the same screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        // Opens the menu entry by its title, which leads to PlantingOrdersActivity.
        d.menu("订单种植");
        assertEquals(PlantingOrdersActivity.class, d.current.getClass());
        assertEquals(GO_REGISTER, goRegisterDialogAfter(R.id.ll_consign));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(GO_REGISTER, goRegisterDialogAfter(R.id.ll_message));
        // Confirming the prompt this time leads to CheckPhoneActivity, where registration starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        d.follow();
        assertEquals(CheckPhoneActivity.class, d.current.getClass());
    }

    // Job 8: the rules link opens the privacy policy that the stand-in serves.
    @Test
    public void privacyPolicyLoadsFromTheStandIn() throws Exception {
        d.toLogin();
        ShadowDialog.reset();
        d.click(R.id.tvRule);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebviewDialog);
        assertTrue(dialog.isShowing());
        WebView web = (WebView) dialog.findViewById(R.id.wv_agreement);
        // Takes the address the WebView was asked to load, then fetches it to show the server
        // serves a page containing the policy title.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8060/grainplat/privacyPolicy.html", url);
        assertTrue(get(url).contains("隐私政策"));
        // The positive button must close the dialog.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(!dialog.isShowing());
    }

    // Job 9: the share screen shows and sends the newest Android download address of the version list.
    @Test
    public void shareCarriesTheDownloadAddress() throws Exception {
        d.toLogin();
        d.click(R.id.tv_share);
        d.follow();
        assertEquals(ShareAppActivity.class, d.current.getClass());
        final String url = "http://127.0.0.1:8060/grainplat/apk/grainplat-1.0.1.apk";
        // The address appears after the version list is fetched, so the text is polled.
        d.waitFor("the address", new Callable<Boolean>() {
            public Boolean call() {
                return url.equals(d.text(R.id.tv_url));
            }
        });
        d.click(R.id.btn_share);
        // Sharing starts a chooser that wraps a plain-text ACTION_SEND carrying the address.
        Intent chooser = shadowOf(d.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        // The shared address must serve a non-empty download.
        assertTrue(get(url).length() > 0);
    }
}
