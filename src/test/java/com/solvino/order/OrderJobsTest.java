package com.solvino.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.solvino.AppDriver;
import com.solvino.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 38 to 41: planting orders, publishing one, taking it under a contract, tracing the contract. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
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

    /** Job 38: all, favourites and mine; favourite and unfavourite; the search filters; the details. */
    @Test
    public void browsesFiltersAndFavouritesPlantingOrders() throws Exception {
        d.login("farmer01", "farmer123");
        s.menu("订单种植");
        final RecyclerView rv = d.view(R.id.rv_info);
        s.rows(rv, 2);
        assertEquals("大豆种植合作", Steps.text(s.row(rv, 0), R.id.tv_name));
        assertEquals("补贴 300元/亩/年", Steps.text(s.row(rv, 0), R.id.tv_price));
        assertEquals("取消收藏", Steps.text(s.row(rv, 0), R.id.tv_attention));
        assertEquals("订单收购优质粳稻", Steps.text(s.row(rv, 1), R.id.tv_name));
        assertEquals("收藏", Steps.text(s.row(rv, 1), R.id.tv_attention));

        s.row(rv, 1).findViewById(R.id.tv_attention).performClick();
        d.waitFor("the favourite", new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 2 && "取消收藏".equals(Steps.text(s.row(rv, 1), R.id.tv_attention));
            }
        });
        assertEquals(2, d.server.store.where("orderfavourites", f -> "1".equals(String.valueOf(f.get("userid")))).size());

        d.click(R.id.tv_collect);
        s.rows(rv, 2);
        s.row(rv, 0).findViewById(R.id.tv_attention).performClick();  // unfavourite 大豆种植合作
        s.rows(rv, 1);
        assertEquals("订单收购优质粳稻", Steps.text(s.row(rv, 0), R.id.tv_name));

        d.click(R.id.tv_mine);
        s.rows(rv, 1);
        assertEquals("稻花香订单（草稿）", Steps.text(s.row(rv, 0), R.id.tv_name));
        assertEquals("草稿", Steps.text(s.row(rv, 0), R.id.tv_status));
        assertEquals(View.GONE, s.row(rv, 0).findViewById(R.id.tv_attention).getVisibility());

        d.click(R.id.tv_all);
        s.rows(rv, 2);
        d.click(R.id.iv_search);
        View search = Steps.dialog();
        search.findViewById(R.id.tv_type).performClick();
        s.pick((ListView) Steps.dialog().findViewById(R.id.lv_1), "加工企业");
        search.findViewById(R.id.tv_species).performClick();
        View grain = Steps.dialog();
        s.pick((ListView) grain.findViewById(R.id.lv_1), "稻谷");
        s.pick((ListView) grain.findViewById(R.id.lv_2), "粳稻");
        grain.findViewById(R.id.tv_ok).performClick();
        search.findViewById(R.id.tv_address).performClick();
        s.choose("江苏省");
        s.choose("南京市");
        s.choose("建邺区");
        assertEquals("江苏省南京市建邺区", Steps.text(search, R.id.tv_address));
        ((android.widget.EditText) search.findViewById(R.id.et_low_price)).setText("1.5");
        ((android.widget.EditText) search.findViewById(R.id.et_high_price)).setText("1.8");
        ((android.widget.EditText) search.findViewById(R.id.et_require)).setText("统一供种");
        search.findViewById(R.id.btn_search).performClick();
        s.rows(rv, 1);
        assertEquals("订单收购优质粳稻", Steps.text(s.row(rv, 0), R.id.tv_name));

        s.row(rv, 0).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_name, "订单收购优质粳稻");
        assertEquals("金穗米业有限公司", d.text(R.id.tv_person_name));
        assertEquals("求购 1.70元/斤", d.text(R.id.tv_price));
        assertEquals("500亩", d.text(R.id.tv_area));
        assertEquals("江苏省南京市建邺区", d.text(R.id.tv_location));
        assertEquals("我的委托", d.text(R.id.tv_status));   // the seeded contract 1 on this order
        assertEquals("1", d.text(R.id.tv_number_2));
    }

    /** Job 39: a draft saved and reopened, the code's check of an empty title, publish with pictures, edit, delete. */
    @Test
    public void publishesEditsAndDeletesAnOrder() throws Exception {
        Activity main = d.login("coop01", "coop1234");
        d.click(R.id.ll_release);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.ll_order).performClick();
        d.follow();
        assertEquals("订单发布", d.text(R.id.tv_title));
        d.type(R.id.et_title, "优质小麦订单");
        d.type(R.id.et_area, "60");
        d.click(R.id.pull_reback_btn);
        s.clickText(Steps.dialog(), "是");
        d.waitForToast("保存成功！");
        final Map<String, Object> draft = d.server.store.where("plantorders",
                o -> "优质小麦订单".equals(o.get("ordertitle"))).get(0);
        assertEquals("0", String.valueOf(draft.get("orderstatus")));

        d.current = main;                               // the release screen has closed
        s.menu("订单种植");
        Activity list = d.current;
        d.click(R.id.iv_add);
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.et_title, "优质小麦订单");
        assertEquals("60", d.text(R.id.et_area));
        d.type(R.id.et_title, "");
        d.click(R.id.btn_release);
        d.waitForToast("请输入标题！");

        d.type(R.id.et_title, "优质小麦订单收购");
        d.click(R.id.tv_type);
        View grain = Steps.dialog();
        s.pick((ListView) grain.findViewById(R.id.lv_1), "小麦");
        s.pick((ListView) grain.findViewById(R.id.lv_2), "冬小麦");
        grain.findViewById(R.id.tv_ok).performClick();
        d.click(R.id.ll_select_2);
        d.type(R.id.et_price_2, "280");
        d.click(R.id.tv_address);
        s.choose("江苏省");
        s.choose("南京市");
        s.choose("浦口区");
        d.click(R.id.tv_end_time);
        s.chooseAt(2);                                  // 一年
        d.type(R.id.et_require, "统一供种，机械收割");
        s.picture(R.id.iv_image_1, "field1.png");
        s.picture(R.id.iv_image_2, "field2.png");
        d.click(R.id.btn_release);
        d.waitForToast("发布成功！");
        assertEquals(1, d.server.store.where("plantorders", o -> String.valueOf(o.get("ordertitle")).startsWith("优质小麦")).size());
        assertEquals("1", String.valueOf(draft.get("orderstatus")));
        assertEquals("280", draft.get("orderprice2"));
        assertEquals("6305", String.valueOf(draft.get("countyid")));
        assertTrue(String.valueOf(draft.get("gx_picturename1")).length() > 0);
        assertTrue(String.valueOf(draft.get("gx_picturename2")).length() > 0);
        assertEquals("", draft.get("gx_picturename3"));

        d.current = list;
        d.click(R.id.tv_mine);
        RecyclerView rv = d.view(R.id.rv_info);
        s.rows(rv, 3);
        s.row(rv, 0).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_name, "优质小麦订单收购");
        assertEquals("补贴 280元/亩/年", d.text(R.id.tv_price));
        d.click(R.id.tv_update_order);
        d.follow();
        assertEquals("订单修改", d.text(R.id.tv_title));
        d.type(R.id.et_price_2, "320");
        d.click(R.id.btn_release);
        d.waitForToast("发布成功！");
        assertEquals("320", draft.get("orderprice2"));
        d.follow();                                     // the details, shown anew
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_price, "补贴 320元/亩/年");

        d.click(R.id.tv_update_order);
        d.follow();
        d.click(R.id.btn_cancel);
        s.clickText(Steps.dialog(), "确定");
        d.waitForToast("取消成功！");
        assertEquals("3", String.valueOf(draft.get("orderstatus")));
    }
}
