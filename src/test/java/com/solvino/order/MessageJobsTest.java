/*
 * Robolectric tests drive two flows through a new AppDriver and a Steps helper bound to it:
 * chatting between two seeded accounts, and filing reports from several kinds of detail screens.
 * Each flow logs in, taps through tabs and lists, waits for rows or dialogs, and then checks both
 * the screens and the rows in the driver's store, namely messages and accuses. After a relogin as
 * the other party, the chat test checks the same conversation from that side. Private helpers
 * submit a report form through its two dialogs, wait for text, filter stored reports by reporter,
 * and open a list row by its text.
 */
package com.solvino.order;

import static com.solvino.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.webkit.WebView;
import android.widget.EditText;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.rebuild.fragment.order.ConsignFragment;
import com.solvino.rebuild.fragment.supply.AllFragment;
import com.solvino.rebuild.fragment.order.MessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Jobs 42 and 43: the messages tab and the chat; reports. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private AppDriver d;
    /**
     * Steps wraps the same driver, so it is built after the driver in setUp.
     */
    private Steps s;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        s = new Steps(d);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Job 42: conversations with unread counts, notices, search by name; text, picture and video on both sides. */
    @Test
    public void chatsWithAnotherUser() throws Exception {
        d.login("farmer01", "farmer123");
        d.click(R.id.ll_message);
        RecyclerView rv = s.tabList(MessageFragment.class);
        s.rows(rv, 2);
        assertEquals("金穗米业有限公司", Steps.text(row(rv, 0), R.id.tv_name));
        assertEquals("您有多少吨？可以上门拉。", Steps.text(row(rv, 0), R.id.tv_content));
        // The first conversation carries one unread message; the second has none, so its badge
        // container is hidden.
        assertEquals("1", Steps.text(row(rv, 0), R.id.tv_number));
        assertEquals("王农户", Steps.text(row(rv, 1), R.id.tv_name));
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.ll_number).getVisibility());

        d.click(R.id.tv_system_message);
        s.rows(rv, 2);
        assertEquals("平台将于6月10日凌晨2点至4点进行系统维护，期间暂停服务。", Steps.text(row(rv, 0), R.id.tv_title));

        d.click(R.id.tv_leave_message);
        s.rows(rv, 2);
        s.inTab(MessageFragment.class, R.id.ll_search).performClick();
        // A search with no name is refused with a toast; entering a name then filters the list to
        // the one matching conversation.
        View search = Steps.dialog();
        ((Button) search.findViewById(R.id.btn_search)).performClick();
        d.waitForToast("请输入查询名称！");
        ((EditText) search.findViewById(R.id.et_name)).setText("王");
        search.findViewById(R.id.btn_search).performClick();
        s.rows(rv, 1);
        assertEquals("王农户", Steps.text(row(rv, 0), R.id.tv_name));

        // Selecting this tab again brings back both conversations before the first one is opened.
        d.click(R.id.tv_leave_message);
        s.rows(rv, 2);
        row(rv, 0).performClick();
        Activity farmerChat = d.follow();
        assertEquals("金穗米业有限公司", d.text(R.id.tv_title));
        RecyclerView chat = d.view(R.id.rv_message);
        s.rows(chat, 3);
        assertEquals("你好，贵公司还收购稻谷吗？", Steps.text(row(chat, 0), R.id.tv_right_message));
        assertEquals("您有多少吨？可以上门拉。", Steps.text(row(chat, 2), R.id.tv_left_message));
        d.type(R.id.et_message, "稻麦2+1轮作，水分14.5%以下");
        d.click(R.id.tv_send);
        s.rows(chat, 4);
        d.click(R.id.iv_show);
        d.click(R.id.ll_album);
        s.album("paddy.png");
        s.rows(chat, 5);
        d.click(R.id.ll_photo);
        s.video();
        s.rows(chat, 6);
        assertEquals("稻麦2+1轮作，水分14.5%以下", Steps.text(row(chat, 3), R.id.tv_right_message));
        assertEquals(View.VISIBLE, row(chat, 4).findViewById(R.id.iv_picture_2).getVisibility());
        assertEquals(View.VISIBLE, row(chat, 5).findViewById(R.id.videoplayer_2).getVisibility());
        // These are the messages from user 1 to user 3. Four are expected: one seeded, then the
        // text, the picture and the video sent above, in that order.
        List<Map<String, Object>> sent = d.server.store.where("messages",
                m -> "1".equals(String.valueOf(m.get("userid"))) && "3".equals(String.valueOf(m.get("userid1"))));
        assertEquals(4, sent.size());
        // recordtitle holds the text URL-encoded and then Base64-encoded, so it is decoded in the
        // reverse order before comparing.
        assertEquals("稻麦2+1轮作，水分14.5%以下", java.net.URLDecoder.decode(       // URL-encoded text in Base64
                new String(Base64.decode(String.valueOf(sent.get(1).get("recordtitle")), Base64.DEFAULT)), "UTF-8"));
        assertTrue(String.valueOf(sent.get(2).get("gx_picturename1")).endsWith(".png"));
        assertTrue(String.valueOf(sent.get(3).get("videoname")).endsWith(".mp4"));
        // Opening the chat leaves message 5 with isread set to 1.
        assertEquals("1", String.valueOf(d.server.store.byId("messages", 5).get("isread")));

        s.relogin("firm01", "firm1234");
        d.click(R.id.ll_message);
        rv = s.tabList(MessageFragment.class);
        s.rows(rv, 1);
        assertEquals("张大户", Steps.text(row(rv, 0), R.id.tv_name));
        // The firm sees three unread messages, which are the three sent by the farmer above.
        assertEquals("3", Steps.text(row(rv, 0), R.id.tv_number));
        row(rv, 0).performClick();
        d.follow();
        chat = d.view(R.id.rv_message);
        s.rows(chat, 6);
        // Seen from this side the same rows are mirrored: the firm's own messages are on the
        // right, the farmer's on the left, and the picture and video use the _1 views.
        assertEquals("收的，三等稻谷一元三角一斤。", Steps.text(row(chat, 1), R.id.tv_right_message));
        assertEquals("稻麦2+1轮作，水分14.5%以下", Steps.text(row(chat, 3), R.id.tv_left_message));
        assertEquals(View.VISIBLE, row(chat, 4).findViewById(R.id.iv_picture_1).getVisibility());
        assertEquals(View.VISIBLE, row(chat, 5).findViewById(R.id.videoplayer_1).getVisibility());

        // The fifth message from user 1 must carry neither the earlier video nor a picture, so
        // both fields are expected to be empty.
        d.current = farmerChat;                         // the farmer's chat again: a text after the video goes alone
        d.type(R.id.et_message, "明天上午来装车");
        d.click(R.id.tv_send);
        d.waitFor("the text", () -> d.server.store.where("messages", m -> "1".equals(String.valueOf(m.get("userid")))).size() == 5);
        Map<String, Object> text = d.server.store.where("messages", m -> "1".equals(String.valueOf(m.get("userid")))).get(4);
        assertEquals("", text.get("videoname"));
        assertEquals("", text.get("gx_picturename1"));
    }

    /** Job 43: reports from an order, a contract, a message, a post, a firm and a drying service; the fourth of a day refused. */
    @Test
    public void reportsFromEachKindOfScreen() throws Exception {
        Activity main = d.login("farmer01", "farmer123");
        d.menu("订单种植");
        Activity list = d.current;
        RecyclerView rv = d.view(R.id.rv_info);
        s.rows(rv, 2);
        row(rv, 1).performClick();                    // 订单收购优质粳稻 of 金穗米业
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_name, "订单收购优质粳稻");
        d.click(R.id.tv_report);
        Activity report = d.follow();
        assertEquals("金穗米业有限公司", d.text(R.id.tv_name_2));
        d.click(R.id.tv_into);
        d.follow();
        assertEquals("http://www.12377.cn/", shadowOf((WebView) d.view(R.id.wv_agreement)).getLastLoadedUrl());
        d.current = report;
        d.click(R.id.btn_submit);
        d.waitForToast("请输入举报内容！");
        d.type(R.id.et_content, "订单价格与实际收购不符");
        s.picture(R.id.iv_image_2, "proof.png");
        final long shown = System.currentTimeMillis();  // the screen shows no end of the upload: give it a second
        d.waitFor("the upload", () -> System.currentTimeMillis() - shown > 1000);
        submit();
        // The first report by user 1 targets the ORDERS table against user 3, with its picture in
        // slot 2, matching iv_image_2.
        Map<String, Object> order = reports("1").get(0);
        assertEquals("ORDERS", order.get("accusetable"));
        assertEquals("3", String.valueOf(order.get("userid1")));
        assertTrue(String.valueOf(order.get("gx_picturename2")).endsWith(".png"));

        s.back(list);
        d.click(R.id.ll_consign);
        rv = s.tabList(ConsignFragment.class);
        s.rows(rv, 1);
        row(rv, 0).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_1, "委托跟踪");
        d.click(R.id.tv_1);
        d.follow();
        d.click(R.id.ll_report);
        d.follow();
        assertEquals("金穗米业有限公司", d.text(R.id.tv_name_2));   // the other side of the contract
        d.type(R.id.et_content, "跟踪记录内容不实");
        submit();

        d.current = main;
        d.click(R.id.ll_message);
        rv = s.tabList(MessageFragment.class);
        s.rows(rv, 2);
        row(rv, 1).performClick();                    // 王农户
        d.follow();
        d.click(R.id.ll_report);
        d.follow();
        assertEquals("王农户", d.text(R.id.tv_name_2));
        d.type(R.id.et_content, "留言骚扰");
        submit();

        d.current = main;
        d.click(R.id.ll_home);
        d.menu("产销衔接");
        openRow(s.tabList(AllFragment.class), R.id.tv_title, "长粒香大米原粮出售");
        shown("长粒香大米原粮出售");
        d.click(R.id.tv_report);
        d.follow();
        d.type(R.id.et_content, "虚假收购信息");
        d.click(R.id.btn_submit);
        // This fourth report of the day is refused, so user 1 still has three stored reports.
        d.waitForToast("您已经举报3次了,今日不能再举报了！");
        List<Map<String, Object>> mine = reports("1");
        assertEquals(3, mine.size());
        // Stored reports follow the order of submission: order, contract, then message, the last
        // one aimed at user 9.
        assertEquals("CONTACTRECORD", mine.get(1).get("accusetable"));
        assertEquals("3", String.valueOf(mine.get(1).get("userid1")));
        assertEquals("MESSAGES", mine.get(2).get("accusetable"));
        assertEquals("9", String.valueOf(mine.get(2).get("userid1")));

        // The second account's reports are looked up below under user id 9; its own limit allows
        // the three reports that follow.
        main = s.relogin("nonghu01", "nonghu123");
        d.menu("产销衔接");
        openRow(s.tabList(AllFragment.class), R.id.tv_title, "长粒香大米原粮出售");
        shown("长粒香大米原粮出售");
        d.click(R.id.tv_report);
        d.follow();
        d.type(R.id.et_content, "虚假收购信息");
        submit();

        d.current = main;
        d.click(R.id.ll_yellow_page);
        openRow(d.view(R.id.rv_company), R.id.tv_name, "金穗米业有限公司");
        shown("金穗米业有限公司");
        d.click(R.id.tv_edit);
        d.follow();
        d.type(R.id.et_content, "企业资质存疑");
        submit();

        d.current = main;
        d.click(R.id.ll_home);
        d.menu("烘干服务");
        openRow(d.view(R.id.rv_service), R.id.tv_name, "粮食烘干 每吨80元");
        shown("丰收农机合作社");
        d.click(R.id.tv_report);
        d.follow();
        d.type(R.id.et_content, "烘干价格与描述不符");
        submit();
        List<Map<String, Object>> theirs = reports("9");
        assertEquals(3, theirs.size());
        // The post, the firm and the drying service are recorded as GX, ENTERPRISEINFO and
        // DRYINGINFO, against users 3, 3 and 4.
        assertEquals("GX", theirs.get(0).get("accusetable"));
        assertEquals("3", String.valueOf(theirs.get(0).get("userid1")));
        assertEquals("ENTERPRISEINFO", theirs.get(1).get("accusetable"));
        assertEquals("3", String.valueOf(theirs.get(1).get("userid1")));
        assertEquals("DRYINGINFO", theirs.get(2).get("accusetable"));
        assertEquals("4", String.valueOf(theirs.get(2).get("userid1")));
    }

    /** Submits the open report form, confirms and closes the acknowledgement. */
    private void submit() throws Exception {
        // The form is kept so that its finishing can be checked after both dialogs have closed.
        final Activity report = d.current;
        d.click(R.id.btn_submit);
        // Each dialog is waited for by its text before its button is clicked, so the clicks never
        // land on an earlier dialog.
        d.waitFor("the confirmation", () -> Steps.find(Steps.dialog(), "确认举报该用户？") != null);
        s.clickText(Steps.dialog(), "是");
        d.waitFor("the acknowledgement", () -> Steps.find(Steps.dialog(), "您的举报已经被提交到后台，管理员会及时处理。请耐心等待！") != null);
        s.clickText(Steps.dialog(), "确定");
        assertTrue(report.isFinishing());
    }

    /** Waits until the current screen shows this text (its details have loaded). */
    private void shown(final String text) throws Exception {
        d.waitFor(text, () -> Steps.find(d.current.getWindow().getDecorView(), text) != null);
    }

    private List<Map<String, Object>> reports(String by) {
        // String.valueOf lets a numeric userid of any boxed type compare with the text id.
        return d.server.store.where("accuses", a -> by.equals(String.valueOf(a.get("userid"))));
    }

    /** Waits for the row showing this text, taps it and opens the screen it starts. */
    private void openRow(final RecyclerView rv, final int id, final String text) throws Exception {
        // A one-element array carries the found index out of the lambda, since a lambda can only
        // capture effectively final locals; it stays -1 until a row matches.
        final int[] at = {-1};
        d.waitFor("a row " + text, () -> {
            // The loop stops at once while there is no adapter, so the wait keeps polling until
            // the list has loaded.
            for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
                if (text.equals(Steps.text(row(rv, i), id))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The row is tapped only after the wait has returned with its index.
        row(rv, at[0]).performClick();
        d.follow();
    }
}
