// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * News, collections, weather, the home menu, global search, app versions, uploads and the static
 * pages and files. A "news" row's "type" is the list code the app asks for (100 home headlines,
 * 90 banner, 14/13/12/11 headlines/news flash/policy/standards, 15/16 market quotes/notices,
 * 10 agricultural weather) and "typeid" what the row shows (weather: 10 routine, other ids
 * warnings); "cityid" null means the whole province.
 */
class NewsApi {

    static void register(StubServer s) throws IOException {
        Store st = s.store;

        s.on("news_findLiangQingNews", req -> {
            Map<String, Object> u = req.user();
            int type = req.intParam("type", 0);
            List<Map<String, Object>> found;
            if (type == 0) {
                found = new ArrayList<>();
                for (Map<String, Object> c : st.where("collect", c -> owner(c, u) && "1".equals(Json.str(c.get("type"))))) {
                    Map<String, Object> n = st.byId("news", c.get("targetid"));
                    if (n != null) {
                        found.add(n);
                    }
                }
            } else {
                String city = req.param("cityid");
                String search = req.param("search", "");
                found = sorted(st.where("news", n -> Json.num(n.get("type")) == type && inCity(n, city)
                        && matches(n, search)));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : found) {
                rows.add(Json.obj("newsid", n.get("id"), "subject", n.get("subject"), "content", n.get("content"),
                        "subjecticon", n.get("subjecticon"), "uptimestr", n.get("uptimestr"),
                        "viewcounts", n.get("viewcounts"), "iscollect", collected(st, u, 1, n.get("id")) ? 1 : 0,
                        "typeid", n.get("typeid"), "typename", n.get("typename")));
            }
            return Json.obj("rows", rows);
        });

        s.on("news_viewcounts", req -> {
            Map<String, Object> n = st.byId("news", req.param("newsid"));
            if (n == null) {
                return Json.obj("message", "0");
            }
            n.put("viewcounts", (long) Json.num(n.get("viewcounts")) + 1);
            return Json.obj("message", "2", "viewcounts", n.get("viewcounts"));
        });

        s.on("news_detailforApp", req -> {
            Map<String, Object> n = st.byId("news", req.param("id"));
            if (n == null) {
                return page("资讯", "<p>该资讯不存在。</p>");
            }
            return page(Json.str(n.get("subject")), "<h3>" + html(n.get("subject")) + "</h3><p class=\"t\">"
                    + html(n.get("uptimestr")) + "　阅读 " + Json.str(n.get("viewcounts")) + "</p>"
                    + (n.get("detail") != null ? Json.str(n.get("detail")) : "<p>" + html(n.get("content")) + "</p>"));
        });

        s.on("news_shouCang", req -> {
            Map<String, Object> u = req.user();
            String id = req.param("id");
            int type = req.intParam("type", 0);
            if (u == null || id == null || type < 1 || type > 4) {
                return Json.obj("message", "0");
            }
            st.delete("collect", c -> owner(c, u) && Json.num(c.get("type")) == type && id.equals(Json.str(c.get("targetid"))));
            if (req.intParam("actiontype", 0) == 1) {
                st.insert("collect", Json.obj("userid", u.get("id"), "type", (long) type, "targetid", value(id),
                        "createtime", Json.now()));
            }
            return Json.obj("message", "2");
        });

        s.on("news_findWeather", req -> {
            String key = req.param("citykey", "");
            List<Map<String, Object>> w = st.where("weather", r -> key.equals(Json.str(r.get("citykey"))));
            return w.isEmpty() ? Json.obj("citykey", key, "wendu", null) : w.get(0);
        });

        s.on("news_findNewsforSL", req -> {
            String city = req.param("cityids");
            String cate = req.param("newscate", "");
            String spflag = req.param("item.spflag", "");
            String status = req.param("item.noticestatus", "");
            List<Map<String, Object>> found = sorted(st.where("news", n -> inCity(n, city)
                    && (cate.isEmpty() || cate.equals(Json.str(n.get("type"))))
                    && (spflag.isEmpty() || spflag.equals(Json.str(n.get("spflag"))))
                    && (status.isEmpty() || status.equals(Json.str(n.get("noticestatus"))))));
            found.sort(Comparator.comparing(n -> -Json.num(n.get("isup"))));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : found) {
                rows.add(Json.obj("newsid", n.get("id"), "subjecticon", n.get("subjecticon"), "subject", n.get("subject"),
                        "isup", n.get("isup"), "uptimestr", n.get("uptimestr"), "typename", n.get("typename"),
                        "content", n.get("content"), "viewcounts", n.get("viewcounts")));
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("Rows", 10));
        });

