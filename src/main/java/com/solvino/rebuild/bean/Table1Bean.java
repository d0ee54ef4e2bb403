/*
 * One row of a quality table whose two constructors fill the slots name1 to name9 in different
 * layouts, one for wheat and one for rice.
 */
package com.solvino.rebuild.bean;

/**
 * 质量指标表格的一行,表格按字段名 name1 … name9 取值
 */
public class Table1Bean {

    private String name1;
    private String name2;
    private String name3;
    private String name4;
    private String name5;
    private String name6;
    private String name7;
    private String name8;
    private String name9;

    /**
     * 小麦:等级、容重、不完善粒、杂质总量、矿物质、水分、色泽气味
     */
    public Table1Bean(String name1, String name2, String name3, String name5, String name6,
                      String name7, String name8) {
        // The wheat layout never sets name4 or name9, so those two slots stay null in this row.
        this.name1 = name1;
        this.name2 = name2;
        this.name3 = name3;
        this.name5 = name5;
        this.name6 = name6;
        this.name7 = name7;
        this.name8 = name8;
    }

    /**
     * 稻谷:等级、出糙率、整精米率、杂质、水分、黄粒米、谷外糙米、互混率(name9)、色泽气味(name8)
     */
    public Table1Bean(String name1, String name2, String name3, String name4, String name5,
                      String name6, String name7, String name9, String name8) {
        this.name1 = name1;
        this.name2 = name2;
        this.name3 = name3;
        this.name4 = name4;
        this.name5 = name5;
        this.name6 = name6;
        this.name7 = name7;
        // name9 comes before name8 in the parameter list, so the eighth argument lands in name9
        // and the ninth in name8; the mixing rate passed eighth fills column name9.
        this.name9 = name9;
        this.name8 = name8;
    }
}
