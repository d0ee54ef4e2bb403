/*
 * Carries the reply to a feedback request: an error code with its message, and a list of Advice
 * rows, each holding a relative picture path, the question and the reply text.
 */
package com.solvino.rebuild.bean;

import java.util.List;

/**
 * 意见反馈 返回bean
 */
public class AdviceBean {

    private String errorCode;   //1:成功
    private String errorMsg;
    /**
     * Nothing in this class assigns rows, so it stays null unless the reply fills it; callers
     * should check before iterating.
     */
    private List<Advice> rows;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<Advice> getRows() {
        return rows;
    }

    public static class Advice {
        private String gx_picturename1;     //图片(相对路径)
        private String questioncontent;     //反馈内容
        private String answercontent;       //回复内容

        public String getGx_picturename1() {
            return gx_picturename1;
        }

        public String getQuestioncontent() {
            return questioncontent;
        }

        public String getAnswercontent() {
            return answercontent;
        }
    }
}