        s.on("news_findNewsCate", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Map<String, Object> n : st.table("news")) {
                String cate = Json.str(n.get("type"));
                if (!seen.contains(cate)) {
                    seen.add(cate);
                    rows.add(Json.obj("newscate", cate, "newscatestr", n.get("typename")));
                }
            }
            return Json.page(rows, 1, 0);
        });

        s.on("appMenu_findAppMenuByUserid", req -> {
            List<Long> shown = menu(st, req.param("userid", ""));
            List<Long> hidden = new ArrayList<>();
            for (long i = 1; i <= 13; i++) {
                if (!shown.contains(i)) {
                    hidden.add(i);
                }
            }
            return Json.obj("rows", shown, "rows2", hidden);
        });

        s.on("appMenu_updateAppMenu", req -> {
            String userid = req.param("userid", "").trim();
            String customes = req.param("customes", "").trim();
            if (userid.isEmpty() || !customes.matches("(\\d+(,\\d+)*)?")) {
                return Json.obj("message", 0);
            }
            for (String id : customes.split(",")) {
                if (!id.isEmpty() && (Integer.parseInt(id) < 1 || Integer.parseInt(id) > 13)) {
                    return Json.obj("message", 0);
                }
            }
            st.delete("appmenus", r -> userid.equals(Json.str(r.get("userid"))));
            st.insert("appmenus", Json.obj("userid", value(userid), "customes", customes));
            return Json.obj("message", 2);
        });

        s.on("appMenu_appFindAll", req -> {
            String text = req.param("selectText", "");
            String city = req.param("cityid");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : sorted(st.where("news", n -> inCity(n, city) && matches(n, text)))) {
                rows.add(Json.obj("userid", null, "newsid", n.get("id"), "subject", n.get("subject"),
                        "subjecticon", n.get("subjecticon"), "gxdeliverday", n.get("content"),
                        "uptime", n.get("uptimestr"), "viewcounts", n.get("viewcounts"),
                        "typeid", n.get("typeid"), "typename", n.get("typename")));
            }
            for (Map<String, Object> u : st.where("users", u -> isEnterprise(u) && inCity(u, city)
                    && (contains(u.get("realname"), text) || contains(u.get("companyname"), text)
                    || contains(u.get("kdmc"), text)))) {
                Map<String, Object> row = Json.obj("userid", u.get("id"), "realname", u.get("realname"),
                        "userpic", u.get("userpic"), "uptime", u.get("createtime"), "userlevel", u.get("userlevel"),
                        "graindepotid", u.get("graindepotid"), "companyname", u.get("companyname"));
                for (String f : new String[]{"isgongzhong", "isnongji", "isnongzi", "ishonggan", "iszhengli",
                        "isrengong", "isqita"}) {
                    row.put(f, u.get(f));
                }
                rows.add(row);
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("rows", 10));
        });

        s.on("sysMessage_findLastAppversion", req -> {
            List<Map<String, Object>> v = versions(st, req.param("apptype", "2"));
            return Json.obj("version", v.isEmpty() ? null : v.get(0).get("version"));
        });

        s.on("sysMessage_findPageAppversion", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> v : versions(st, null)) {
                rows.add(Json.obj("apptype", Json.str(v.get("apptype")), "version", v.get("version"),
                        "versioninfo", v.get("versioninfo"), "appsize", v.get("appsize"),
                        "url", Json.abs(req, v.get("file")), "createtime", v.get("createtime")));
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("rows", 0));
        });
        for (Map<String, Object> v : st.table("appversions")) {
            st.putFile(Json.str(v.get("file")), zip("AndroidManifest.xml", "not a real package: " + v.get("version")));
        }

        s.on("images_uploadFile", req -> {
            Upload f = req.file("file");
            if (f == null || f.data == null) {
                return Json.obj("message", 0, "errorMsg", "没有收到文件");
            }
            return Json.obj("message", 2, "filePath", st.saveFile(f.filename, f.data));
        });

        s.on("privacyPolicy.html", req -> page("隐私政策",
                "<h3>隐私政策</h3><p>本平台仅为提供粮食购销、订单种植、烘干仓储等信息服务而收集您的手机号、姓名、所在地区和位置信息。"
                        + "我们不会向第三方出售您的个人信息。您可以在“我的”中修改资料或联系管理员注销账号。</p>"));
        s.on("menu/help.html", req -> page("使用帮助",
                "<h3>使用帮助</h3><p>首页：资讯、天气、菜单与搜索。卖粮：预约、价格测算与走势。发布：供求信息、订单种植、烘干服务。"
                        + "消息：留言与系统公告。我的：个人资料、收藏、版本信息与意见反馈。</p>"));
        byte[] docx = docx("委托订单协议书（示范文本）", "甲乙双方就订单种植委托事项达成如下协议：品种、数量、价格及交付时间以平台委托单为准。");
        s.on("filemodel/wtddxys.docx", req -> docx);
    }

    private static boolean owner(Map<String, Object> row, Map<String, Object> u) {
        return u != null && Json.str(u.get("id")).equals(Json.str(row.get("userid")));
    }

    /** Whether the user (null = visitor) has collected the target. */
    static boolean collected(Store st, Map<String, Object> u, int type, Object targetid) {
        return u != null && !st.where("collect", c -> owner(c, u) && Json.num(c.get("type")) == type
                && Json.str(targetid).equals(Json.str(c.get("targetid")))).isEmpty();
    }

    /** A row belongs to the asked city when no city (or "all") is asked or the row is province-wide. */
    private static boolean inCity(Map<String, Object> row, String city) {
        String own = Json.str(row.get("cityid"));
        return city == null || city.isEmpty() || "all".equals(city) || "null".equals(city) || own.isEmpty()
                || own.equals(city);
    }

    private static boolean matches(Map<String, Object> n, String text) {
        return contains(n.get("subject"), text) || contains(n.get("content"), text);
    }

    private static boolean contains(Object field, String text) {
        return text == null || text.trim().isEmpty() || Json.str(field).contains(text.trim());
    }

    private static boolean isEnterprise(Map<String, Object> u) {
        String level = Json.str(u.get("userlevel"));
        return "6".equals(level) || "11".equals(level) || "12".equals(level);
    }

    /** Newest first, then by id: the same order for the same rows every time. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparing((Map<String, Object> n) -> Json.str(n.get("uptimestr"))).reversed()
                .thenComparing(n -> -Json.num(n.get("id"))));
        return rows;
    }

    /** The shown tile ids of a user, or of the default row (userid 0). */
    private static List<Long> menu(Store st, String userid) {
        List<Map<String, Object>> m = st.where("appmenus", r -> userid.equals(Json.str(r.get("userid"))));
        if (m.isEmpty()) {
            m = st.where("appmenus", r -> "0".equals(Json.str(r.get("userid"))));
        }
        List<Long> ids = new ArrayList<>();
        if (!m.isEmpty()) {
            for (String id : Json.str(m.get(0).get("customes")).split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
        }
        return ids;
    }

    /** Versions of an app type (null = all), newest first by the app's own rule (100·major + 10·minor + patch). */
    private static List<Map<String, Object>> versions(Store st, String apptype) {
        List<Map<String, Object>> v = st.where("appversions", r -> apptype == null || apptype.equals(Json.str(r.get("apptype"))));
        v.sort(Comparator.comparing((Map<String, Object> r) -> versionValue(Json.str(r.get("version")))).reversed());
        return v;
    }

    private static int versionValue(String version) {
        String[] p = version.trim().split("\\.");
        int[] w = {100, 10, 1};
        int value = 0;
        try {
            for (int i = 0; i < p.length && i < 3; i++) {
                value += Integer.parseInt(p[i]) * w[i];
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    private static Object value(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return s;
        }
    }

    private static String html(Object o) {
        return Json.str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + html(title) + "</title>"
                + "<style>body{font-family:sans-serif;padding:8px;line-height:1.6}.t{color:#888}</style>"
                + "</head><body>" + body + "</body></html>";
    }

    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(text.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    /** A minimal Word document with a title and one paragraph. */
    private static byte[] docx(String title, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            entry(z, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                    + "<Override PartName=\"/word/document.xml\" ContentType=\"application/"
                    + "vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>");
            entry(z, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/"
                    + "relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            entry(z, "word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                    + "<w:p><w:r><w:t>" + html(title) + "</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t>" + html(text) + "</w:t></w:r></w:p></w:body></w:document>");
        }
        return out.toByteArray();
    }

    private static void entry(ZipOutputStream z, String name, String text) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
    }
}
