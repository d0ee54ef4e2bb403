package com.solvino.rebuildthird.bean;

/**
 * 通用返回结果 message(整数),与 rebuild 的 ResultBean 相同
 */
public class ResultBean extends com.solvino.rebuild.bean.ResultBean {
}
