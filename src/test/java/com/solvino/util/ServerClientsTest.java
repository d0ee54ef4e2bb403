/*
 * Runs three of the app's HTTP clients against a StubServer that each test starts on port 8060 and
 * stops afterwards. The tests steer the clients only through the shared preferences and the static
 * Contants.session. The as helper writes the credentials into the "user" preferences before it
 * builds a GetServeInfo, so every login reads what the test has just stored. The checks cover
 * login result codes, a bad port becoming -1 and "timeout", paged list replies, the Retrofit
 * client reusing the session from the login, and an uploaded file read back over plain HTTP.
 */
package com.solvino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.Contants;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.stub.StubServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The app's three clients (GetServeInfo, DBManager, ApiManager) against the backend stand-in, through the app's setting. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientsTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8060);
        context = RuntimeEnvironment.getApplication();
        // The session is static and outlives a single test, so it is reset here; otherwise the
        // first call in retrofitSendsTheSessionOfTheLogin could carry an old session and answer
        // "success" before any login.
        Contants.session = null;
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next setUp start a new one on the same port.
        server.stop();
    }

    private GetServeInfo as(String username, String password) {
        // commit() writes synchronously, unlike apply(), so the GetServeInfo built on the next
        // line already sees these credentials.
        context.getSharedPreferences("user", 0).edit()
                .putString("username", username).putString("password", password).commit();
        return new GetServeInfo(context);
    }

    @Test
    public void loginCodesAndSession() {
        // The codes here are 0 for a wrong password and 3, 4 and 99 for the frozen, banned and
        // pending accounts; only 1, below, is a successful login.
        assertEquals(0, as("farmer01", "wrong").loginFromServer());
        assertEquals(3, as("frozen01", "frozen123").loginFromServer());
        assertEquals(4, as("banned01", "banned123").loginFromServer());
        assertEquals(99, as("pending01", "pending123").loginFromServer());

        // A successful login stores the user level under userlevel and the session in both
        // Contants.session and the sessionid preference.
        assertEquals(1, as("farmer01", "farmer123").loginFromServer());
        SharedPreferences user = context.getSharedPreferences("user", 0);
        assertEquals("7", user.getString("userlevel", ""));
        assertNotNull(Contants.session);
        assertEquals(Contants.session, user.getString("sessionid", ""));
    }

    @Test
    public void serverPrefsOverrideTheSettingAndAnUnreachableServerIsATimeout() {
        // Nothing listens on port 1, so the connection fails; the value set in the "server"
        // preferences takes precedence over the built-in address.
        context.getSharedPreferences("server", 0).edit().putString("port", "1").commit();
        try {
            assertEquals(-1, as("farmer01", "farmer123").loginFromServer());
            assertEquals("timeout", new GetServeInfo(context).getDataFromServer("/grainplat/news_findNewsforSL", null));
        } finally {
            // The finally block clears the bad port even when an assertion fails, so no later code
            // in this process connects to port 1.
            context.getSharedPreferences("server", 0).edit().clear().commit();
        }
    }

    @Test
    public void listRepliesAndTheEmptyPage() {
        GetServeInfo gsi = as("farmer01", "farmer123");
        List<NameValuePair> page1 = new ArrayList<>();
        page1.add(new BasicNameValuePair("page", "1"));
        page1.add(new BasicNameValuePair("Rows", "10"));
        // Page 1 with 10 rows comes back as a reply whose rows array is not empty.
        String rows = gsi.getDataFromServer("/grainplat/news_findNewsforSL", page1);
        assertTrue(rows, rows.contains("\"rows\":[{"));

        List<NameValuePair> pastEnd = new ArrayList<>();
        pastEnd.add(new BasicNameValuePair("page", "99"));
        pastEnd.add(new BasicNameValuePair("Rows", "10"));
        // Page 99 is past the data: getDataFromServer turns the empty page into "noMore", while
        // getDataFromServerTwo returns the reply itself, which carries total 0.
        assertEquals("noMore", gsi.getDataFromServer("/grainplat/news_findNewsforSL", pastEnd));
        assertTrue(gsi.getDataFromServerTwo("/grainplat/news_findNewsforSL", pastEnd).contains("\"total\":0"));
    }

    @Test
    public void retrofitSendsTheSessionOfTheLogin() throws Exception {
        // With no session the call answers "fail"; after the login the same singleton sends that
        // session and the identical call answers "success".
        assertEquals("fail", ApiManager.getInstance().httpService().user_configDaZiTi(1)
                .toBlocking().first().getMessage());
        assertEquals(1, as("farmer01", "farmer123").loginFromServer());
        assertEquals("success", ApiManager.getInstance().httpService().user_configDaZiTi(1)
                .toBlocking().first().getMessage());
    }

    @Test
    public void uploadRoundTrip() throws Exception {
        byte[] data = "a picture".getBytes("UTF-8");
        File file = new File(context.getCacheDir(), "p.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
        final AtomicReference<ResultBean> got = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The callback counts the latch down on both paths, so a failed upload ends the wait loop
        // early and leaves got empty.
        DBManager.uploadImage(part, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                got.set(response.body());
                done.countDown();
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                done.countDown();
            }
        });
        // DBManager hands results to the main looper, as on a device
        long end = System.currentTimeMillis() + 10000;
        // Each round runs the work queued on the main looper and then waits 10 ms, for at most 10
        // seconds; await alone would block forever, because the callback only runs once this
        // thread drains the looper.
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, got.get().getMessage());
        // The reply's file path is relative to BASE_URL, and reading that URL back checks that the
        // 9 bytes of "a picture" arrived; they fit in the 64-byte buffer.
        InputStream in = new URL(Contants.BASE_URL + got.get().getFilePath()).openStream();
        byte[] back = new byte[64];
        int n = in.read(back);
        in.close();
        assertEquals("a picture", new String(back, 0, n, "UTF-8"));
    }
}
