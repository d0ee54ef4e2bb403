/*
 * Holds one company page: contact, address, introduction, activity and collect counts, seven is*
 * service flags, the average rating, coordinates and typed images. Flags and counts are boxed
 * Integers, so an unset value reads as null and must be checked before unboxing. Latitude and
 * longitude are Strings and have to be parsed before use as numbers.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

/**
 * 企业黄页详情
 */
public class YellowPageDetailBean {

    private String telphone;
    private String realname;
    private String address;
    private String erterprisedetail;    //企业简介
    private Integer activenu;           //活跃度
    private Integer collectnum;         //收藏人数
    private Integer iscollect;          //0 未收藏
    private Integer isgongzhong;
    private Integer isnongji;
    private Integer isnongzi;
    private Integer ishonggan;
    private Integer iszhengli;
    private Integer isrengong;
    private Integer isqita;
    /**
     * A primitive double, so a missing value reads as 0.0, the same as a real 0.0 average.
     */
    private double avgapprasise;        //平均评分
    private String latitude;
    private String longitude;
    /**
     * Null when unset; each ImageBean pairs a type with its url.
     */
    private List<ImageBean> images;

    public String getTelphone() {
        return telphone;
    }

    public String getRealname() {
        return realname;
    }

    public String getAddress() {
        return address;
    }

    public String getErterprisedetail() {
        return erterprisedetail;
    }

    public Integer getActivenu() {
        return activenu;
    }

    public Integer getCollectnum() {
        return collectnum;
    }

    public Integer getIscollect() {
        return iscollect;
    }

    public Integer getIsgongzhong() {
        return isgongzhong;
    }

    public Integer getIsnongji() {
        return isnongji;
    }

    public Integer getIsnongzi() {
        return isnongzi;
    }

    public Integer getIshonggan() {
        return ishonggan;
    }

    public Integer getIszhengli() {
        return iszhengli;
    }

    public Integer getIsrengong() {
        return isrengong;
    }

    public Integer getIsqita() {
        return isqita;
    }

    public double getAvgapprasise() {
        return avgapprasise;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    /**
     * 企业图片:type 1-5 为图片分类,url 为地址
     */
    public static class ImageBean {
        /**
         * Boxed, so a missing type reads as null rather than one of the values 1 to 5.
         */
        private Integer type;
        private String url;

        public Integer getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
