// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The calls of the first generation's screens: depot price quotes and depot details, old profile,
 * notices, hotlines, the enterprise directory, the old dashboard's headlines and survey prompt, and
 * the daily storage reports (收储日报).
 * <p>
 * Tables (seeded under legacy_*): "legacy_pricequotes" (id = keyid; graindepotid, grainid, grainname,
 * graingrade, price), "legacy_notices" (id = messageid; title = the group, message, pushstr),
 * "legacy_noticereads" (userid, messageid), "legacy_hotlines" (dwmc, cityid, lhdh, telphone),
 * "legacy_companyinfo" (id = companyid; companyname, cityid, comptypeid, comptypename, compnaturename,
 * cfzcr, ygzcr, zdmj, sjcr, shjcr, yxcr, quantity), "legacy_depotreports" (id = keyid; a depot's daily
 * report: graindepotid, upuserid, region and company ids, the 13 quantities and prices as sent,
 * createtime, spflagcounty/spflagcity/spflagprovince), "legacy_areareports" (id = keyid; a county's,
 * city's or province's daily summary: level 4/3/2, areaid, uploadday, the quantities, othersocial*,
 * isappothersocial*, notappothersocial*, data1-3 = its own non-app figures, spflagcity/spflagprovince).
 * Depot details written by grainquotedprice_addUpdateEffective (condition, lxdh, zyprice, zygongying, zyxuqiu) live on the
 * "depots" rows. Approval flags: 0 not reviewed, 1 approved, 2 returned.
 */
class LegacyApi {

    /** The report quantities and prices, under their wire names. */
    private static final String[] DEPOT_FIELDS = {"socialtotal", "socialgengdao", "socialshandao", "nationaltotal",
            "nationalgengdao", "nationalshandao", "dfgyqyshangpin", "dfgyqygengdao", "dfgyqyshandao",
            "gengdaominprice", "gengdaomaxprice", "shandaominprice", "shandaomaxprice"};
    private static final String[] AREA_EXTRA = {"othersocial", "ohtersocialgengdao", "ohtersocialshandao",
            "isappothersocial", "isappothersocialgd", "isappothersocialsd", "notappothersocial",
            "notappothersocialgd", "notappothersocialsd", "data1", "data2", "data3"};
    /** What tongbi1..6 compare, as the screens read them: all, national, local, other, reported, unreported. */
    private static final String[] TONGBI = {"socialtotal", "nationaltotal", "dfgyqyshangpin", "othersocial",
            "isappothersocial", "notappothersocial"};
    private static final String[] SUMMED = {"socialtotal", "socialgengdao", "socialshandao", "nationaltotal",
            "nationalgengdao", "nationalshandao", "dfgyqyshangpin", "dfgyqygengdao", "dfgyqyshandao"};

