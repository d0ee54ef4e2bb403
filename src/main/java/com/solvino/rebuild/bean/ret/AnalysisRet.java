/*
 * Holds a two-part result as plain mutable state: a list of Rows and a list of Info. Each Rows
 * carries identifiers, a qesttype, a questtitle and up to six option strings; each Info carries a
 * total and figures indexed per option and per inputanswer. Nothing is computed or checked here,
 * and every value is returned exactly as it was set. Every field is a String, including the
 * numeric-looking ones. Rows and Info are non-static inner classes, so an instance can only be
 * made through an enclosing AnalysisRet, as in outer.new Rows().
 */
package com.solvino.rebuild.bean.ret;

import java.util.List;

/**
 * The only constructor is the implicit no-argument one, so both lists start null until a setter or
 * a direct assignment fills them.
 */
public class AnalysisRet {
    /**
     * Both lists are public and also have accessors, so code can assign them directly without
     * going through the setters. A caller that iterates either list must check it for null first.
     */
    public  List<Rows> rows;
    public List<Info>  info;


    /**
     * Returns the stored list itself rather than a copy, so a caller that adds to or removes from
     * it changes what this object and its toString see.
     */
    public List<Rows> getRows() {
        return rows;
    }

    /**
     * Stores the given reference as is. Null is accepted, and a later getRows then returns null.
     */
    public void setRows(List<Rows> rows) {
        this.rows = rows;
    }

    /**
     * Like getRows, hands back the live list reference, so edits through it are shared with this
     * object.
     */
    public List<Info> getInfo() {
        return info;
    }

    /**
     * Accepts any list, including null or an empty list. No check ties the size of info to the
     * size of rows.
     */
    public void setInfo(List<Info> info) {
        this.info = info;
    }

    /**
     * Builds its text from List.toString, which prints [a, b] using each element's own toString.
     * String concatenation prints a null list as the word null.
     */
    @Override
    public String toString() {
        return "AnalysisRet{" +
                "rows=" + rows +
                ", info=" + info +
                '}';
    }

    /**
     * One entry of rows: investid, questionid and questionindex, then qesttype and questtitle,
     * then six option slots option1 to option6. All fields start null.
     */
    public class Rows{
        private String investid;
        private String questionid;
        private String questionindex;
        private String qesttype;
        private String questtitle;
        private String option1;
        private String option2;
        private String option3;
        private String option4;
        private String option5;
        /**
         * option6 is the last slot. The options are separate fields rather than an array, so a
         * seventh would need a new field, an accessor pair and a toString entry.
         */
        private String option6;

        public String getOption6() {
            return option6;
        }

        public void setOption6(String option6) {
            this.option6 = option6;
        }

        public String getInvestid() {
            return investid;
        }

