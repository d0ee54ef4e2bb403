/*
 * Checks the survey screens under Robolectric: answering each question type, the prize shown after
 * submitting, and the chart of answer shares. Each test gets a new AppDriver and Steps helper,
 * logs in as farmer01 and pages through the survey dialog with next. It checks both the dialog
 * texts and the rows written to the answers table in the server's store. The bars helper reads one
 * value per chart column and closes the analysis dialog so the list can be clicked again.
 */
package com.solvino.order;

import static com.solvino.AppDriver.row;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solvino.AppDriver;
import com.solvino.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

/** Job 44: the questionnaire, its analysis and the prize draw. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {
    /**
     * Created anew before each test and stopped after it.
     */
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

    /** Job 44: single, multiple and text answers stored; the draw and the awarded prize; the analysis of stored answers. */
    @Test
    public void answersSurveysAndReadsTheResults() throws Exception {
        d.login("farmer01", "farmer123");
        d.menu("问卷调查");
        RecyclerView rv = d.view(R.id.rv_question);
        // Three surveys are listed: the first still open and the third ended.
        s.rows(rv, 3);
        assertEquals("2024年夏粮售粮意向调查", Steps.text(row(rv, 0), R.id.tv_title));
        assertEquals("立即参加", Steps.text(row(rv, 0), R.id.tv_play));
        assertEquals("已结束", Steps.text(row(rv, 2), R.id.tv_play));

        row(rv, 0).findViewById(R.id.tv_play).performClick();
        d.waitFor("the questions", () -> Steps.find(Steps.dialog(), "您今年计划出售多少小麦？") != null);
        View q = Steps.dialog();
        assertEquals("(1/3)", Steps.text(q, R.id.tv_number));
        // Paging on without a choice is refused with a toast.
        q.findViewById(R.id.tv_next).performClick();
        d.waitForToast("请选择答案！");
        q.findViewById(R.id.rb_b).performClick();                      // 10-50吨
        next(q, "(2/3)");
        q.findViewById(R.id.cb_f).performClick();                      // 国有粮库
        q.findViewById(R.id.cb_h).performClick();                      // 粮食经纪人
        next(q, "(3/3)");
        q.findViewById(R.id.tv_next).performClick();
        d.waitForToast("请填写答案！");
        ((EditText) q.findViewById(R.id.et_input)).setText("希望提高收购价");
        q.findViewById(R.id.tv_next).performClick();
        d.waitFor("the thanks", () -> Steps.find(Steps.dialog(), "提交抽奖") != null);
        View thanks = Steps.dialog();
        s.clickText(thanks, "提交抽奖");
        s.waitText(thanks, R.id.tv_thank, "恭喜您获得10元话费充值，活动结束后\n会直接充值到您注册的电话上。");
        List<Map<String, Object>> mine = d.server.store.where("answers", a -> "1".equals(String.valueOf(a.get("userid"))));
        assertEquals(3, mine.size());
        // A single choice is stored as one flag per option, so choosing the second option gives
        // selectanswer2 = 1.
        assertEquals("1", String.valueOf(mine.get(0).get("selectanswer2")));
        // The two ticked boxes come back as 1 in the first and third slots, with 0 in the second.
        assertEquals("1", String.valueOf(mine.get(1).get("selectanswer1")));
        assertEquals("0", String.valueOf(mine.get(1).get("selectanswer2")));
        assertEquals("1", String.valueOf(mine.get(1).get("selectanswer3")));
        assertEquals("希望提高收购价", mine.get(2).get("inputanswer"));
        s.clickText(thanks, "关闭");

        // Once the thanks dialog closes the list reloads, and the survey shows as taken.
        d.waitFor("the list anew", () -> "已参加".equals(Steps.text(row(rv, 0), R.id.tv_play)));
        row(rv, 0).performClick();
        // This user gave the only answer so far, the second option, so bar 1 holds 100 percent.
        assertEquals(Float.valueOf(100f), bars("您今年计划出售多少小麦？").get(1));

        row(rv, 2).performClick();                                    // the ended survey, answered by three others
        // Three earlier answers, two for the first option and one for the second, give 2/3 = 66.7,
        // 1/3 = 33.3 and 0 for the third; the tolerance absorbs rounding to one decimal.
        List<Float> shares = bars("您对平台总体是否满意？");
        assertEquals(66.7f, shares.get(0), 0.01f);
        assertEquals(33.3f, shares.get(1), 0.01f);
        assertEquals(0f, shares.get(2), 0.01f);

        row(rv, 1).findViewById(R.id.tv_play).performClick();        // prize mode 1, results not open
        d.waitFor("the questions", () -> Steps.find(Steps.dialog(), "您是否需要烘干服务？") != null);
        q = Steps.dialog();
        q.findViewById(R.id.rb_a).performClick();
        next(q, "(2/2)");
        ((EditText) q.findViewById(R.id.et_input)).setText("每吨七十元");
        q.findViewById(R.id.tv_next).performClick();
        d.waitFor("the prize", () -> Steps.find(Steps.dialog(), "感谢您的参与！\n恭喜您获得5元话费充值，活动结束后\n会直接充值到您注册的电话上。") != null);
        s.clickText(Steps.dialog(), "关闭");
        d.waitFor("the list anew", () -> "已参加".equals(Steps.text(row(rv, 1), R.id.tv_play)));
        row(rv, 1).performClick();
        // A survey whose results are not open answers a row click with a toast instead of a chart.
        d.waitForToast("抱歉，发布调查者未设定结果可以查看。");
    }

    /** Job 44's rules: the sixth option of a choice question is stored. */
    @Test
    public void storesTheSixthOption() throws Exception {
        // A sixth option is added to question 6 in the store before login, so the survey shows it
        // and the wait below can find its text.
        d.server.store.byId("questions", 6L).put("option6", "看情况");
        d.login("farmer01", "farmer123");
        d.menu("问卷调查");
        RecyclerView rv = d.view(R.id.rv_question);
        s.rows(rv, 3);
        row(rv, 1).findViewById(R.id.tv_play).performClick();
        d.waitFor("the questions", () -> Steps.find(Steps.dialog(), "看情况") != null);
        View q = Steps.dialog();
        q.findViewById(R.id.rb_6).performClick();
        next(q, "(2/2)");
        ((EditText) q.findViewById(R.id.et_input)).setText("每吨七十元");
        q.findViewById(R.id.tv_next).performClick();
        // The whole answers table is counted, and the two new answers bring it to eight.
        d.waitFor("the answers", () -> d.server.store.table("answers").size() == 8);
        assertEquals("1", String.valueOf(d.server.store.byId("answers", 7L).get("selectanswer6")));   // the drying question's
    }

    /**
     * Clicks next and then waits for the page counter, so the caller acts only once the following
     * question is shown.
     */
    private void next(View q, String page) throws Exception {
        q.findViewById(R.id.tv_next).performClick();
        s.waitText(q, R.id.tv_number, page);
    }

    /** Waits for the analysis of the first question, titled so, and reads its bars (percent). */
    private List<Float> bars(String title) throws Exception {
        d.waitFor("the analysis", () -> Steps.find(Steps.dialog(), title) != null);
        ColumnChartView chart = Steps.dialog().findViewById(R.id.chart);
        List<Float> values = new java.util.ArrayList<>();
        // Each column carries its share as its first value, in option order.
        for (Column c : chart.getColumnChartData().getColumns()) {
            values.add(c.getValues().get(0).getValue());
        }
        // Closes the chart dialog so the caller can click the next row.
        Steps.dialog().findViewById(R.id.iv_close).performClick();
        d.idle();
        return values;
    }
}
