/*
 * Runs an in-app survey as a chain of dialogs, and separately shows its results as column charts.
 * An invitation dialog leads to showQuestionDialog, which fetches the questions into
 * mQuestionList. The answering dialog then steps through them with the 1-based counter tempNum and
 * writes each answer back into the question record, either as six "1"/"0" selection flags or as an
 * input string. On the last question the records become AnswerBean objects and are sent as JSON; a
 * success reply opens the thank-you and lottery dialog and calls the subclass's refreshData.
 * showAnalysis fetches per-question rows and percentage info and pages through them as bar charts,
 * reusing the same tempNum and allNum counters as the answering dialog.
 */
package com.solvino.rebuild.base;

import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.rebuild.bean.AnswerBean;
import com.solvino.rebuild.bean.QuestionBean;
import com.solvino.rebuild.bean.ret.AnalysisRet;
import com.solvino.rebuild.bean.ret.QuestionDetailRet;
import com.solvino.rebuild.bean.ret.Result;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses supply refreshData, which runs after answers are accepted. context and sessionid are
 * inherited, not declared here, and every request in this class sends that sessionid.
 */
public abstract class QuestionDialogActivity extends BaseActivity {

    /**
     * Assigned when the answering dialog is built. The six single-choice boxes below are
     * CheckBoxes, so their mutual exclusivity comes from their own listeners rather than from this
     * group.
     */
    private RadioGroup rgChoose;
    /**
     * Boxes for single-choice questions (type "0"), mapped in order to options 1 to 6 and to
     * selectanswer1 to selectanswer6; checking one unchecks the other five in code.
     */
    private CheckBox rbChooseA;
    private CheckBox rbChooseB;
    private CheckBox rbChooseC;
    private CheckBox rbChooseD;
    private CheckBox rbChooseE;
    private CheckBox rbChoose6;
    private EditText etInput;
    /**
     * Layout groups for the three question kinds: setValues makes ll1 visible for single choice,
     * ll2 for multi choice and ll3 for fill-in, and hides the other two.
     */
    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout ll3;
    /**
     * Boxes for multi-choice questions (type "1"), mapped in order to options 1 to 6 and to
     * selectanswer1 to selectanswer6; any number may be checked at once.
     */
    private CheckBox cbChooseF;
    private CheckBox cbChooseG;
    private CheckBox cbChooseH;
    private CheckBox cbChooseI;
    private CheckBox cbChooseJ;
    private CheckBox cbChoose6;
    /**
     * 问题容器
     **/
    private List<QuestionDetailRet.QuestionDetail> mQuestionList = new ArrayList<>();
    /**
     * 问题Item
     **/
    private TextView tvQuestion;
    /**
     * Question count for the dialog on screen: the first question's count field when answering,
     * and the number of analysis rows when showing results.
     */
    int allNum;
    /**
     * 1-based position of the question on screen, shared by both dialogs; the matching list index
     * is tempNum - 1.
     */
    int tempNum;
    /**
     * 答案
     **/
    private String[] mAnswerArr;
    /**
     * Request payload built by submitAnswer with one entry per question record; cleared when the
     * answering dialog is closed and again once the thank-you dialog has opened.
     */
    List<AnswerBean> answerBeanList = new ArrayList<AnswerBean>();
    /**
     * 调研ID
     **/
    private String mInvestid = "";