    static void register(StubServer s) {
        Store st = s.store;

        // ---- depot details and price quotes ----

        s.on("grainquotedprice_addUpdateEffective", req -> {
            Map<String, Object> d = st.byId("depots", req.param("id"));
            if (d == null) {
                return Json.obj("message", "0");
            }
            for (String k : new String[]{"condition", "lxdh", "zyprice", "zygongying", "zyxuqiu"}) {
                if (req.param(k) != null) {
                    d.put(k, req.param(k));
                }
            }
            return Json.obj("message", "1", "condition", Json.str(d.get("condition")), "lxdh", Json.str(d.get("lxdh")),
                    "zyprice", Json.str(d.get("zyprice")), "zygongying", Json.str(d.get("zygongying")),
                    "zyxuqiu", Json.str(d.get("zyxuqiu")));
        });

        s.on("graindepot_findgraidepotprice", req -> {
            String depot = req.param("graindepotid", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> q : st.where("legacy_pricequotes", r -> depot.equals(Json.str(r.get("graindepotid"))))) {
                rows.add(Json.obj("keyid", Json.str(q.get("id")), "grainid", Json.str(q.get("grainid")),
                        "grainname", q.get("grainname"), "graingrade", Json.str(q.get("graingrade")),
                        "price", Json.str(q.get("price"))));
            }
            return Json.page(rows, 1, 0);
        });

        s.on("graindepot_deleteGrainquotedPrice", req -> {
            List<String> ids = list(req.param("ids", ""));
            int n = st.delete("legacy_pricequotes", r -> ids.contains(Json.str(r.get("id"))));
            return Json.obj("message", n > 0 ? "1" : "0");
        });

        s.on("graindepot_findPageGraindepot", req -> {
            String tssg = req.param("tssgflag");
            String condition = req.param("condition");
            String gxtype = req.param("gxtype");
            String kdmc = req.param("kdmc", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : st.where("depots", r -> !"1".equals(Json.str(r.get("closed"))))) {
                if (!inArea(req, d) || !kdmc.isEmpty() && !Json.str(d.get("kdmc")).contains(kdmc)
                        || tssg != null && !tssg.equals(Json.str(d.get("tssgflag")))
                        || condition != null && !condition.isEmpty() && !condition.equals(Json.str(d.get("condition")))
                        || gxtype != null && st.where("supplydemand", g -> gxtype.equals(Json.str(g.get("gxtype")))
                        && "0".equals(Json.str(g.get("gxstatue"))) && depotOf(st, g.get("gxuserid"), d.get("id"))).isEmpty()) {
                    continue;
                }
                Map<String, Object> c = st.byId("companies", d.get("companyid"));
                rows.add(Json.obj("graindepotid", Json.str(d.get("id")), "kdmc", d.get("kdmc"),
                        "companyid", Json.str(d.get("companyid")), "companyname", c == null ? "" : c.get("companyname"),
                        "lxdh", Json.str(d.get("lxdh")), "condition", Json.str(d.get("condition")),
                        "xxdz", Json.str(d.get("xxdz")), "qywd", Json.str(d.get("qywd")), "qyjd", Json.str(d.get("qyjd")),
                        "tssgflag", Json.str(d.get("tssgflag")), "zyprice", Json.str(d.get("zyprice")),
                        "zygongying", Json.str(d.get("zygongying")), "zyxuqiu", Json.str(d.get("zyxuqiu")),
                        "kdqmpath", Json.str(d.get("kdqmpath"))));
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("rows", 0));
        });

        // ---- users and companies ----

        s.on("user_findAllUser", req -> {
            String name = req.param("refusername", "");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> u : st.where("users", r -> name.equals(Json.str(r.get("username"))))) {
                Map<String, Object> m = Json.obj("userid", Json.str(u.get("id")));
                for (String k : new String[]{"username", "password", "realname", "telphone", "grainarea", "address",
                        "provinceid", "cityid", "countyid", "userlevel"}) {
                    m.put(k, u.get(k) == null ? "" : Json.str(u.get(k)));
                }
                m.put("provincename", UserApi.region(st, u.get("provinceid")));
                m.put("cityname", UserApi.region(st, u.get("cityid")));
                m.put("countyname", UserApi.region(st, u.get("countyid")));
                rows.add(m);
            }
            return Json.page(rows, 1, 0);
        });

