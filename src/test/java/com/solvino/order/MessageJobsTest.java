package com.solvino.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvino.AppDriver;
import com.solvino.R;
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
        assertEquals("金穗米业有限公司", Steps.text(s.row(rv, 0), R.id.tv_name));
        assertEquals("您有多少吨？可以上门拉。", Steps.text(s.row(rv, 0), R.id.tv_content));
        assertEquals("1", Steps.text(s.row(rv, 0), R.id.tv_number));
        assertEquals("王农户", Steps.text(s.row(rv, 1), R.id.tv_name));
        assertEquals(View.GONE, s.row(rv, 1).findViewById(R.id.ll_number).getVisibility());

        d.click(R.id.tv_system_message);
        s.rows(rv, 2);
        assertEquals("平台将于6月10日凌晨2点至4点进行系统维护，期间暂停服务。", Steps.text(s.row(rv, 0), R.id.tv_title));

        d.click(R.id.tv_leave_message);
        s.rows(rv, 2);
        s.inTab(MessageFragment.class, R.id.ll_search).performClick();
        View search = Steps.dialog();
        ((Button) search.findViewById(R.id.btn_search)).performClick();
        d.waitForToast("请输入查询名称！");
        ((EditText) search.findViewById(R.id.et_name)).setText("王");
        search.findViewById(R.id.btn_search).performClick();
        s.rows(rv, 1);
        assertEquals("王农户", Steps.text(s.row(rv, 0), R.id.tv_name));

        d.click(R.id.tv_leave_message);
        s.rows(rv, 2);
        s.row(rv, 0).performClick();
        d.follow();
        assertEquals("金穗米业有限公司", d.text(R.id.tv_title));
        RecyclerView chat = d.view(R.id.rv_message);
        s.rows(chat, 3);
        assertEquals("你好，贵公司还收购稻谷吗？", Steps.text(s.row(chat, 0), R.id.tv_right_message));
        assertEquals("您有多少吨？可以上门拉。", Steps.text(s.row(chat, 2), R.id.tv_left_message));
        d.type(R.id.et_message, "大约三十吨，明天上午装车");
        d.click(R.id.tv_send);
        s.rows(chat, 4);
        d.click(R.id.iv_show);
        d.click(R.id.ll_album);
        s.album("paddy.png");
        s.rows(chat, 5);
        d.click(R.id.ll_photo);
        s.video();
        s.rows(chat, 6);
        assertEquals("大约三十吨，明天上午装车", Steps.text(s.row(chat, 3), R.id.tv_right_message));
        assertEquals(View.VISIBLE, s.row(chat, 4).findViewById(R.id.iv_picture_2).getVisibility());
        assertEquals(View.VISIBLE, s.row(chat, 5).findViewById(R.id.videoplayer_2).getVisibility());
        List<Map<String, Object>> sent = d.server.store.where("messages",
                m -> "1".equals(String.valueOf(m.get("userid"))) && "3".equals(String.valueOf(m.get("userid1"))));
        assertEquals(4, sent.size());
        assertEquals("大约三十吨，明天上午装车", new String(Base64.decode(String.valueOf(sent.get(1).get("recordtitle")), Base64.DEFAULT)));
        assertTrue(String.valueOf(sent.get(2).get("gx_picturename1")).endsWith(".png"));
        assertTrue(String.valueOf(sent.get(3).get("videoname")).endsWith(".mp4"));
        assertEquals("1", String.valueOf(d.server.store.byId("messages", 5).get("isread")));

        s.relogin("firm01", "firm1234");
        d.click(R.id.ll_message);
        rv = s.tabList(MessageFragment.class);
        s.rows(rv, 1);
        assertEquals("张大户", Steps.text(s.row(rv, 0), R.id.tv_name));
        assertEquals("3", Steps.text(s.row(rv, 0), R.id.tv_number));
        s.row(rv, 0).performClick();
        d.follow();
        chat = d.view(R.id.rv_message);
        s.rows(chat, 6);
        assertEquals("收的，三等稻谷一元三角一斤。", Steps.text(s.row(chat, 1), R.id.tv_right_message));
        assertEquals("大约三十吨，明天上午装车", Steps.text(s.row(chat, 3), R.id.tv_left_message));
        assertEquals(View.VISIBLE, s.row(chat, 4).findViewById(R.id.iv_picture_1).getVisibility());
        assertEquals(View.VISIBLE, s.row(chat, 5).findViewById(R.id.videoplayer_1).getVisibility());
    }
}
