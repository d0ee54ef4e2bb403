package com.solvino.rebuild.bean;

/**
 * 库点信息
 */
public class GrainInfoBean {
}
