/*
 * Holds the rows of the information list, each with id, title, body, image path, publish time,
 * view count, collected flag and type. Every field is a boxed Integer or a String, so a value that
 * was never set reads as null, not 0. Callers must check before unboxing: comparing getIscollect()
 * to 0 as an int throws on null.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

/**
 * 资讯列表(轮播图、头条、天气等)
 */
public class BannerBean {

    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public static class Rows {
        private Integer newsid;
        private String subject;         //标题
        private String content;
        private String subjecticon;     //图片(相对路径)
        private String uptimestr;       //发布时间
        private Integer viewcounts;     //浏览数
        private Integer iscollect;      //0 未收藏
        private Integer typeid;         //10 农业天气

        public Integer getNewsid() {
            return newsid;
        }

        public String getSubject() {
            return subject;
        }

        public String getContent() {
            return content;
        }

        public String getSubjecticon() {
            return subjecticon;
        }

        public String getUptimestr() {
            return uptimestr;
        }

        public Integer getViewcounts() {
            return viewcounts;
        }

        public Integer getIscollect() {
            return iscollect;
        }

        public Integer getTypeid() {
            return typeid;
        }
    }
}
