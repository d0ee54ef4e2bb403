/*
 * Wraps the questionnaire list reply; getRows returns the list as held, null if no rows were set.
 */
package com.solvino.rebuild.bean.ret;

import com.solvino.rebuild.bean.QuestionBean;

import java.util.List;

/**
 * 问卷调查列表 返回bean
 */
public class QuestionRet {

    private List<QuestionBean> rows;

    public List<QuestionBean> getRows() {
        return rows;
    }
}