        s.on("company_findPageCompany", req -> {
            String type = req.param("comptypeids", "");
            String name = req.param("companyname", "");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : companies(st, req)) {
                if ((type.isEmpty() || type.equals(Json.str(c.get("comptypeid"))))
                        && Json.str(c.get("companyname")).contains(name)) {
                    rows.add(Json.obj("companyid", Json.str(c.get("id")), "companyname", c.get("companyname"),
                            "compnaturename", c.get("compnaturename"), "comptypename", c.get("comptypename"),
                            "cfzcr", Json.num(c.get("cfzcr")), "ygzcr", Json.num(c.get("ygzcr"))));
                }
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("Rows", 0));
        });

        s.on("company_findCompTypeCount", req -> {
            Map<String, Map<String, Object>> types = new LinkedHashMap<>();
            for (Map<String, Object> c : companies(st, req)) {
                String id = Json.str(c.get("comptypeid"));
                Map<String, Object> t = types.get(id);
                if (t == null) {
                    t = Json.obj("comptypeid", id, "comptypename", c.get("comptypename"), "count", 0.0, "zdmj", 0.0,
                            "sjcr", 0.0, "shjcr", 0.0, "yxcr", 0.0, "quantity", 0.0);
                    types.put(id, t);
                }
                t.put("count", Json.num(t.get("count")) + 1);
                for (String k : new String[]{"zdmj", "sjcr", "shjcr", "yxcr", "quantity"}) {
                    t.put(k, Json.num(t.get(k)) + Json.num(c.get(k)));
                }
            }
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> t : types.values()) {
                for (Map.Entry<String, Object> e : t.entrySet()) {
                    if (e.getValue() instanceof Double) {
                        e.setValue(number((Double) e.getValue()));
                    }
                }
                rows.add(t);
            }
            return Json.page(rows, 1, 0);
        });

        s.on("graindepot_findGraindepotByCompanyId", req -> {
            String company = req.param("graindepot.companyid", "");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> d : st.where("depots", r -> company.equals(Json.str(r.get("companyid"))))) {
                rows.add(Json.obj("graindepotid", Json.str(d.get("id")), "kdmc", d.get("kdmc"), "xxdz", d.get("xxdz")));
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("Rows", 0));
        });

        // ---- notices, hotlines, headlines, surveys ----

        s.on("sysMessage_findSysMessageReadByUserId", req -> {
            String uid = req.param("userid", "");
            int page = req.intParam("page", 1);
            int size = req.intParam("rows", 0);
            Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
            List<Map<String, Object>> all = st.where("legacy_notices", r -> true);
            all.sort(Comparator.comparing((Map<String, Object> r) -> Json.str(r.get("pushstr"))).reversed());
            for (Map<String, Object> n : all) {
                groups.computeIfAbsent(Json.str(n.get("title")), k -> new ArrayList<>()).add(n);
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
                String groupRead = "1";
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> n : g.getValue()) {
                    String read = isRead(st, uid, n.get("id")) ? "1" : "0";
                    if ("0".equals(read)) {
                        groupRead = "0";
                    }
                    rows.add(Json.obj("messageid", Json.str(n.get("id")), "message", n.get("message"),
                            "pushstr", n.get("pushstr"), "isyd", read));
                }
                Object part = Json.page(rows, page, size).get("rows");
                out.add(Json.obj("title", g.getKey(), "isyd", groupRead, "rows", part));
            }
            return out;
        });

        s.on("sysMessage_saveMessageRead", req -> {
            String uid = req.param("userid", "");
            String mid = req.param("messageid", "");
            if (st.byId("legacy_notices", mid) == null) {
                return Json.obj("message", "0");
            }
            if (!isRead(st, uid, mid)) {
                st.insert("legacy_noticereads", Json.obj("userid", uid, "messageid", mid, "createtime", Json.now()));
            }
            return Json.obj("message", "1");
        });

        s.on("appointment_findadvicetel", req -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> h : st.table("legacy_hotlines")) {
                rows.add(Json.obj("dwmc", h.get("dwmc"), "cityid", Json.str(h.get("cityid")), "lhdh", Json.str(h.get("lhdh")),
                        "telphone", Json.str(h.get("telphone"))));
            }
            return Json.page(rows, 1, 0);
        });

        s.on("news_findIndexNewsByRow", req -> {
            String city = req.param("cityids", "");
            List<Map<String, Object>> news = st.where("news", n -> Json.num(n.get("typeid")) == 100
                    && (n.get("cityid") == null || city.isEmpty() || city.equals(Json.str(n.get("cityid")))));
            news.sort(Comparator.comparing((Map<String, Object> n) -> Json.str(n.get("uptimestr"))).reversed());
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> n : news) {
                rows.add(Json.obj("newsid", Json.str(n.get("id")), "subject", n.get("subject"), "content", n.get("content"),
                        "author", n.get("author"), "viewcounts", Json.str(n.get("viewcounts"))));
            }
            return Json.page(rows, 1, req.intParam("rows", 5));
        });

        s.on("invesanswer_findAllInvesanswer", req -> {
            Map<String, Object> me = req.user();
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> v : st.where("invests", r -> "1".equals(Json.str(r.get("investstatus")))
                    && !"0".equals(Json.str(r.get("investopen"))))) {
                Object vid = v.get("id");
                boolean answered = me != null && !st.where("answers", a -> Json.str(vid).equals(Json.str(a.get("investid")))
                        && Json.str(me.get("id")).equals(Json.str(a.get("userid")))).isEmpty();
                if (!answered) {
                    rows.add(Json.obj("investid", Json.str(vid), "investtitle", v.get("investtitle"),
                            "createtime", v.get("createtime"), "realname", v.get("realname"),
                            "prizemode", Json.str(v.get("prizemode")), "investstatus", Json.str(v.get("investstatus")),
                            "investopen", Json.str(v.get("investopen")), "investprize", Json.str(v.get("investprize"))));
                }
            }
            return Json.obj("rows", rows);
        });

        // ---- daily storage reports: depots ----

        s.on("handleSaving_goaddGraindepotHandleforApp", req -> {
            Map<String, Object> u = req.user();
            Map<String, Object> d = u == null ? null : st.byId("depots", u.get("graindepotid"));
            if (d == null) {
                return "null";
            }
            boolean done = !depotReports(st, d.get("id"), Json.today()).isEmpty();
            return Json.obj("graindepot", Json.obj("provinceid", Json.str(d.get("provinceid")),
                    "cityid", Json.str(d.get("cityid")), "countyid", d.get("countyid") == null ? null : Json.str(d.get("countyid")),
                    "companyid", Json.str(d.get("companyid")), "graindepotid", Json.str(d.get("id")),
                    "ifhandle", done ? "1" : "0"), "iftingbao", "1".equals(Json.str(d.get("closed"))) ? "1" : "0");
        });

        s.on("handleSaving_saveGraindepotHandle", req -> {
            Map<String, Object> r = new LinkedHashMap<>();
            for (String k : new String[]{"upuserid", "provinceid", "cityid", "countyid", "companyid", "graindepotid"}) {
                r.put(k, req.param("graindepotHandle." + k));
            }
            if (st.byId("depots", r.get("graindepotid")) == null
                    || !depotReports(st, r.get("graindepotid"), Json.today()).isEmpty()) {
                return Json.obj("message", "0");
            }
            for (String k : DEPOT_FIELDS) {
                r.put(k, req.param("graindepotHandle." + k, ""));
            }
            r.put("createtime", Json.now());
            r.put("spflagcounty", "0");
            r.put("spflagcity", "0");
            r.put("spflagprovince", "0");
            st.insert("legacy_depotreports", r);
            return Json.obj("message", "1");
        });

        s.on("handleSaving_updateGraindepotHandle", req -> {
            Map<String, Object> r = st.byId("legacy_depotreports", req.param("graindepotHandle.keyid"));
            if (r == null || "1".equals(Json.str(r.get("spflagcounty")))) {
                return Json.obj("message", "0");
            }
            for (String k : DEPOT_FIELDS) {
                r.put(k, req.param("graindepotHandle." + k, ""));
            }
            r.put("spflagcounty", req.param("graindepotHandle.spflagcounty", "0"));
            return Json.obj("message", "1");
        });

        s.on("handleSaving_findGraindepotHandlelist", req -> {
            String depot = req.param("graindepotids", "");
            String flag = req.param("spflagcounty");
            String begin = req.param("begindate", "");
            String end = req.param("enddate", "");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> r : newestFirst(st.where("legacy_depotreports",
                    x -> depot.equals(Json.str(x.get("graindepotid")))))) {
                if (flag != null && !flag.equals(Json.str(r.get("spflagcounty"))) || !inDays(r, begin, end)) {
                    continue;
                }
                rows.add(depotRow(st, r));
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("rows", 0));
        });

        s.on("handleSaving_griandepotBriefReportForApp", req -> {
            String day = req.param("uploaddate", Json.today());
            List<Map<String, Object>> found = depotReports(st, req.param("graindepotid"), day);
            Map<String, Object> out = found.isEmpty() ? zeros() : depotRow(st, found.get(0));
            return Json.obj("graindepotHandle", scaled(out, req.param("weightunit")));
        });

        s.on("handleSaving_findGraindepotHandlelistforApp", req -> {
            Map<String, Object> u = req.user();
            String county = req.param("spflagcounty");
            String city = req.param("spflagcity");
            String begin = req.param("begindate", "");
            String end = req.param("enddate", "");
            Map<String, List<Object>> days = new LinkedHashMap<>();
            for (Map<String, Object> r : newestFirst(st.table("legacy_depotreports"))) {
                Map<String, Object> d = st.byId("depots", r.get("graindepotid"));
                if (d == null || !underUser(u, d) || !inDays(r, begin, end)
                        || county != null && !county.equals(Json.str(r.get("spflagcounty")))
                        || city != null && !city.equals(Json.str(r.get("spflagcity")))) {
                    continue;
                }
                String day = Json.str(r.get("createtime")).substring(0, 10);
                days.computeIfAbsent(day, k -> new ArrayList<>()).add(depotRow(st, r));
            }
            List<Object> rows = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : days.entrySet()) {
                rows.add(Json.obj("createtimestr", e.getKey(), "list", e.getValue(),
                        "spflag", u == null ? null : ownFlag(st, Json.str(u.get("userlevel")), areaId(u), e.getKey())));
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("rows", 0));
        });

        s.on("handleSaving_updateKDRBSpflag", req -> {
            List<String> ids = list(req.param("ids", ""));
            String flag = req.param("spflagcounty", "1");
            int n = 0;
            for (Map<String, Object> r : st.where("legacy_depotreports", x -> ids.contains(Json.str(x.get("id"))))) {
                r.put("spflagcounty", flag);
                r.put("spusercounty", req.param("spusername"));
                n++;
            }
            return Json.obj("message", n > 0 ? "1" : "0");
        });

        s.on("handleSaving_findgraindepotIfKaiChen", req -> {
            String day = Json.today();
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> d : st.where("depots", r -> !"1".equals(Json.str(r.get("closed"))))) {
                if (inArea(req, d) && depotReports(st, d.get("id"), day).isEmpty()) {
                    Map<String, Object> c = st.byId("companies", d.get("companyid"));
                    rows.add(Json.obj("kdmc", d.get("kdmc"), "companyname", c == null ? "" : c.get("companyname")));
                }
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("rows", 0));
        });

        // ---- daily storage reports: counties, cities, the province ----

        s.on("handleSaving_goaddHandleSavingDay", req -> {
            Map<String, Object> u = req.user();
            if (u == null) {
                return "null";
            }
            return Json.obj("user", userArea(u), "iftingbao", "0", "handleSaving", below(st, u, req.param("uploadday", Json.today())));
        });

        s.on("handleSaving_goUpdateHandleSavingDay", req -> {
            Map<String, Object> r = st.byId("legacy_areareports", req.param("id"));
            Map<String, Object> u = req.user();
            if (r == null || u == null) {
                return "null";
            }
            Map<String, Object> h = areaRow(st, r);
            Map<String, Object> lower = below(st, u, Json.str(r.get("uploadday")));
            // the form shows the non-app figures filed below under notappothersocial*
            for (int i = 0; i < 3; i++) {
                h.put(AREA_EXTRA[6 + i], lower.get(AREA_EXTRA[6 + i]));
            }
            h.put("completeflag", "1");
            return Json.obj("user", userArea(u), "iftingbao", "0", "handleSaving", h);
        });

        s.on("handleSaving_saving", req -> saveArea(st, req, null));

        s.on("handleSaving_update", req -> {
            Map<String, Object> r = st.byId("legacy_areareports", req.param("handleSaving.keyid"));
            return r == null ? Json.obj("message", "0") : saveArea(st, req, r);
        });

        s.on("handleSaving_handleSavingBriefReportForApp", req -> {
            String day = req.param("uploaddate", Json.today());
            String level = "3".equals(req.param("sourceflag")) ? "2" : "2".equals(req.param("sourceflag")) ? "3" : "4";
            String area = req.param("2".equals(level) ? "provinceid" : "3".equals(level) ? "cityid" : "countyid", "");
            List<Map<String, Object>> found = st.where("legacy_areareports", r -> level.equals(Json.str(r.get("level")))
                    && area.equals(Json.str(r.get("areaid"))) && day.equals(Json.str(r.get("uploadday"))));
            Map<String, Object> h = found.isEmpty() ? zeros() : areaRow(st, found.get(0));
            return Json.obj("handleSaving", scaled(h, req.param("weightunit")));
        });

        s.on("handleSaving_findTongbidataApp", req -> {
            String level = req.param("userlevel", "4");
            String parentKey = req.param("provinceids") != null ? "provinceid" : req.param("cityids") != null ? "cityid" : "countyid";
            String parent = req.param(parentKey + "s", "");
            String upper = req.param("shangjispflag");
            String own = req.param(req.param("spflagprovince") != null ? "spflagprovince" : "spflagcity");
            String ownKey = req.param("spflagprovince") != null ? "spflagprovince" : "spflagcity";
            String begin = req.param("begindate", "");
            String end = req.param("enddate", "");
            Map<String, List<Object>> days = new LinkedHashMap<>();
            List<Map<String, Object>> all = st.where("legacy_areareports", r -> level.equals(Json.str(r.get("level")))
                    && parent.equals(Json.str(r.get(parentKey))));
            all.sort(Comparator.comparing((Map<String, Object> r) -> Json.str(r.get("uploadday"))).reversed());
            for (Map<String, Object> r : all) {
                String day = Json.str(r.get("uploadday"));
                if (!between(day, begin, end) || own != null && !own.equals(Json.str(r.get(ownKey)))
                        || upper != null && !upper.equals(Json.str(r.get("4".equals(level) ? "spflagcity" : "spflagprovince")))) {
                    continue;
                }
                days.computeIfAbsent(day, k -> new ArrayList<>()).add(areaRow(st, r));
            }
            // the viewer's level is the one of the area it sends: provinceids 2, cityids 3, countyids 4
            String viewer = "provinceid".equals(parentKey) ? "2" : "cityid".equals(parentKey) ? "3" : "4";
            List<Object> rows = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : days.entrySet()) {
                rows.add(Json.obj("createtimestr", e.getKey(), "list", e.getValue(), "spflag", ownFlag(st, viewer, parent, e.getKey())));
            }
            return Json.page(rows, req.intParam("page", 1), req.intParam("rows", 0));
        });

        s.on("handleSaving_updateSpflag", req -> {
            List<Map<String, Object>> items = new Gson().fromJson(req.param("ids", "[]"),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
            int n = 0;
            for (Map<String, Object> it : items) {
                Map<String, Object> r = st.byId("legacy_areareports", whole(it.get("keyid")));
                if (r == null) {
                    continue;
                }
                for (String k : new String[]{"spflagprovince", "spflagcity", "spuserprovince", "spusercity"}) {
                    if (it.get(k) != null) {
                        r.put(k, whole(it.get(k)));
                    }
                }
                n++;
            }
            return Json.obj("message", n > 0 ? "1" : "0");
        });
    }

    private static Map<String, Object> saveArea(Store st, Req req, Map<String, Object> old) {
        Map<String, Object> u = req.user();
        if (u == null) {
            return Json.obj("message", "0");
        }
        String level = Json.str(u.get("userlevel"));
        String day = req.param("handleSaving.uploadday", Json.today());
        Map<String, Object> r = old;
        if (r == null) {
            String area = Json.str(areaId(u));
            if (!st.where("legacy_areareports", x -> level.equals(Json.str(x.get("level")))
                    && area.equals(Json.str(x.get("areaid"))) && day.equals(Json.str(x.get("uploadday")))).isEmpty()) {
                return Json.obj("message", "0");
            }
            r = new LinkedHashMap<>();
            r.put("level", level);
            r.put("areaid", area);
            r.put("provinceid", Json.str(u.get("provinceid")));
            r.put("cityid", Json.str(u.get("cityid")));
            r.put("countyid", Json.str(u.get("countyid")));
            r.put("uploadday", day);
            r.put("upuserid", Json.str(u.get("id")));
            r.put("spflagcity", "0");
            r.put("spflagprovince", "0");
            r.put("createtime", Json.now());
            st.insert("legacy_areareports", r);
        }
        for (String k : DEPOT_FIELDS) {
            r.put(k, req.param("handleSaving." + k, ""));
        }
        for (String k : AREA_EXTRA) {
            r.put(k, req.param("handleSaving." + k, ""));
        }
        for (int i = 0; i < 3; i++) { // data1-3: the summary's own non-app figures, sent as notappothersocial*
            r.put("data" + (i + 1), req.param("handleSaving." + AREA_EXTRA[6 + i], ""));
        }
        for (String k : new String[]{"spflagcity", "spflagprovince"}) {
            if (req.param("handleSaving." + k) != null) {
                r.put(k, req.param("handleSaving." + k));
            }
        }
        return Json.obj("message", "1");
    }

    /**
     * What a day's summary starts from: below a county the sum of its depots' reports; below a city or the
     * province the sum of the summaries filed a level down (their non-app figures within the totals and under
     * notappothersocial*, their whole 其他社会 as the reported isappothersocial*). completeflag "1" once every
     * depot, or every area holding depots, has filed.
     */
    private static Map<String, Object> below(Store st, Map<String, Object> u, String day) {
        String level = Json.str(u.get("userlevel"));
        String lower = "2".equals(level) ? "cityid" : "countyid";
        Map<String, Object> sum = zeros();
        for (String k : AREA_EXTRA) {
            sum.put(k, "0");
        }
        int reported = 0;
        Set<String> due = new HashSet<>();
        for (Map<String, Object> d : st.where("depots", r -> !"1".equals(Json.str(r.get("closed"))))) {
            if (!underUser(u, d)) {
                continue;
            }
            if ("4".equals(level)) {
                due.add(Json.str(d.get("id")));
                List<Map<String, Object>> found = depotReports(st, d.get("id"), day);
                if (!found.isEmpty()) {
                    reported++;
                    add(sum, found.get(0));
                }
            } else if (d.get(lower) != null) {
                due.add(Json.str(d.get(lower)));
            }
        }
        String key = "2".equals(level) ? "provinceid" : "cityid";
        String lowerLevel = "2".equals(level) ? "3" : "4";
        for (Map<String, Object> r : st.where("legacy_areareports", x -> !"4".equals(level)
                && lowerLevel.equals(Json.str(x.get("level"))) && day.equals(Json.str(x.get("uploadday")))
                && Json.str(u.get(key)).equals(Json.str(x.get(key))))) {
            reported += due.contains(Json.str(r.get("areaid"))) ? 1 : 0;
            add(sum, r);
            for (int i = 0; i < 9; i++) { // 已报 isappothersocial* sums the whole othersocial* filed below
                String from = AREA_EXTRA[i >= 3 && i < 6 ? i - 3 : i];
                sum.put(AREA_EXTRA[i], number(Json.num(sum.get(AREA_EXTRA[i])) + Json.num(r.get(from))));
            }
        }
        sum.put("completeflag", reported == due.size() ? "1" : "0");
        return sum;
    }

    /** A depot report as the lists show it: the stored values plus depot name and dates. */
    private static Map<String, Object> depotRow(Store st, Map<String, Object> r) {
        Map<String, Object> d = st.byId("depots", r.get("graindepotid"));
        // keyid and the flags go out as numbers: the approval screens read them from untyped maps
        // (as "3.0") and drop the last two characters
        Map<String, Object> m = Json.obj("keyid", r.get("id"), "kdmc", d == null ? "" : d.get("kdmc"),
                "areaname", d == null ? "" : d.get("kdmc"),
                "graindepotid", Json.str(r.get("graindepotid")), "createtimestr", r.get("createtime"),
                "createtimedaystr", Json.str(r.get("createtime")).substring(0, 10));
        for (String k : DEPOT_FIELDS) {
            m.put(k, Json.str(r.get(k)));
        }
        for (String k : new String[]{"spflagcounty", "spflagcity", "spflagprovince"}) {
            m.put(k, (long) Json.num(r.get(k)));
        }
        yearOnYear(depotReports(st, r.get("graindepotid"), yearBefore(Json.str(m.get("createtimedaystr")))), r, m);
        return m;
    }

    private static Map<String, Object> areaRow(Store st, Map<String, Object> r) {
        Map<String, Object> m = Json.obj("keyid", r.get("id"), "areaname", UserApi.region(st, r.get("areaid")),
                "createtimestr", r.get("uploadday"), "createtimedaystr", r.get("uploadday"));
        for (String k : DEPOT_FIELDS) {
            m.put(k, Json.str(r.get(k)));
        }
        for (String k : AREA_EXTRA) {
            m.put(k, Json.str(r.get(k)));
        }
        for (String k : new String[]{"spflagcity", "spflagprovince"}) {
            m.put(k, (long) Json.num(r.get(k)));
        }
        String before = yearBefore(Json.str(r.get("uploadday")));
        yearOnYear(st.where("legacy_areareports", x -> Json.str(r.get("level")).equals(Json.str(x.get("level")))
                && Json.str(r.get("areaid")).equals(Json.str(x.get("areaid"))) && before.equals(Json.str(x.get("uploadday")))), r, m);
        return m;
    }

    /** tongbi1..6: this report's figures (TONGBI) against the same depot's or area's report a year before, in %. */
    private static void yearOnYear(List<Map<String, Object>> old, Map<String, Object> r, Map<String, Object> row) {
        for (int i = 0; i < TONGBI.length; i++) {
            double base = old.isEmpty() ? 0 : Json.num(old.get(0).get(TONGBI[i]));
            row.put("tongbi" + (i + 1), base == 0 ? "" : String.format("%.2f", (Json.num(r.get(TONGBI[i])) - base) * 100 / base));
        }
    }

    private static String yearBefore(String day) {
        return day.length() >= 10 ? (Integer.parseInt(day.substring(0, 4)) - 1) + day.substring(4, 10) : "";
    }

    /**
     * A day group's spflag: none while the viewer (level 4, 3 or 2, area) has not filed its own summary of the day,
     * which the lists read as 未上报 and offer 上报 for; else that summary's approval by the level above.
     */
    private static String ownFlag(Store st, String level, Object area, String day) {
        List<Map<String, Object>> own = st.where("legacy_areareports", x -> level.equals(Json.str(x.get("level")))
                && Json.str(area).equals(Json.str(x.get("areaid"))) && day.equals(Json.str(x.get("uploadday"))));
        return own.isEmpty() ? null : Json.str(own.get(0).get("4".equals(level) ? "spflagcity" : "spflagprovince"));
    }

    private static List<Map<String, Object>> depotReports(Store st, Object depot, String day) {
        return st.where("legacy_depotreports", r -> Json.str(depot).equals(Json.str(r.get("graindepotid")))
                && Json.str(r.get("createtime")).startsWith(day));
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((Map<String, Object> r) -> Json.str(r.get("createtime"))).reversed());
        return out;
    }

    private static boolean inDays(Map<String, Object> r, String begin, String end) {
        return between(Json.str(r.get("createtime")).substring(0, 10), begin, end);
    }

    private static boolean between(String day, String begin, String end) {
        return (begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    private static Map<String, Object> zeros() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : DEPOT_FIELDS) {
            m.put(k, k.endsWith("price") ? "" : "0");
        }
        return m;
    }

    /** Adds a depot report's quantities to a sum and widens the price ranges. */
    private static void add(Map<String, Object> sum, Map<String, Object> r) {
        for (String k : SUMMED) {
            sum.put(k, number(Json.num(sum.get(k)) + Json.num(r.get(k))));
        }
        for (String k : new String[]{"gengdaominprice", "shandaominprice"}) {
            if (!Json.str(r.get(k)).isEmpty() && (Json.str(sum.get(k)).isEmpty() || Json.num(r.get(k)) < Json.num(sum.get(k)))) {
                sum.put(k, Json.str(r.get(k)));
            }
        }
        for (String k : new String[]{"gengdaomaxprice", "shandaomaxprice"}) {
            if (!Json.str(r.get(k)).isEmpty() && (Json.str(sum.get(k)).isEmpty() || Json.num(r.get(k)) > Json.num(sum.get(k)))) {
                sum.put(k, Json.str(r.get(k)));
            }
        }
    }

    /** weightunit: tons per unit shown (0.001 公斤, 1 吨 as stored, 10000 万吨, 50000 亿斤); the quantities divided by it. */
    private static Map<String, Object> scaled(Map<String, Object> m, String unit) {
        BigDecimal per = new BigDecimal(unit == null || unit.isEmpty() ? "1" : unit);
        List<String> keys = new ArrayList<>(Arrays.asList(SUMMED));
        keys.addAll(Arrays.asList("data1", "data2", "data3"));
        for (String k : keys) {
            m.put(k, BigDecimal.valueOf(Json.num(m.get(k))).divide(per, MathContext.DECIMAL64).stripTrailingZeros().toPlainString());
        }
        return m;
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static Map<String, Object> userArea(Map<String, Object> u) {
        return Json.obj("provinceid", Json.str(u.get("provinceid")), "cityid", Json.str(u.get("cityid")),
                "countyid", Json.str(u.get("countyid")));
    }

    private static Object areaId(Map<String, Object> u) {
        String level = Json.str(u.get("userlevel"));
        return u.get("2".equals(level) ? "provinceid" : "3".equals(level) ? "cityid" : "countyid");
    }

    /** Whether a depot lies in the area of an official (2 province, 3 city, 4 county). */
    private static boolean underUser(Map<String, Object> u, Map<String, Object> d) {
        if (u == null) {
            return false;
        }
        String level = Json.str(u.get("userlevel"));
        String key = "2".equals(level) ? "provinceid" : "3".equals(level) ? "cityid" : "4".equals(level) ? "countyid" : null;
        return key != null && Json.str(u.get(key)).equals(Json.str(d.get(key)));
    }

    /** The area filters the old screens send: provinceids, cityids, countyids, companyids, graindepotids. */
    private static boolean inArea(Req req, Map<String, Object> row) {
        String[][] keys = {{"provinceids", "provinceid"}, {"cityids", "cityid"}, {"countyids", "countyid"},
                {"companyids", "companyid"}, {"graindepotids", "id"}};
        for (String[] k : keys) {
            String v = req.param(k[0]);
            if (v != null && !v.isEmpty() && !list(v).contains(Json.str(row.get(k[1])))) {
                return false;
            }
        }
        return true;
    }

    /** The companies of the directory (legacy_companyinfo) within the request's area. */
    private static List<Map<String, Object>> companies(Store st, Req req) {
        return st.where("legacy_companyinfo", c -> inArea(req, c));
    }

    /** Whether a user is staff of the depot. */
    private static boolean depotOf(Store st, Object userid, Object depot) {
        Map<String, Object> u = st.byId("users", userid);
        return u != null && Json.str(depot).equals(Json.str(u.get("graindepotid")));
    }

    private static boolean isRead(Store st, String uid, Object mid) {
        return !st.where("legacy_noticereads", r -> uid.equals(Json.str(r.get("userid")))
                && Json.str(mid).equals(Json.str(r.get("messageid")))).isEmpty();
    }

    /** A JSON value as text, a number without its ".0". */
    private static String whole(Object o) {
        return o instanceof Number && ((Number) o).doubleValue() == Math.rint(((Number) o).doubleValue())
                ? String.valueOf(((Number) o).longValue()) : Json.str(o);
    }

    private static List<String> list(String csv) {
        List<String> out = new ArrayList<>();
        for (String p : csv.split(",")) {
            if (!p.trim().isEmpty()) {
                out.add(p.trim());
            }
        }
        return out;
    }
}
