/*
 * Collects one questionnaire answer: up to six chosen option slots, a free-text answer and the id
 * of the question it belongs to. The fields have setters but no getters, so inside the class only
 * toString reads them back.
 */
package com.solvino.rebuild.bean;

/**
 * 问卷答案(提交时转为 json)
 */
public class AnswerBean {

    /**
     * One field per option slot, numbered 1 to 6; a slot that is never set stays null.
     */
    private String selectanswer1;
    private String selectanswer2;
    private String selectanswer3;
    private String selectanswer4;
    private String selectanswer5;
    private String selectanswer6;
    /**
     * Text typed by the user, kept apart from the numbered option slots.
     */
    private String inputanswer;
    private String questionid;

    public void setSelectanswer1(String selectanswer1) {
        this.selectanswer1 = selectanswer1;
    }

    public void setSelectanswer2(String selectanswer2) {
        this.selectanswer2 = selectanswer2;
    }

    public void setSelectanswer3(String selectanswer3) {
        this.selectanswer3 = selectanswer3;
    }

    public void setSelectanswer4(String selectanswer4) {
        this.selectanswer4 = selectanswer4;
    }

    public void setSelectanswer5(String selectanswer5) {
        this.selectanswer5 = selectanswer5;
    }

    public void setSelectanswer6(String selectanswer6) {
        this.selectanswer6 = selectanswer6;
    }

    public void setInputanswer(String inputanswer) {
        this.inputanswer = inputanswer;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    @Override
    public String toString() {
        // Builds a readable dump of the fields; string concatenation turns a null field into the
        // word null, so an unset slot shows as selectanswer1='null'.
        return "AnswerBean{" +
                "selectanswer1='" + selectanswer1 + '\'' +
                ", selectanswer2='" + selectanswer2 + '\'' +
                ", selectanswer3='" + selectanswer3 + '\'' +
                ", selectanswer4='" + selectanswer4 + '\'' +
                ", selectanswer5='" + selectanswer5 + '\'' +
                ", inputanswer='" + inputanswer + '\'' +
                ", questionid='" + questionid + '\'' +
                '}';
    }
}