        public void setInvestid(String investid) {
            this.investid = investid;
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

        public String getQesttype() {
            return qesttype;
        }

        public void setQesttype(String qesttype) {
            this.qesttype = qesttype;
        }

        public String getQuesttitle() {
            return questtitle;
        }

        public void setQuesttitle(String questtitle) {
            this.questtitle = questtitle;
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

        /**
         * Prints all eleven fields in declaration order, each in single quotes. A null field
         * prints as 'null' in quotes, so the text alone cannot tell a null from the string null.
         */
        @Override
        public String toString() {
            return "Rows{" +
                    "investid='" + investid + '\'' +
                    ", questionid='" + questionid + '\'' +
                    ", questionindex='" + questionindex + '\'' +
                    ", qesttype='" + qesttype + '\'' +
                    ", questtitle='" + questtitle + '\'' +
                    ", option1='" + option1 + '\'' +
                    ", option2='" + option2 + '\'' +
                    ", option3='" + option3 + '\'' +
                    ", option4='" + option4 + '\'' +
                    ", option5='" + option5 + '\'' +
                    ", option6='" + option6 + '\'' +
                    '}';
        }
    }

    /**
     * One entry of info. It has a total, then optionNnum and optionNpercent for N from 1 to 6,
     * then inputanswerN with inputanswerNnum and inputanswerNpercent for N from 1 to 4. A caller
     * doing arithmetic must parse the text first; for example, Integer.parseInt on a num field
     * throws NumberFormatException for null or non-numeric text.
     */
    public class Info{
        private String total;
        private String option1num;
        private String option2num;
        private String option3num;
        private String option4num;
        private String option5num;
        private String option6num;
        /**
         * The percent fields are stored independently of total and of the num fields. Nothing here
         * derives one from another, so a caller that changes a num must set the matching percent
         * itself.
         */
        private String option1percent;
        private String option2percent;
        private String option3percent;
        private String option4percent;
        private String option5percent;
        private String option6percent;
        /**
         * There are four inputanswer slots against six option slots, so indexes 5 and 6 exist only
         * in the option families.
         */
        private String inputanswer1;
        private String inputanswer2;
        private String inputanswer3;
        private String inputanswer4;
        private String inputanswer1num;
        private String inputanswer2num;
        private String inputanswer3num;
        private String inputanswer4num;
        private String inputanswer1percent;
        private String inputanswer2percent;
        private String inputanswer3percent;
        private String inputanswer4percent;

        public String getOption6num() {
            return option6num;
        }

        public void setOption6num(String option6num) {
            this.option6num = option6num;
        }

        public String getOption6percent() {
            return option6percent;
        }

        public void setOption6percent(String option6percent) {
            this.option6percent = option6percent;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getOption1num() {
            return option1num;
        }

        public void setOption1num(String option1num) {
            this.option1num = option1num;
        }

        public String getOption2num() {
            return option2num;
        }

        public void setOption2num(String option2num) {
            this.option2num = option2num;
        }

        public String getOption3num() {
            return option3num;
        }

        public void setOption3num(String option3num) {
            this.option3num = option3num;
        }

        public String getOption4num() {
            return option4num;
        }

        public void setOption4num(String option4num) {
            this.option4num = option4num;
        }

        public String getOption5num() {
            return option5num;
        }

        public void setOption5num(String option5num) {
            this.option5num = option5num;
        }

        public String getOption1percent() {
            return option1percent;
        }

        public void setOption1percent(String option1percent) {
            this.option1percent = option1percent;
        }

        public String getOption2percent() {
            return option2percent;
        }

        public void setOption2percent(String option2percent) {
            this.option2percent = option2percent;
        }

        public String getOption3percent() {
            return option3percent;
        }

        public void setOption3percent(String option3percent) {
            this.option3percent = option3percent;
        }

        public String getOption4percent() {
            return option4percent;
        }

        public void setOption4percent(String option4percent) {
            this.option4percent = option4percent;
        }

        public String getOption5percent() {
            return option5percent;
        }

        public void setOption5percent(String option5percent) {
            this.option5percent = option5percent;
        }

        public String getInputanswer1() {
            return inputanswer1;
        }

        public void setInputanswer1(String inputanswer1) {
            this.inputanswer1 = inputanswer1;
        }

        public String getInputanswer2() {
            return inputanswer2;
        }

        public void setInputanswer2(String inputanswer2) {
            this.inputanswer2 = inputanswer2;
        }

        public String getInputanswer3() {
            return inputanswer3;
        }

        public void setInputanswer3(String inputanswer3) {
            this.inputanswer3 = inputanswer3;
        }

        public String getInputanswer4() {
            return inputanswer4;
        }

        public void setInputanswer4(String inputanswer4) {
            this.inputanswer4 = inputanswer4;
        }

        public String getInputanswer1num() {
            return inputanswer1num;
        }

        public void setInputanswer1num(String inputanswer1num) {
            this.inputanswer1num = inputanswer1num;
        }

        public String getInputanswer2num() {
            return inputanswer2num;
        }

        public void setInputanswer2num(String inputanswer2num) {
            this.inputanswer2num = inputanswer2num;
        }

        public String getInputanswer3num() {
            return inputanswer3num;
        }

        public void setInputanswer3num(String inputanswer3num) {
            this.inputanswer3num = inputanswer3num;
        }

        public String getInputanswer4num() {
            return inputanswer4num;
        }

        public void setInputanswer4num(String inputanswer4num) {
            this.inputanswer4num = inputanswer4num;
        }

        public String getInputanswer1percent() {
            return inputanswer1percent;
        }

        public void setInputanswer1percent(String inputanswer1percent) {
            this.inputanswer1percent = inputanswer1percent;
        }

        public String getInputanswer2percent() {
            return inputanswer2percent;
        }

        public void setInputanswer2percent(String inputanswer2percent) {
            this.inputanswer2percent = inputanswer2percent;
        }

        public String getInputanswer3percent() {
            return inputanswer3percent;
        }

        public void setInputanswer3percent(String inputanswer3percent) {
            this.inputanswer3percent = inputanswer3percent;
        }

        public String getInputanswer4percent() {
            return inputanswer4percent;
        }

        public void setInputanswer4percent(String inputanswer4percent) {
            this.inputanswer4percent = inputanswer4percent;
        }

        /**
         * Prints all 25 fields in declaration order, not in accessor order, so option6num appears
         * right after option5num even though its accessors come first in the class.
         */
        @Override
        public String toString() {
            return "Info{" +
                    "total='" + total + '\'' +
                    ", option1num='" + option1num + '\'' +
                    ", option2num='" + option2num + '\'' +
                    ", option3num='" + option3num + '\'' +
                    ", option4num='" + option4num + '\'' +
                    ", option5num='" + option5num + '\'' +
                    ", option6num='" + option6num + '\'' +
                    ", option1percent='" + option1percent + '\'' +
                    ", option2percent='" + option2percent + '\'' +
                    ", option3percent='" + option3percent + '\'' +
                    ", option4percent='" + option4percent + '\'' +
                    ", option5percent='" + option5percent + '\'' +
                    ", option6percent='" + option6percent + '\'' +
                    ", inputanswer1='" + inputanswer1 + '\'' +
                    ", inputanswer2='" + inputanswer2 + '\'' +
                    ", inputanswer3='" + inputanswer3 + '\'' +
                    ", inputanswer4='" + inputanswer4 + '\'' +
                    ", inputanswer1num='" + inputanswer1num + '\'' +
                    ", inputanswer2num='" + inputanswer2num + '\'' +
                    ", inputanswer3num='" + inputanswer3num + '\'' +
                    ", inputanswer4num='" + inputanswer4num + '\'' +
                    ", inputanswer1percent='" + inputanswer1percent + '\'' +
                    ", inputanswer2percent='" + inputanswer2percent + '\'' +
                    ", inputanswer3percent='" + inputanswer3percent + '\'' +
                    ", inputanswer4percent='" + inputanswer4percent + '\'' +
                    '}';
        }
    }
}
