/*
 * Holds the questions of one survey as a list of QuestionDetail records, each a plain string-only
 * data holder filled through setters and read through getters, with no parsing or checks. Each
 * record carries investid and investtitle fields beside one question's own id, title, type, six
 * option slots and six matching answer slots. Unlike the order list bean, neither class here
 * implements Serializable. QuestionDetail is a non-static inner class that needs an enclosing
 * QuestionDetailRet instance to be created.
 */
package com.solvino.rebuild.bean.ret;

import java.util.List;

/**
 * 问卷调查 详情 返回bean
 */

public class QuestionDetailRet {

    /**
     * Null until setRows is called; getRows hands back that same list, not a copy.
     */
    private List<QuestionDetail> rows;

    public List<QuestionDetail> getRows() {
        return rows;
    }

    public void setRows(List<QuestionDetail> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        // Relies on each element's toString, so the option6 and selectanswer6 values never appear
        // in this output.
        return "QuestionDetailRet{" +
                "rows=" + rows +
                '}';
    }

    public class QuestionDetail {
        /**
         * Kept as text like every other field here, so any use as a number needs parsing and a
         * plan for null or non-numeric values.
         */
        private String count;
        private String investid;
        private String investtitle;
        /**
         * Compare as a string, for example "1".equals(getIsanswer()); any other value, including
         * null, is not the answered marker.
         */
        private String isanswer; //是否已填写答案1:已经填写答案
        private String option1;
        private String option2;
        private String option3;
        private String option4;
        private String option5;
        /**
         * Each selectanswerN pairs by index with optionN, from 1 to 6. The class does not tie them
         * together, so code that loops over options must keep the indexes aligned itself.
         */
        private String selectanswer1;
        private String selectanswer2;
        private String selectanswer3;
        private String selectanswer4;
        private String selectanswer5;
        /**
         * A single text slot beside the six select slots; nothing here decides which of them
         * applies, so readers must branch on questtype.
         */
        private String inputanswer;
        private String questionid;
        private String questionindex; //问题名称
        private String questtitle;
        /**
         * Stored as a string code. The class accepts whatever text arrives and does not check it
         * against the five listed types or against which option and answer fields are filled.
         */
        private String questtype; //问题类型1:单选，2：多选，3:文本，4：单项填空5:多项填空
        private String prizemode; //奖励类型1，定时间(只能是1)2，定场次

        /**
         * The sixth option and answer pair sits apart from slots one to five and is left out of
         * toString, so it must be handled separately wherever all six are read or logged.
         */
        private String option6;
        private String selectanswer6;

        public String getOption6() {
            return option6;
        }

        public void setOption6(String option6) {
            this.option6 = option6;
        }

        public String getSelectanswer6() {
            return selectanswer6;
        }

        public void setSelectanswer6(String selectanswer6) {
            this.selectanswer6 = selectanswer6;
        }

        public String getPrizemode() {
            return prizemode;
        }

        public void setPrizemode(String prizemode) {
            this.prizemode = prizemode;
        }

        public String getSelectanswer1() {
            return selectanswer1;
        }

        public void setSelectanswer1(String selectanswer1) {
            this.selectanswer1 = selectanswer1;
        }

        public String getSelectanswer2() {
            return selectanswer2;
        }

        public void setSelectanswer2(String selectanswer2) {
            this.selectanswer2 = selectanswer2;
        }

        public String getSelectanswer3() {
            return selectanswer3;
        }

        public void setSelectanswer3(String selectanswer3) {
            this.selectanswer3 = selectanswer3;
        }

        public String getSelectanswer4() {
            return selectanswer4;
        }

        public void setSelectanswer4(String selectanswer4) {
            this.selectanswer4 = selectanswer4;
        }

        public String getSelectanswer5() {
            return selectanswer5;
        }

        public void setSelectanswer5(String selectanswer5) {
            this.selectanswer5 = selectanswer5;
        }

        public String getInputanswer() {
            return inputanswer;
        }

        public void setInputanswer(String inputanswer) {
            this.inputanswer = inputanswer;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getInvestid() {
            return investid;
        }

        public void setInvestid(String investid) {
            this.investid = investid;
        }

        public String getInvesttitle() {
            return investtitle;
        }

        public void setInvesttitle(String investtitle) {
            this.investtitle = investtitle;
        }

        public String getIsanswer() {
            return isanswer;
        }

        public void setIsanswer(String isanswer) {
            this.isanswer = isanswer;
        }

        public String getOption1() {
            return option1;
        }

        public void setOption1(String option1) {
            this.option1 = option1;
        }

        public String getOption2() {
            return option2;
        }

        public void setOption2(String option2) {
            this.option2 = option2;
        }

        public String getOption3() {
            return option3;
        }

        public void setOption3(String option3) {
            this.option3 = option3;
        }

        public String getOption4() {
            return option4;
        }

        public void setOption4(String option4) {
            this.option4 = option4;
        }

        public String getOption5() {
            return option5;
        }

        public void setOption5(String option5) {
            this.option5 = option5;
        }


        public String getQuestionid() {
            return questionid;
        }

        public void setQuestionid(String questionid) {
            this.questionid = questionid;
        }

        public String getQuestionindex() {
            return questionindex;
        }

        public void setQuestionindex(String questionindex) {
            this.questionindex = questionindex;
        }

        public String getQuesttitle() {
            return questtitle;
        }

        public void setQuesttitle(String questtitle) {
            this.questtitle = questtitle;
        }

        public String getQuesttype() {
            return questtype;
        }

        public void setQuesttype(String questtype) {
            this.questtype = questtype;
        }

        @Override
        public String toString() {
            // Lists every field except option6 and selectanswer6; a null field prints as the text
            // null inside quotes, as in option5='null'.
            return "QuestionDetail{" +
                    "count='" + count + '\'' +
                    ", investid='" + investid + '\'' +
                    ", investtitle='" + investtitle + '\'' +
                    ", isanswer='" + isanswer + '\'' +
                    ", option1='" + option1 + '\'' +
                    ", option2='" + option2 + '\'' +
                    ", option3='" + option3 + '\'' +
                    ", option4='" + option4 + '\'' +
                    ", option5='" + option5 + '\'' +
                    ", selectanswer1='" + selectanswer1 + '\'' +
                    ", selectanswer2='" + selectanswer2 + '\'' +
                    ", selectanswer3='" + selectanswer3 + '\'' +
                    ", selectanswer4='" + selectanswer4 + '\'' +
                    ", selectanswer5='" + selectanswer5 + '\'' +
                    ", inputanswer='" + inputanswer + '\'' +
                    ", questionid='" + questionid + '\'' +
                    ", questionindex='" + questionindex + '\'' +
                    ", questtitle='" + questtitle + '\'' +
                    ", questtype='" + questtype + '\'' +
                    ", prizemode='" + prizemode + '\'' +
                    '}';
        }
    }
}