    /**
     * Shows the non-cancelable invitation for one survey; joining starts the question flow for its
     * investid, and declining reports back through updateIssent.
     */
    public void showToQuestionDialog(QuestionBean questionBean) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_to_question, null);
        // setCancelable(false) means the dialog closes only through its two buttons, and each of
        // them dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(inflate)
                .setCancelable(false)
                .show();
        TextView tvJoin = (TextView) inflate.findViewById(R.id.tv_join);
        TextView tvNoJoin = (TextView) inflate.findViewById(R.id.tv_no_join);
        TextView tvContent = (TextView) inflate.findViewById(R.id.tv_content);
        CheckBox cbShow = (CheckBox) inflate.findViewById(R.id.cb_show);
        // No prize, "0" or an empty string shows the plain reminder. Any other value goes through
        // Integer.valueOf, so it has to be an integer string, and only a positive number adds the
        // lottery hint: "5" adds it, while "-1" falls back to the plain text.
        if (questionBean.getInvestprize() == null || "0".equals(questionBean.getInvestprize()) || "".equals(questionBean.getInvestprize())) {
            tvContent.setText("问卷调查提醒消息");
        } else {
            if (Integer.valueOf(questionBean.getInvestprize()) > 0) {
                tvContent.setText("问卷调查提醒消息\n\n参与调查，答完后有抽奖哟");
            } else {
                tvContent.setText("问卷调查提醒消息");
            }
        }

        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the fetch, so nothing is on screen until the
                // question request returns with rows.
                showQuestionDialog(questionBean.getInvestid());
            }
        });

        tvNoJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The checkbox decides what reaches the server: null when it is checked, the
                // survey's investid otherwise. In both cases the reply is only logged.
                if (cbShow.isChecked()) {
                    updateIssent(null);
                } else {
                    updateIssent(questionBean.getInvestid());
                }
            }
        });

    }

    /**
     * Sends the decline state for the current session; investid may be null. Neither the reply nor
     * a failure changes any state here; both are only logged.
     */
    private void updateIssent(String investid) {
        DBManager.updateIssent(sessionid, investid, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                Log.e("---->>>", "onResponse: " + (response.body() != null ? response.body().getMessage() : null));
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                Log.e("---->>>", "onFailure: " + t.toString());
            }
        });
    }

    /**
     * Entry point of the answering flow, reachable from the invitation or directly with a survey
     * id.
     */
    public void showQuestionDialog(String investId) {
        // Stored for showThankDialog, whose lottery request needs the id of the survey just
        // answered.
        mInvestid = investId;
        // Cleared before the request, so records from an earlier run, along with any answers kept
        // in them, are gone before the new rows are appended.
        mQuestionList.clear();
        DBManager.showQuestion(sessionid, "", investId, new Callback<QuestionDetailRet>() {
            @Override
            public void onResponse(Call<QuestionDetailRet> call, Response<QuestionDetailRet> response) {
                Log.e("-------->>>", "onResponse: " + (response.body() != null ? response.body().getRows() : null));
                if (response.body() != null) {
                    if (response.body().getRows() != null) {
                        List<QuestionDetailRet.QuestionDetail> rows = response.body().getRows();
                        // A missing or empty row list opens no dialog and shows no message. Rows
                        // are appended in server order, which becomes the order in which they are
                        // asked.
                        if (rows != null && rows.size() > 0) {
                            for (int i = 0; i < rows.size(); i++) {
                                mQuestionList.add(rows.get(i));
                            }
                            // Runs only once rows exist, because showQuestionDetailDialog reads
                            // the first row's count straight away.
                            showQuestionDetailDialog();
                        }
                    }
                }
            }

            // A network failure is only logged; the user sees nothing.
            @Override
            public void onFailure(Call<QuestionDetailRet> call, Throwable t) {
                Log.e("-------->>>", "onFailure: " + t.toString());

            }
        });
    }

    /**
     * Builds the answering dialog, binds every option box and wires navigation. The boxes and the
     * text field are kept in fields so that setValues, saveAnswer and checkInput can read them
     * between clicks.
     */
    private void showQuestionDetailDialog() {
        mAnswerArr = null;
        // The total comes from the server's count on the first row, not from the list size.
        // Navigation indexes mQuestionList with tempNum - 1, so the count must not exceed the rows
        // received: count "3" with three rows gives positions 1 to 3 and indices 0 to 2.
        allNum = Integer.valueOf(mQuestionList.get(0).getCount());
        mAnswerArr = new String[allNum];
        // Every new dialog starts at the first question, even if an earlier dialog was closed
        // partway through.
        tempNum = 1;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_question, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(inflate)
                .setCancelable(false)
                .show();
        TextView tvNumber = (TextView) inflate.findViewById(R.id.tv_number);
        ImageView ivClose = (ImageView) inflate.findViewById(R.id.iv_close);
        // These fields are reassigned for each new dialog, so they refer to the views of the one
        // opened most recently.
        tvQuestion = (TextView) inflate.findViewById(R.id.tv_question);
        ll1 = (LinearLayout) inflate.findViewById(R.id.ll_1);
        ll2 = (LinearLayout) inflate.findViewById(R.id.ll_2);
        ll3 = (LinearLayout) inflate.findViewById(R.id.ll_3);
        rgChoose = (RadioGroup) inflate.findViewById(R.id.rg_choose);
        rbChooseA = (CheckBox) inflate.findViewById(R.id.rb_a);
        rbChooseB = (CheckBox) inflate.findViewById(R.id.rb_b);
        rbChooseC = (CheckBox) inflate.findViewById(R.id.rb_c);
        rbChooseD = (CheckBox) inflate.findViewById(R.id.rb_d);
        rbChooseE = (CheckBox) inflate.findViewById(R.id.rb_e);
        rbChoose6 = (CheckBox) inflate.findViewById(R.id.rb_6);
        cbChooseF = (CheckBox) inflate.findViewById(R.id.cb_f);
        cbChooseG = (CheckBox) inflate.findViewById(R.id.cb_g);
        cbChooseH = (CheckBox) inflate.findViewById(R.id.cb_h);
        cbChooseI = (CheckBox) inflate.findViewById(R.id.cb_i);
        cbChooseJ = (CheckBox) inflate.findViewById(R.id.cb_j);
        cbChoose6 = (CheckBox) inflate.findViewById(R.id.cb_6);
        etInput = (EditText) inflate.findViewById(R.id.et_input);
        TextView tvLast = (TextView) inflate.findViewById(R.id.tv_last);
        TextView tvNext = (TextView) inflate.findViewById(R.id.tv_next);

        // setValues must come after all the views are looked up, because it writes the first
        // question into them.
        setValues(tempNum);
        // Hidden on the first question; a valid press of the next button shows it again.
        tvLast.setVisibility(View.GONE);

        //关闭
        ivClose.setOnClickListener(new View.OnClickListener() {
            // Closing drops the payload list but keeps the answers stored in mQuestionList; those
            // go only when showQuestionDialog clears the list on the next run.
            @Override
            public void onClick(View v) {
                answerBeanList.clear();
                dialog.dismiss();
            }
        });

        cbChooseF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change to a multi-choice box wipes the current question's text answer, so a
                // choice question carries no input text into the payload.
                mQuestionList.get(tempNum - 1).setInputanswer("");
                // Checking sets the matching flag to "1", but unchecking only restyles the box;
                // the stale "1" is corrected when saveAnswer resets all six flags from the box
                // states on the next press. These listeners also fire when setValues checks or
                // unchecks boxes, and by then tempNum already points at the newly shown question.
                if (isChecked) {
                    setChecked1(cbChooseF);
                    mQuestionList.get(tempNum - 1).setSelectanswer1("1");
                    Log.e("--->>>>>", "onCheckedChanged: " + mQuestionList.get(tempNum - 1).getSelectanswer1());
                } else {
                    setUnChecked1(cbChooseF);
                }

            }
        });
        cbChooseG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(cbChooseG);
                    mQuestionList.get(tempNum - 1).setSelectanswer2("1");
                } else {
                    setUnChecked1(cbChooseG);
                }

            }
        });
        cbChooseH.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(cbChooseH);
                    mQuestionList.get(tempNum - 1).setSelectanswer3("1");
                } else {
                    setUnChecked1(cbChooseH);
                }

            }
        });
        cbChooseI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(cbChooseI);
                    mQuestionList.get(tempNum - 1).setSelectanswer4("1");
                } else {
                    setUnChecked1(cbChooseI);
                }

            }
        });
        cbChooseJ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(cbChooseJ);
                    mQuestionList.get(tempNum - 1).setSelectanswer5("1");
                } else {
                    setUnChecked1(cbChooseJ);
                }

            }
        });
        cbChoose6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(cbChoose6);
                    mQuestionList.get(tempNum - 1).setSelectanswer6("1");
                } else {
                    setUnChecked1(cbChoose6);
                }

            }
        });

        //选择单选框对应答案
        rbChooseA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking a single-choice box restyles it, unchecks the other five, and writes
                // "1" to its own flag and "0" to the rest, so at most one flag is "1". Unchecking
                // the others fires their listeners with false, which only clear the text answer
                // again. Tapping the box that is already checked unchecks it without touching the
                // flags; saveAnswer rewrites them before the next step.
                mQuestionList.get(tempNum - 1).setInputanswer("");
                Log.e("---->>", "onCheckedChanged: " + isChecked);
                if (isChecked) {
                    // Calling setChecked1 on a box that is already checked changes no state, so
                    // its listener does not fire again; the call only applies the selected
                    // background and text color.
                    setChecked1(rbChooseA);
                    setUnChecked1(rbChooseB);
                    setUnChecked1(rbChooseC);
                    setUnChecked1(rbChooseD);
                    setUnChecked1(rbChooseE);
                    setUnChecked1(rbChoose6);
                    mQuestionList.get(tempNum - 1).setSelectanswer1("1");
                    mQuestionList.get(tempNum - 1).setSelectanswer2("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer3("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer4("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer5("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer6("0");
                }
            }
        });
        rbChooseB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(rbChooseB);
                    setUnChecked1(rbChooseA);
                    setUnChecked1(rbChooseC);
                    setUnChecked1(rbChooseD);
                    setUnChecked1(rbChooseE);
                    setUnChecked1(rbChoose6);
                    mQuestionList.get(tempNum - 1).setSelectanswer2("1");
                    mQuestionList.get(tempNum - 1).setSelectanswer1("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer3("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer4("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer5("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer6("0");
                }
            }
        });
        rbChooseC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(rbChooseC);
                    setUnChecked1(rbChooseA);
                    setUnChecked1(rbChooseB);
                    setUnChecked1(rbChooseD);
                    setUnChecked1(rbChooseE);
                    setUnChecked1(rbChoose6);
                    mQuestionList.get(tempNum - 1).setSelectanswer3("1");
                    mQuestionList.get(tempNum - 1).setSelectanswer1("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer2("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer4("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer5("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer6("0");
                }
            }
        });

        rbChooseD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(rbChooseD);
                    setUnChecked1(rbChooseA);
                    setUnChecked1(rbChooseB);
                    setUnChecked1(rbChooseC);
                    setUnChecked1(rbChooseE);
                    setUnChecked1(rbChoose6);
                    mQuestionList.get(tempNum - 1).setSelectanswer4("1");
                    mQuestionList.get(tempNum - 1).setSelectanswer1("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer2("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer3("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer5("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer6("0");
                }
            }
        });

        rbChooseE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(rbChooseE);
                    setUnChecked1(rbChooseA);
                    setUnChecked1(rbChooseB);
                    setUnChecked1(rbChooseC);
                    setUnChecked1(rbChooseD);
                    setUnChecked1(rbChoose6);
                    mQuestionList.get(tempNum - 1).setSelectanswer5("1");
                    mQuestionList.get(tempNum - 1).setSelectanswer1("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer2("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer3("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer4("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer6("0");
                }
            }
        });
        rbChoose6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQuestionList.get(tempNum - 1).setInputanswer("");
                if (isChecked) {
                    setChecked1(rbChoose6);
                    setUnChecked1(rbChooseA);
                    setUnChecked1(rbChooseB);
                    setUnChecked1(rbChooseC);
                    setUnChecked1(rbChooseD);
                    setUnChecked1(rbChooseE);
                    mQuestionList.get(tempNum - 1).setSelectanswer6("1");
                    mQuestionList.get(tempNum - 1).setSelectanswer1("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer2("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer3("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer4("0");
                    mQuestionList.get(tempNum - 1).setSelectanswer5("0");
                }
            }
        });

        // Shows the position, for example "(1/5)" for the first of five questions; each navigation
        // handler rewrites it after changing tempNum.
        tvNumber.setText("(" + tempNum + "/" + allNum + ")");

        tvLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first question the button hides itself and a toast says so, and setValues
                // below just redraws the same question. Otherwise the button steps back and hides
                // itself when it lands on question 1. Going back does not call saveAnswer, so the
                // question being left keeps only what its box listeners have already written.
                if (tempNum == 1) {
                    tvLast.setVisibility(View.GONE);
                    ToastUtil.toast(context, "已经是第一题了");
                } else {
                    if ((tempNum - 1) == 1) {
                        tvLast.setVisibility(View.GONE);
                    } else {
                        tvLast.setVisibility(View.VISIBLE);
                    }
                    tempNum--;
                }
                setValues(tempNum);
                // After a step back there is always a question ahead, so the label returns from
                // the finish text to the next-question text.
                tvNext.setText("下一题");

                tvNumber.setText("(" + tempNum + "/" + allNum + ")");
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveAnswer runs first because checkInput judges fill-in questions by the stored
                // text, not by the field. That is why clearing the field on the next line cannot
                // affect validation.
                saveAnswer(tempNum);
                etInput.setText("");
                //点击下一题先判断是否进行了选择,选择后才可点击
                if (checkInput()) {
                    tvLast.setVisibility(View.VISIBLE);
                    // On the last question, a valid answer closes the dialog and submits.
                    // Otherwise the counter advances, and the label switches to the finish text
                    // when the new position is the last one. With allNum 3, a valid press on
                    // question 2 sets the finish label and moves to 3, and the next valid press
                    // submits.
                    if (tempNum == allNum) {
                        dialog.dismiss();
                        //提交答案
                        submitAnswer();
                    } else {
                        if (tempNum + 1 == allNum) {
                            tvNext.setText("完成");
                        } else {
                            tvNext.setText("下一题");
                        }
                        tempNum++;
                        setValues(tempNum);
                    }
                    // After a submit, tempNum stays at allNum, so the number shown does not
                    // change.
                    tvNumber.setText("(" + tempNum + "/" + allNum + ")");
                }
            }
        });
    }

    /**
     * 验证是否选择了问题答案
     */
    private boolean checkInput() {
        //多选
        if ("1".equals(mQuestionList.get(tempNum - 1).getQuesttype())) {
            // Choice questions are judged by the live box states, here for multi choice (type
            // "1"), which passes when any of its six boxes is checked; an empty selection shows a
            // toast instead.
            if (cbChooseF.isChecked()) {
                return true;
            } else if (cbChooseG.isChecked()) {
                return true;
            } else if (cbChooseH.isChecked()) {
                return true;
            } else if (cbChooseI.isChecked()) {
                return true;
            } else if (cbChooseJ.isChecked()) {
                return true;
            } else if (cbChoose6.isChecked()) {
                return true;
            } else {
                ToastUtil.toast(context, "请选择答案！");
            }
        }
        //填空
        else if ("2".equals(mQuestionList.get(tempNum - 1).getQuesttype())) {
            // A fill-in question passes only when a non-empty text answer has been stored. Because
            // saveAnswer keeps earlier text when the field is empty, a question answered before
            // passes again without retyping.
            if ("".equals(mQuestionList.get(tempNum - 1).getInputanswer()) || mQuestionList.get(tempNum - 1).getInputanswer() == null) {
                ToastUtil.toast(context, "请填写答案！");
            } else {
                return true;
            }
        }
        //单选
        else if ("0".equals(mQuestionList.get(tempNum - 1).getQuesttype())) {
            // Single choice (type "0") passes when any of its six boxes is checked.
            if (rbChooseA.isChecked()) {
                return true;
            } else if (rbChooseB.isChecked()) {
                return true;
            } else if (rbChooseC.isChecked()) {
                return true;
            } else if (rbChooseD.isChecked()) {
                return true;
            } else if (rbChooseE.isChecked()) {
                return true;
            } else if (rbChoose6.isChecked()) {
                return true;
            } else {
                ToastUtil.toast(context, "请选择答案！");
            }
        }
        // A question type other than "0", "1" or "2" always fails, without a toast, so the next
        // button cannot move past that question.
        return false;
    }

    //提交答案并显示感谢引用对话框
    private void submitAnswer() {
        // Rebuilds the payload from every record in mQuestionList; each entry carries the six
        // flags, the text answer and the question id.
        answerBeanList.clear();
        for (int i = 0; i < mQuestionList.size(); i++) {
            AnswerBean answerBean = new AnswerBean();
            answerBean.setSelectanswer1(mQuestionList.get(i).getSelectanswer1());
            answerBean.setSelectanswer2(mQuestionList.get(i).getSelectanswer2());
            answerBean.setSelectanswer3(mQuestionList.get(i).getSelectanswer3());
            answerBean.setSelectanswer4(mQuestionList.get(i).getSelectanswer4());
            answerBean.setSelectanswer5(mQuestionList.get(i).getSelectanswer5());
            answerBean.setSelectanswer6(mQuestionList.get(i).getSelectanswer6());
            answerBean.setInputanswer(mQuestionList.get(i).getInputanswer());
            answerBean.setQuestionid(mQuestionList.get(i).getQuestionid());
            answerBeanList.add(answerBean);
        }

        Log.e("answer-->", "submitAnswer: " + answerBeanList.toString());

        Gson gson = new Gson();
        // Gson turns the list into a JSON array of answer objects, which is sent as one string
        // together with the session id.
        String strJson = gson.toJson(answerBeanList);
        //提交答案接口请求
        DBManager.submitAnswer(sessionid, strJson, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {

                if (response.body() != null) {
                    // A reply message of "2" counts as accepted: the thank-you dialog opens and
                    // then the subclass refreshes its data. Any other message shows a failure
                    // toast, and a null body does nothing. The answering dialog is already closed
                    // at this point, and nothing here reopens it for a retry.
                    if ("2".equals(response.body().getMessage())) {
                        //显示感谢调查对话框
                        showThankDialog();
                        //刷新数据
                        refreshData();
                    } else {
                        ToastUtil.toast(context, "答案提交失败！请稍后重试");
                    }
                }

            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                // A network failure shows the same toast as a rejected reply.
                ToastUtil.toast(context, "答案提交失败！请稍后重试");
            }
        });
    }


    /**
     * 保存答案
     */
    private void saveAnswer(int pos) {

        // 单选
        if ("0".equals(mQuestionList.get(tempNum - 1).getQuesttype())) {
            // Works on the question at tempNum - 1. For each known type, the six flags are first
            // reset to "0" and then set from the live box states, so they mirror exactly what is
            // checked when next is pressed. For example, a multi-choice question with the second
            // and fourth boxes checked stores 0,1,0,1,0,0.
            mQuestionList.get(tempNum - 1).setSelectanswer1("0");
            mQuestionList.get(tempNum - 1).setSelectanswer2("0");
            mQuestionList.get(tempNum - 1).setSelectanswer3("0");
            mQuestionList.get(tempNum - 1).setSelectanswer4("0");
            mQuestionList.get(tempNum - 1).setSelectanswer5("0");
            mQuestionList.get(tempNum - 1).setSelectanswer6("0");
            if (rbChooseA.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer1("1");
            }
            if (rbChooseB.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer2("1");
            }
            if (rbChooseC.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer3("1");
            }
            if (rbChooseD.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer4("1");
            }
            if (rbChooseE.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer5("1");
            }
            if (rbChoose6.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer6("1");
            }

        }
        //多选
        if ("1".equals(mQuestionList.get(tempNum - 1).getQuesttype())) {
            mQuestionList.get(tempNum - 1).setSelectanswer1("0");
            mQuestionList.get(tempNum - 1).setSelectanswer2("0");
            mQuestionList.get(tempNum - 1).setSelectanswer3("0");
            mQuestionList.get(tempNum - 1).setSelectanswer4("0");
            mQuestionList.get(tempNum - 1).setSelectanswer5("0");
            mQuestionList.get(tempNum - 1).setSelectanswer6("0");
            if (cbChooseF.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer1("1");
            }
            if (cbChooseG.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer2("1");
            }
            if (cbChooseH.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer3("1");
            }
            if (cbChooseI.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer4("1");
            }
            if (cbChooseJ.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer5("1");
            }
            if (cbChoose6.isChecked()) {
                mQuestionList.get(tempNum - 1).setSelectanswer6("1");
            }

        }
        //填空
        if ("2".equals(mQuestionList.get(tempNum - 1).getQuesttype())) {
            mQuestionList.get(tempNum - 1).setSelectanswer1("0");
            mQuestionList.get(tempNum - 1).setSelectanswer2("0");
            mQuestionList.get(tempNum - 1).setSelectanswer3("0");
            mQuestionList.get(tempNum - 1).setSelectanswer4("0");
            mQuestionList.get(tempNum - 1).setSelectanswer5("0");
            mQuestionList.get(tempNum - 1).setSelectanswer6("0");
            // A fill-in question stores the typed text only when it is non-empty, so an empty
            // field keeps an earlier answer; all six of its flags are "0".
            String strInput = etInput.getText().toString();
            if (strInput != null && !"".equals(strInput)) {
                mQuestionList.get(tempNum - 1).setInputanswer(strInput);
            }
            // Clearing the field keeps this text from appearing on the next question; setValues
            // puts that question's own stored text back.
            etInput.setText("");
        }

        Log.e(">>>------->>>", "saveAnswer: " + mQuestionList.toString());
    }


    /**
     * Shows the question at 1-based pos. It sets the title, picks the layout for the type, shows
     * only options with non-empty text, and restores earlier answers by checking boxes from the
     * stored flags. An unknown type updates only the title and leaves the previous layout visible.
     */
    private void setValues(int pos) {

        QuestionDetailRet.QuestionDetail questionDetail = mQuestionList.get(pos - 1);

        tvQuestion.setText(questionDetail.getQuesttitle());

        Log.e("QuestionDetail--->>>", "setValues: " + questionDetail.toString());

        //判断问题类型 0:单选 1：多选 2：填空
        if ("0".equals(questionDetail.getQuesttype())) {
            //单选
            ll1.setVisibility(View.VISIBLE);
            // Only the group that matches the type is reset below; the hidden groups keep their
            // last states. This is why checkInput and saveAnswer read only the group for the
            // current type.
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);

            // An option is shown only when its text is non-null and non-empty; a question with
            // four options hides the fifth and sixth boxes.
            if (!"".equals(questionDetail.getOption1()) && questionDetail.getOption1() != null) {
                rbChooseA.setVisibility(View.VISIBLE);
            } else {
                rbChooseA.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption2()) && questionDetail.getOption2() != null) {
                rbChooseB.setVisibility(View.VISIBLE);
            } else {
                rbChooseB.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption3()) && questionDetail.getOption3() != null) {
                rbChooseC.setVisibility(View.VISIBLE);
            } else {
                rbChooseC.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption4()) && questionDetail.getOption4() != null) {
                rbChooseD.setVisibility(View.VISIBLE);
            } else {
                rbChooseD.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption5()) && questionDetail.getOption5() != null) {
                rbChooseE.setVisibility(View.VISIBLE);
            } else {
                rbChooseE.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption6()) && questionDetail.getOption6() != null) {
                rbChoose6.setVisibility(View.VISIBLE);
            } else {
                rbChoose6.setVisibility(View.GONE);
            }

            rbChooseA.setText(questionDetail.getOption1());
            rbChooseB.setText(questionDetail.getOption2());
            rbChooseC.setText(questionDetail.getOption3());
            rbChooseD.setText(questionDetail.getOption4());
            rbChooseE.setText(questionDetail.getOption5());
            rbChoose6.setText(questionDetail.getOption6());

            // Resetting all six boxes clears the previous question's marks. These programmatic
            // changes fire the box listeners against the question now at tempNum - 1, and
            // unchecking there only clears its text answer.
            setUnChecked1(rbChooseA);
            setUnChecked1(rbChooseB);
            setUnChecked1(rbChooseC);
            setUnChecked1(rbChooseD);
            setUnChecked1(rbChooseE);
            setUnChecked1(rbChoose6);
            //点击下一题时判断是否选择过答案
            if ("1".equals(questionDetail.getSelectanswer1())) {
                // The else-if chain restores only the first flag that is "1", matching the single
                // selection the listeners allow. Checking that box fires its listener, which
                // writes the same set of flags again.
                setChecked1(rbChooseA);
            } else if ("1".equals(questionDetail.getSelectanswer2())) {
                setChecked1(rbChooseB);
            } else if ("1".equals(questionDetail.getSelectanswer3())) {
                setChecked1(rbChooseC);
            } else if ("1".equals(questionDetail.getSelectanswer4())) {
                setChecked1(rbChooseD);
            } else if ("1".equals(questionDetail.getSelectanswer5())) {
                setChecked1(rbChooseE);
            } else if ("1".equals(questionDetail.getSelectanswer6())) {
                setChecked1(rbChoose6);
            }

        } else if ("1".equals(questionDetail.getQuesttype())) {
            //多选
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.VISIBLE);
            ll3.setVisibility(View.GONE);

            if (!"".equals(questionDetail.getOption1()) && questionDetail.getOption1() != null) {
                cbChooseF.setVisibility(View.VISIBLE);
            } else {
                cbChooseF.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption2()) && questionDetail.getOption2() != null) {
                cbChooseG.setVisibility(View.VISIBLE);
            } else {
                cbChooseG.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption3()) && questionDetail.getOption3() != null) {
                cbChooseH.setVisibility(View.VISIBLE);
            } else {
                cbChooseH.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption4()) && questionDetail.getOption4() != null) {
                cbChooseI.setVisibility(View.VISIBLE);
            } else {
                cbChooseI.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption5()) && questionDetail.getOption5() != null) {
                cbChooseJ.setVisibility(View.VISIBLE);
            } else {
                cbChooseJ.setVisibility(View.GONE);
            }
            if (!"".equals(questionDetail.getOption6()) && questionDetail.getOption6() != null) {
                cbChoose6.setVisibility(View.VISIBLE);
            } else {
                cbChoose6.setVisibility(View.GONE);
            }

            cbChooseF.setText(questionDetail.getOption1());
            cbChooseG.setText(questionDetail.getOption2());
            cbChooseH.setText(questionDetail.getOption3());
            cbChooseI.setText(questionDetail.getOption4());
            cbChooseJ.setText(questionDetail.getOption5());
            cbChoose6.setText(questionDetail.getOption6());

            setUnChecked1(cbChooseF);
            setUnChecked1(cbChooseG);
            setUnChecked1(cbChooseH);
            setUnChecked1(cbChooseI);
            setUnChecked1(cbChooseJ);
            setUnChecked1(cbChoose6);

            //点击下一题时判断是否选择过答案
            if ("1".equals(questionDetail.getSelectanswer1())) {
                // Multi-choice flags are restored independently, so every stored selection comes
                // back.
                setChecked1(cbChooseF);
            }
            if ("1".equals(questionDetail.getSelectanswer2())) {
                setChecked1(cbChooseG);
            }
            if ("1".equals(questionDetail.getSelectanswer3())) {
                setChecked1(cbChooseH);
            }
            if ("1".equals(questionDetail.getSelectanswer4())) {
                setChecked1(cbChooseI);
            }
            if ("1".equals(questionDetail.getSelectanswer5())) {
                setChecked1(cbChooseJ);
            }
            if ("1".equals(questionDetail.getSelectanswer6())) {
                setChecked1(cbChoose6);
            }
        } else if ("2".equals(questionDetail.getQuesttype())) {
            //填空
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.VISIBLE);
            // A null text answer leaves the field as it is. After next, the field has already been
            // cleared; after last, it may still hold text typed on the question left behind.
            if (questionDetail.getInputanswer() != null) {
                etInput.setText("" + questionDetail.getInputanswer());
            }
        }

    }

    /**
     * Counts presses on the lottery button. It is reset to 1 when the thank-you dialog opens, so
     * the first press runs the draw and any later press closes the dialog.
     */
    int lotteryPresses;

    //开奖
    public void showThankDialog() {
        // Opens the thank-you dialog, then asks the server for the lottery outcome of the survey
        // in mInvestid and configures the dialog from the reply. Until the reply arrives, the
        // finish button just closes the dialog.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_thank, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(inflate)
                .setCancelable(false)
                .show();
        TextView tvThank = (TextView) inflate.findViewById(R.id.tv_thank);
        TextView tvFinish = (TextView) inflate.findViewById(R.id.tv_finish);
        ImageView ivZhuan = (ImageView) inflate.findViewById(R.id.iv_zhuan);
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        lotteryPresses = 1;
        // Only a reply message of "2" changes the dialog; any other message, a null body or a
        // failure leaves the default text and close behaviour.
        DBManager.lottery(sessionid, mInvestid, new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, final Response<Result> response) {
                try {
                    if (response.body() != null) {
                        if ("2".equals(response.body().getMessage())) {
                            // prizemode "0" shows plain thanks, and "1" announces the prize amount
                            // from the reply at once. Any other value turns the button into a draw
                            // button.
                            if ("0".equals(response.body().getPrizemode())) {
                                tvThank.setText("感谢您的参与！");//不抽话费直接关闭
                                tvFinish.setText("关闭");
                                tvFinish.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else if ("1".equals(response.body().getPrizemode())) {
                                tvThank.setText("感谢您的参与！\n恭喜您获得" + response.body().getInvestprize() + "元话费充值，活动结束后\n会直接充值到您注册的电话上。");//不开奖
                                tvFinish.setText("关闭");
                                tvFinish.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                tvThank.setText("感谢您的参与！\n\n\n我们准备了很多电话卡，快来抽奖吧。");//开奖
                                tvFinish.setText("提交抽奖");
                                tvFinish.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The outcome is already in this reply; the draw just
                                        // shows the spinning image for 3000 ms before revealing
                                        // it. A prize of "0" shows the no-win text, and anything
                                        // else shows the amount won. The label changes to close at
                                        // once, and the counter makes the second press dismiss the
                                        // dialog.
                                        if (lotteryPresses == 1) {
                                            Glide.with(context)
                                                    .load(R.mipmap.icon_zhuan)
                                                    .into(ivZhuan);
                                            ivZhuan.setVisibility(View.VISIBLE);
                                            tvThank.setText("正在抽奖中...");
                                            // The Runnable is posted to the looper of the thread
                                            // that created the activity, so after the delay it can
                                            // update these views.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ivZhuan.setVisibility(View.GONE);
                                                    if ("0".equals(response.body().getInvestprize())) {
                                                        tvThank.setText("谢谢参与！\n您的手气不太好，这次没中，下次也许就会抽中了。");
                                                    } else {
                                                        tvThank.setText("恭喜您获得" + response.body().getInvestprize() + "元话费充值，活动结束后\n会直接充值到您注册的电话上。");
                                                    }
                                                }
                                            }, 3000);
                                            tvFinish.setText("关闭");
                                            lotteryPresses++;
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception anywhere in configuring the dialog is printed, and the rest of
                    // the setup is skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                Log.e("---->>>>", "onFailure: " + t.toString());
            }
        });
        // Runs right after the request is queued, not after its reply; the lottery request uses
        // only mInvestid, not the payload.
        answerBeanList.clear();

    }

    /**
     * new Handler() binds to the looper of the thread that constructs the activity, and Android
     * constructs activities on the main thread.
     */
    Handler handler = new Handler();


    /**
     * RadioButton styling: sets the checked state first, which fires the button's listener if the
     * state changes, then applies the background and text color.
     */
    private void setChecked(RadioButton rb) {
        rb.setChecked(true);
        rb.setBackgroundResource(R.drawable.bg_btn_login);
        rb.setTextColor(getResources().getColor(R.color.color_white));
    }

    private void setUnChecked(RadioButton rb) {
        rb.setChecked(false);
        rb.setBackgroundResource(R.drawable.bg_choose);
        rb.setTextColor(getResources().getColor(R.color.text_color));
    }

    /**
     * CheckBox version used by every option box. Setting the state first fires the box's listener
     * when the state actually changes, and only then are the selected background and text color
     * applied.
     */
    private void setChecked1(CheckBox rb) {
        rb.setChecked(true);
        rb.setBackgroundResource(R.drawable.bg_btn_login);
        rb.setTextColor(getResources().getColor(R.color.color_white));
    }

    /**
     * Unselected style: unchecks the box, which fires its listener only if it was checked, then
     * restores the default background and text color.
     */
    private void setUnChecked1(CheckBox rb) {
        rb.setChecked(false);
        rb.setBackgroundResource(R.drawable.bg_choose);
        rb.setTextColor(getResources().getColor(R.color.text_color));
    }

    //刷新数据
    protected abstract void refreshData();

    /**
     * Parallel result lists filled by showAnalysis. Index i in each describes the same question
     * and init reads both at the same index, so the info list needs an entry for every row.
     */
    private List<AnalysisRet.Rows> mQuestionList2 = new ArrayList<>();
    private List<AnalysisRet.Info> mInfoList2 = new ArrayList<>();

    //问卷结果分析
    public void showAnalysis(final String investid) {
        // Fetches per-question results for one survey; both lists are cleared first so a call
        // shows only its own survey.
        mQuestionList2.clear();
        mInfoList2.clear();
        DBManager.analysis(sessionid, investid, new Callback<AnalysisRet>() {
            @Override
            public void onResponse(Call<AnalysisRet> call, Response<AnalysisRet> response) {
                Log.e("---->>>", "onResponse: " + response.body());
                if (response.body() != null) {
                    List<AnalysisRet.Rows> rows = response.body().getRows();
                    // Rows and info are copied independently, each only when present.
                    if (rows != null) {
                        for (int i = 0; i < response.body().getRows().size(); i++) {
                            mQuestionList2.add(response.body().getRows().get(i));
                        }
                    }
                    if (response.body().getInfo() != null) {
                        for (int i = 0; i < response.body().getInfo().size(); i++) {
                            mInfoList2.add(response.body().getInfo().get(i));
                        }
                    }
                    try {
                        // The chart dialog opens only when both lists are non-empty. A null list
                        // makes size() throw, the catch absorbs it, and nothing is shown.
                        if (response.body().getRows().size() > 0 && response.body().getInfo().size() > 0) {
                            showAnalysisDetails(investid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            // A failure is ignored without any message.
            @Override
            public void onFailure(Call<AnalysisRet> call, Throwable t) {

            }
        });
    }

    //显示问卷结果分析
    public void showAnalysisDetails(String investId) {
        // Shows the results dialog with the same counter fields the answering dialog uses, so the
        // two should not be open together. allNum is the row count, and positions are 1-based
        // while init takes a 0-based index: position 2 draws init(1).
        allNum = Integer.valueOf(mQuestionList2.size());
        tempNum = 1;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_question_2, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(inflate)
                .setCancelable(false)
                .show();
        // Kept in fields because init, called from the button handlers, redraws into them.
        mColumnChartView = (ColumnChartView) inflate.findViewById(R.id.chart);
        tvQuestion2 = (TextView) inflate.findViewById(R.id.tv_question);
        tvLast2 = (TextView) inflate.findViewById(R.id.tv_last);
        tvNext2 = (TextView) inflate.findViewById(R.id.tv_next);
        tvNumber2 = (TextView) inflate.findViewById(R.id.tv_number);
        ImageView ivClose = (ImageView) inflate.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvLast2.setVisibility(View.GONE);
        tvLast2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On question 1 the back button only hides itself. Otherwise it steps back,
                // redraws, and hides itself when it lands on question 1. Unlike the answering
                // dialog, nothing is saved or validated in either direction.
                if (tempNum == 1) {
                    tvLast2.setVisibility(View.GONE);
                } else {
                    if ((tempNum - 1) == 1) {
                        tvLast2.setVisibility(View.GONE);
                    } else {
                        tvLast2.setVisibility(View.VISIBLE);
                    }
                    tempNum--;
                    init(tempNum - 1);
                }
                tvNext2.setText("下一题");
                tvNumber2.setText("(" + tempNum + "/" + allNum + ")");
            }
        });

        tvNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLast2.setVisibility(View.VISIBLE);
                // On the last question, next closes the dialog. Otherwise it moves forward and
                // shows the close label when it lands on the last question. With three rows, two
                // presses reach question 3 and a third press closes the dialog.
                if (tempNum == allNum) {
                    dialog.dismiss();
                } else {
                    if (tempNum + 1 == allNum) {
                        tvNext2.setText("关闭");
                    } else {
                        tvNext2.setText("下一题");
                    }
                    tempNum++;
                    init(tempNum - 1);
                }
                tvNumber2.setText("(" + tempNum + "/" + allNum + ")");
            }
        });
        tvNumber2.setText("(" + tempNum + "/" + allNum + ")");
        // The first chart is drawn last, once the views and handlers are ready.
        init(tempNum - 1);
    }

    private TextView tvNext2;
    private TextView tvLast2;
    private TextView tvQuestion2;
    private TextView tvNumber2;
    //柱状图实现
    private void init(int pos) {

        // Draws the bar chart for the 0-based index pos: it collects the option labels and their
        // percentage strings, then makes one bar per label.
        tvQuestion2.setText("" + mQuestionList2.get(pos).getQuesttitle());

        List<String> answers = new ArrayList<>();
        List<String> percents = new ArrayList<>();

        String percent1 = "0";
        String percent2 = "0";
        String percent3 = "0";
        String percent4 = "0";
        String percent5 = "0";
        String percent6 = "0";

        // Types "0" and "1" both chart option percentages; any other type is charted from up to
        // four text answers.
        if ("0".equals(mQuestionList2.get(pos).getQesttype()) || "1".equals(mQuestionList2.get(pos).getQesttype())) {
            if (mQuestionList2.get(pos).getOption1() != null && !"".equals(mQuestionList2.get(pos).getOption1())) {
                answers.add(mQuestionList2.get(pos).getOption1() + "");
            }
            if (mQuestionList2.get(pos).getOption2() != null && !"".equals(mQuestionList2.get(pos).getOption2())) {
                answers.add(mQuestionList2.get(pos).getOption2() + "");
            }
            if (mQuestionList2.get(pos).getOption3() != null && !"".equals(mQuestionList2.get(pos).getOption3())) {
                answers.add(mQuestionList2.get(pos).getOption3() + "");
            }
            if (mQuestionList2.get(pos).getOption4() != null && !"".equals(mQuestionList2.get(pos).getOption4())) {
                answers.add(mQuestionList2.get(pos).getOption4() + "");
            }
            if (mQuestionList2.get(pos).getOption5() != null && !"".equals(mQuestionList2.get(pos).getOption5())) {
                answers.add(mQuestionList2.get(pos).getOption5() + "");
            }
            if (mQuestionList2.get(pos).getOption6() != null && !"".equals(mQuestionList2.get(pos).getOption6())) {
                answers.add(mQuestionList2.get(pos).getOption6() + "");
            }
            // A missing percentage stays "0". For choice questions a percentage is added only for
            // each shown option, so it lines up with that option's label.
            if (mInfoList2.get(pos).getOption1percent() != null) {
                percent1 = mInfoList2.get(pos).getOption1percent();
            }
            if (mInfoList2.get(pos).getOption2percent() != null) {
                percent2 = mInfoList2.get(pos).getOption2percent();
            }
            if (mInfoList2.get(pos).getOption3percent() != null) {
                percent3 = mInfoList2.get(pos).getOption3percent();
            }
            if (mInfoList2.get(pos).getOption4percent() != null) {
                percent4 = mInfoList2.get(pos).getOption4percent();
            }
            if (mInfoList2.get(pos).getOption5percent() != null) {
                percent5 = mInfoList2.get(pos).getOption5percent();
            }
            if (mInfoList2.get(pos).getOption6percent() != null) {
                percent6 = mInfoList2.get(pos).getOption6percent();
            }
            if (mQuestionList2.get(pos).getOption1() != null && !"".equals(mQuestionList2.get(pos).getOption1())) {
                percents.add(percent1);
            }
            if (mQuestionList2.get(pos).getOption2() != null && !"".equals(mQuestionList2.get(pos).getOption2())) {
                percents.add(percent2);
            }
            if (mQuestionList2.get(pos).getOption3() != null && !"".equals(mQuestionList2.get(pos).getOption3())) {
                percents.add(percent3);
            }
            if (mQuestionList2.get(pos).getOption4() != null && !"".equals(mQuestionList2.get(pos).getOption4())) {
                percents.add(percent4);
            }
            if (mQuestionList2.get(pos).getOption5() != null && !"".equals(mQuestionList2.get(pos).getOption5())) {
                percents.add(percent5);
            }
            if (mQuestionList2.get(pos).getOption6() != null && !"".equals(mQuestionList2.get(pos).getOption6())) {
                percents.add(percent6);
            }

        } else {
            //填空
            if (mInfoList2.get(pos).getInputanswer1() != null && !"".equals(mInfoList2.get(pos).getInputanswer1())) {
                // For text answers, labels and percentages are filtered separately: a label is
                // kept when it is non-empty, a percentage when it is non-null. They stay aligned
                // only when the server fills both or neither in each slot.
                answers.add(mInfoList2.get(pos).getInputanswer1() + "");
            }
            if (mInfoList2.get(pos).getInputanswer2() != null && !"".equals(mInfoList2.get(pos).getInputanswer2())) {
                answers.add(mInfoList2.get(pos).getInputanswer2() + "");
            }
            if (mInfoList2.get(pos).getInputanswer3() != null && !"".equals(mInfoList2.get(pos).getInputanswer3())) {
                answers.add(mInfoList2.get(pos).getInputanswer3() + "");
            }
            if (mInfoList2.get(pos).getInputanswer4() != null && !"".equals(mInfoList2.get(pos).getInputanswer4())) {
                answers.add(mInfoList2.get(pos).getInputanswer4() + "");
            }
            if (mInfoList2.get(pos).getInputanswer1percent() != null) {
                percents.add(mInfoList2.get(pos).getInputanswer1percent());
            }
            if (mInfoList2.get(pos).getInputanswer2percent() != null) {
                percents.add(mInfoList2.get(pos).getInputanswer2percent());
            }
            if (mInfoList2.get(pos).getInputanswer3percent() != null) {
                percents.add(mInfoList2.get(pos).getInputanswer3percent());
            }
            if (mInfoList2.get(pos).getInputanswer4percent() != null) {
                percents.add(mInfoList2.get(pos).getInputanswer4percent());
            }
        }

        List<Column> columns = new ArrayList<Column>();//各个柱子中多个子柱子，组成一整根柱子的数据容器
        List<AxisValue> mAxisValues = new ArrayList<AxisValue>();//X轴坐标点的数据
        // The label list decides the number of bars, and each bar takes the percentage at the same
        // index, so percents needs at least as many entries as answers. Each percentage string
        // goes through Float.valueOf, so "37.5" becomes a bar of height 37.5.
        for (int i = 0; i < answers.size(); i++) {
            List<SubcolumnValue> subcolumnValues = new ArrayList<>();//每根柱子中多个子柱子数据的容器
            // One subcolumn per column gives a single plain bar per answer, coloured from the
            // library's palette.
            SubcolumnValue subcolumnValue = new SubcolumnValue(Float.valueOf(percents.get(i)), ChartUtils.pickColor());//参数一选择填写对应柱子的值
            subcolumnValues.add(subcolumnValue);
            Column column = new Column(subcolumnValues);//配置当前柱子的数据
            column.setHasLabels(true);
            // Labels print each bar's value on it, and AxisValue(i) ties answer text i to bar i on
            // the x axis.
            columns.add(column);
            //各个柱子对应的x轴点数的数据
            mAxisValues.add(new AxisValue(i).setLabel(answers.get(i)));
        }

        mColumnChartData = new ColumnChartData(columns);//实例化MColumnChartData

        //配置X轴数据
        Axis axisX = new Axis(mAxisValues);
        //配置Y轴数据，设置Y轴标题参数
        Axis axisY = new Axis().setHasLines(true);//设置是否带有参考线
        // The y axis has grid lines and a percentage title; its upper bound is fixed below.
        axisY.setName("概率（%）");//设置Y轴的标题
        //给X,Y轴设置数据
        mColumnChartData.setAxisXBottom(axisX);//给X轴设置数据
        mColumnChartData.setAxisYLeft(axisY);//给Y轴设置数据

        // The data is set first; then the viewport's top is raised to 103 and applied. Every
        // question therefore shares the same top of 103, and a 100 percent bar still fits with its
        // label.
        mColumnChartView.setColumnChartData(mColumnChartData);
        //Y轴上限略高于100%
        final Viewport v = mColumnChartView.getMaximumViewport();
        v.top = 103f;
        mColumnChartView.setCurrentViewport(v);
    }

    /**
     * Reused by every init call; the chart view is assigned in showAnalysisDetails before the
     * first draw.
     */
    ColumnChartData mColumnChartData;
    ColumnChartView mColumnChartView;
}
