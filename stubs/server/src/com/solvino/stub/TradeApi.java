// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Trade: supply and demand posts (releaseGX_*) with follows and matching, the grain catalogue,
 * grain-sale appointments with the company and depot lookups they use, prices (price types, weekly
 * price trend, price calculation from the price rules) and ratings of every kind.
 * <p>
 * Tables: supplydemand (posts; gxstatue 0 published, 1 not published, 9 deleted; 2 expired is
 * computed from gxvalidday), attents (follows: userid follows gxuserid), gxsearches (search texts
 * per user), graintypes, grains, commongrains (with the param labels of the price calculation),
 * pricerules (grade thresholds and unit prices), pricetypes, pricetrend (weeksago = weeks before the
 * current week), companies, depots, appointments (apprasise = the seller's rating, apprasise2 = the
 * depot's), appraisals (every rating given).
 */
class TradeApi {

    static final String[] FLAGS = {"isgongzhong", "isnongji", "isnongzi", "ishonggan", "iszhengli",
            "isrengong", "isqita"};
    /** Depot storage states, indexed by the filter code the supply list sends (0/1/2). */
    static final String[] CONDITIONS = {"仓容充足", "仓容紧张", "无空仓暂停收购"};

    static void register(StubServer s) {
        Store st = s.store;

        // ---- supply and demand ----
        s.on("releaseGX_findSelectGX", r -> findSelectGX(st, r));
        s.on("releaseGX_findReleaseGX", r -> findReleaseGX(st, r));
        s.on("releaseGX_findTheReleaseGX", r -> {
            Map<String, Object> p = st.byId("supplydemand", r.param("gxid"));
            if (p == null) {
                return Json.obj("total", 0, "rows", new ArrayList<>());
            }
            double[] at = latLon(r.param("latitude1"), r.param("longitude1"), r.user());
            return Json.obj("total", 1, "rows", Arrays.asList(gxRow(st, r, p, r.user(), at)));
        });
        s.on("releaseGX_addReleaseGX", r -> addReleaseGX(st, r));
        s.on("releaseGX_updateReleaseGX", r -> {
            Map<String, Object> p = st.byId("supplydemand", r.param("gxid"));
            Map<String, Object> me = r.user();
            if (p == null || me == null || !uid(me).equals(Json.str(p.get("gxuserid")))) {
                return Json.obj("message", "0");
            }
            long pct = Math.max(0, Math.min(100, Math.round(r.doubleParam("gxpercentage", -1))));
            if (r.doubleParam("gxpercentage", -1) < 0) {
                return Json.obj("message", "0");
            }
            p.put("gxpercentage", pct);
            p.put("moditime", Json.now());
            return Json.obj("message", "2");
        });
        s.on("releaseGX_deleteReleaseGX", r -> {
            Map<String, Object> p = st.byId("supplydemand", r.param("gxid"));
            Map<String, Object> me = r.user();
            String who = me != null ? uid(me) : r.param("userid", "");
            if (p == null || !who.equals(Json.str(p.get("gxuserid")))) {
                return Json.obj("message", "0");
            }
            p.put("gxstatue", 9L);
            p.put("moditime", Json.now());
            return Json.obj("message", "2");
        });
        s.on("releaseGX_attent", r -> attent(st, r));
        s.on("releaseGX_findMyAttent", r -> findMyAttent(st, r));
        s.on("releaseGX_mateReleaseGX", r -> mate(st, r));
        s.on("releaseGX_findSelectGraintype", r -> {
            boolean plant = "1".equals(r.param("isplant"));
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> t : st.table("graintypes")) {
                if (!plant || "1".equals(Json.str(t.get("isplant")))) {
                    rows.add(Json.obj("appgraintypeid", Json.str(t.get("id")),
                            "appgraintypename", t.get("appgraintypename")));
                }
            }
            return Json.obj("total", rows.size(), "rows", rows);
        });
        s.on("releaseGX_findSelectGrain", r -> {
            String typeId = r.param("appgraintypeid", "");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> g : st.table("grains")) {
                if (typeId.equals(Json.str(g.get("appgraintypeid")))) {
                    rows.add(Json.obj("appgrainid", Json.str(g.get("id")), "appgrainname", g.get("appgrainname"),
                            "appgraintypeid", typeId));
                }
            }
            return Json.obj("total", rows.size(), "rows", rows);
        });

        // ---- companies and depots ----
        s.on("company_findAllCompanyNameIDforHL", r -> {
            String name = r.param("companyname", "").trim();
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : st.table("companies")) {
                if (inRegion(c, r.param("provinceids"), r.param("cityids"), r.param("countyids"))
                        && (name.isEmpty() || Json.str(c.get("companyname")).contains(name))) {
                    rows.add(Json.obj("companyid", Json.str(c.get("id")), "companyname", c.get("companyname")));
                }
            }
            return gsList(rows, 1, 0);
        });
        s.on("graindepot_findGraindepotByCompanyIdforHL", r -> {
            String company = r.param("graindepot.companyid", "");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> d : st.table("depots")) {
                if (company.equals(Json.str(d.get("companyid"))) && !closed(d)) {
                    rows.add(Json.obj("graindepotid", Json.str(d.get("id")), "kdmc", d.get("kdmc")));
                }
            }
            return gsList(rows, 1, 0);
        });
        s.on("graindepot_findPageGraindepotNotClosedApp", r -> {
            List<String> companies = ids(r.param("companyids"));
            String name = r.param("kdmc", "").trim();
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> d : st.table("depots")) {
                if (!closed(d) && inRegion(d, r.param("provinceids"), r.param("cityids"), r.param("countyids"))
                        && (companies.isEmpty() || companies.contains(Json.str(d.get("companyid"))))
                        && (name.isEmpty() || Json.str(d.get("kdmc")).contains(name))) {
                    rows.add(Json.obj("graindepotid", Json.str(d.get("id")), "kdmc", d.get("kdmc"),
                            "companyid", Json.str(d.get("companyid"))));
                }
            }
            return gsList(rows, 1, 0);
        });
        s.on("graindepot_findnear", r -> {
            // jd is the longitude and wd the latitude here
            double[] at = latLon(r.param("wd"), r.param("jd"), r.user());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : st.table("depots")) {
                if (closed(d)) {
                    continue;
                }
                Map<String, Object> c = st.byId("companies", d.get("companyid"));
                double km = at == null ? -1 : Json.distanceKm(at[0], at[1], Json.num(d.get("qywd")), Json.num(d.get("qyjd")));
                rows.add(Json.obj("graindepotid", Json.str(d.get("id")), "kdmc", d.get("kdmc"),
                        "companyid", Json.str(d.get("companyid")), "companyname", c == null ? "" : c.get("companyname"),
                        "distance", km < 0 ? "" : km(km), "_km", km));
            }
            rows.sort(Comparator.comparingDouble(m -> Json.num(m.get("_km"))));
            List<Object> near = new ArrayList<>();
            for (Map<String, Object> m : rows) {
                m.remove("_km");
                if (near.size() < 10) {
                    near.add(m);
                }
            }
            return Json.obj("total", near.size(), "rows", near);
        });

        // ---- grain-sale appointments ----
        s.on("appointment_save", r -> saveAppointment(st, r));
        s.on("appointment_findAll", r -> findAppointments(st, r));
        s.on("appointment_cancel", r -> {
            Map<String, Object> me = r.user();
            String who = me != null ? uid(me) : r.param("userid", "");
            int n = 0;
            for (String id : ids(r.param("ids"))) {
                Map<String, Object> a = st.byId("appointments", id);
                if (a != null && who.equals(Json.str(a.get("userid")))
                        && ("0".equals(Json.str(a.get("appstatus"))) || "1".equals(Json.str(a.get("appstatus"))))) {
                    a.put("appstatus", -1L);
                    a.put("moditime", Json.now());
                    n++;
                    penalise(st, who);
                }
            }
            return Json.obj("message", n > 0 ? "1" : "0");
        });
        s.on("appointment_confirm", r -> {
            String to = r.param("appstatus", "");
            int n = 0;
            for (String id : ids(r.param("ids"))) {
                Map<String, Object> a = st.byId("appointments", id);
                if (a == null || !mayHandle(st, r.user(), a)) {
                    continue;
                }
                String from = Json.str(a.get("appstatus"));
                if (("1".equals(to) && "0".equals(from)) || (("3".equals(to) || "4".equals(to)) && "1".equals(from))) {
                    a.put("appstatus", Long.parseLong(to));
                    a.put("moditime", Json.now());
                    n++;
                }
            }
            return Json.obj("message", n > 0 ? "1" : "0");
        });
        s.on("appointment_returnAppointment", r -> {
            String reason = r.param("reason", "").trim();
            int n = 0;
            for (String id : ids(r.param("ids"))) {
                Map<String, Object> a = st.byId("appointments", id);
                if (a != null && mayHandle(st, r.user(), a) && "0".equals(Json.str(a.get("appstatus")))) {
                    a.put("appstatus", 2L);
                    a.put("reason", reason);
                    a.put("moditime", Json.now());
                    n++;
                }
            }
            return Json.obj("message", n > 0 ? "1" : "0");
        });
        s.on("appraise_updateAppraise", r -> appraise(st, r));

        // ---- grains and prices ----
        s.on("grain_findAllCommonGrain", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> g : st.table("commongrains")) {
                rows.add(Json.obj("grainname", g.get("grainname"), "graincode", g.get("graincode")));
            }
            return rows;
        });
        s.on("grainquotedprice_findintercommongrain", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> g : st.table("commongrains")) {
                if (g.get("param") != null && !rules(st, Json.str(g.get("graincode"))).isEmpty()) {
                    rows.add(Json.obj("grainname", g.get("grainname"), "graincode", g.get("graincode"),
                            "param", g.get("param")));
                }
            }
            return gsList(rows, 1, 0);
        });
        s.on("grainquotedprice_findinterprice", r -> calculate(st, r));
        s.on("grain_grainprice", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> t : st.table("pricetypes")) {
                rows.add(Json.obj("id", lng(t.get("id")), "grainname", t.get("grainname")));
            }
            return Json.obj("total", rows.size(), "rows", rows);
        });
        s.on("priceGrain_findPriceGrain", r -> priceTrend(st, r));
    }

    // ================================================================ supply and demand

    private static Object findSelectGX(Store st, Req r) {
        Map<String, Object> me = r.user();
        String search = r.param("zygx", "").trim();
        if (me != null && !search.isEmpty()) {
            st.insert("gxsearches", Json.obj("userid", me.get("id"), "text", search, "createtime", Json.now()));
        }
        String gxtype = r.param("gxtype", "");
        String level = r.param("userlevel", "");
        String usertype = r.param("usertype", "");
        String city = r.param("cityid", "");
        String county = r.param("countyid", "");
        String city2 = r.param("cityid2", "");
        String type = r.param("appgraintypeid", "");
        String grain = r.param("appgrainid", "");
        String other = r.param("otappgrainname", "").trim();
        String condition = r.param("condition", "");
        String hot = r.param("hotselect", "").trim();
        double[] at = latLon(r.param("latitude1"), r.param("longitude1"), me);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : st.table("supplydemand")) {
            if (!"0".equals(statue(p))) {
                continue;
            }
            Map<String, Object> u = userRow(st, p.get("gxuserid"));
            String ulevel = u == null ? "" : Json.str(u.get("userlevel"));
            if (!blank(gxtype) && !gxtype.equals(Json.str(p.get("gxtype")))
                    || !blank(level) && !level.equals(ulevel)
                    || "1".equals(usertype) && !Arrays.asList("7", "8", "9").contains(ulevel)
                    || "2".equals(usertype) && !Arrays.asList("5", "6", "11", "12").contains(ulevel)
                    || !blank(type) && !type.equals(Json.str(p.get("appgraintypeid")))
                    || !blank(grain) && !"-1".equals(grain) && !grain.equals(Json.str(p.get("appgrainid")))
                    || !other.isEmpty() && !Json.str(p.get("otappgrainname")).contains(other)) {
                continue;
            }
            if (!blank(city) && !"all".equals(city)) {
                if (!city.equals(postRegion(st, p, "cityid"))) {
                    continue;
                }
            } else if (!blank(city2) && !"all".equals(city2) && !city2.equals(postRegion(st, p, "cityid"))) {
                continue;
            }
            if (!blank(county) && !county.equals(postRegion(st, p, "countyid"))) {
                continue;
            }
            if (!blank(condition)) {
                Map<String, Object> d = depotOfUser(st, u);
                int c = (int) Json.num(condition);
                if (d == null || c < 0 || c >= CONDITIONS.length || !CONDITIONS[c].equals(condition(st, d))) {
                    continue;
                }
            }
            if (!search.isEmpty() && !matches(st, p, u, search) || !hot.isEmpty() && !matches(st, p, u, hot)) {
                continue;
            }
            rows.add(gxRow(st, r, p, me, at));
        }
        if ("1".equals(r.param("isdistance"))) {
            rows.sort(Comparator.comparingDouble(TradeApi::distanceKey));
        } else {
            rows.sort(Comparator.comparing((Map<String, Object> m) -> Json.str(m.get("createtime")))
                    .thenComparingLong(m -> lng(m.get("gxid"))).reversed());
        }
        List<String> select = new ArrayList<>();
        if (me != null) {
            List<Map<String, Object>> mine = st.where("gxsearches", x -> uid(me).equals(Json.str(x.get("userid"))));
            for (int i = mine.size() - 1; i >= 0 && select.size() < 3; i--) {
                String t = Json.str(mine.get(i).get("text"));
                if (!select.contains(t)) {
                    select.add(t);
                }
            }
        }
        return Json.obj("total", rows.size(), "rows", rows, "select", select);
    }

    /** type 2: the session user's own posts (every state), 3: the published posts of userid, 4: the home ticker. */
    private static Object findReleaseGX(Store st, Req r) {
        Map<String, Object> me = r.user();
        String type = r.param("type", "");
        String gxtype = r.param("gxtype", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("4".equals(type)) {
            String city = r.param("cityid", "");
            String province = r.param("privindid", "");
            List<Map<String, Object>> posts = new ArrayList<>(st.table("supplydemand"));
            posts.sort(Comparator.comparing((Map<String, Object> p) -> Json.str(p.get("createtime"))).reversed());
            for (Map<String, Object> p : posts) {
                if (!"0".equals(statue(p))
                        || !blank(city) && !"all".equals(city) && !city.equals(postRegion(st, p, "cityid"))
                        || (blank(city) || "all".equals(city)) && !blank(province)
                        && !province.equals(postRegion(st, p, "provinceid"))) {
                    continue;
                }
                Map<String, Object> u = userRow(st, p.get("gxuserid"));
                Map<String, Object> d = depotOfUser(st, u);
                rows.add(Json.obj("gxid", lng(p.get("id")), "kdmc", d == null ? null : d.get("kdmc"),
                        "username", u == null ? "" : u.get("realname"), "gxtitle", p.get("gxtitle")));
            }
            return Json.obj("total", rows.size(), "rows", rows);
        }
        String owner = "2".equals(type) && me != null ? uid(me) : r.param("userid", "");
        double[] at = latLon(r.param("latitude1", r.param("latitude")), r.param("longitude1", r.param("longitude")), me);
        for (Map<String, Object> p : st.table("supplydemand")) {
            if (!owner.equals(Json.str(p.get("gxuserid")))
                    || !blank(gxtype) && !gxtype.equals(Json.str(p.get("gxtype")))
                    || !"2".equals(type) && !"0".equals(statue(p))) {
                continue;
            }
            rows.add(gxRow(st, r, p, me, at));
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> m) -> lng(m.get("gxid"))).reversed());
        return Json.obj("total", rows.size(), "rows", rows);
    }

    private static Object addReleaseGX(Store st, Req r) {
        Map<String, Object> me = r.user();
        if (me == null && r.param("userid") != null) {
            me = userRow(st, r.param("userid"));
        }
        String gxtype = r.param("gxtype", "");
        String title = r.param("gxtitle", "").trim();
        if (me == null || !("1".equals(gxtype) || "2".equals(gxtype)) || title.isEmpty()
                || st.byId("graintypes", r.param("appgraintypeid")) == null) {
            return Json.obj("message", "0");
        }
        double[] at = latLon(r.param("latitude"), r.param("longitude"), me);
        Map<String, Object> p = Json.obj(
                "gxtype", Long.parseLong(gxtype),
                "appgraintypeid", value(r.param("appgraintypeid")),
                "appgrainid", blank(r.param("appgrainid")) ? "" : value(r.param("appgrainid")),
                "otappgrainname", r.param("otappgrainname", "").trim(),
                "gxtitle", title,
                "gxprice", r.param("gxprice", "").trim(),
                "gxamount", r.param("gxamount", "").trim(),
                "gxrequirement", r.param("gxrequirement", "").trim(),
                "gxdeliverday", day(r.param("gxdeliverday", "")),
                "gxvalidday", day(r.param("gxvalidday", "")),
                "gxuserid", me.get("id"),
                "gxpicturename1", Json.rel(r.param("gxpicturename1", "")),
                "latitude", at == null ? "" : String.valueOf(at[0]),
                "longitude", at == null ? "" : String.valueOf(at[1]),
                "provinceid", me.get("provinceid"), "cityid", me.get("cityid"), "countyid", me.get("countyid"),
                "gxstatue", 0L, "gxpercentage", 0L, "createtime", Json.now(), "moditime", Json.now());
        st.insert("supplydemand", p);
        return Json.obj("message", "2");
    }

    /** Follows or unfollows the publisher of a post: no attentid = follow, else remove that follow. */
    private static Object attent(Store st, Req r) {
        Map<String, Object> me = r.user();
        String target = r.param("gxuserid", "");
        if (me == null) {
            return Json.obj("message", "0");
        }
        String attentid = r.param("attentid");
        if (!blank(attentid)) {
            int n = st.delete("attents", a -> attentid.equals(Json.str(a.get("id"))) && uid(me).equals(Json.str(a.get("userid"))));
            return Json.obj("message", n > 0 ? "2" : "0");
        }
        if (userRow(st, target) == null || target.equals(uid(me))) {
            return Json.obj("message", "0");
        }
        if (attentId(st, me, target) == null) {
            st.insert("attents", Json.obj("userid", me.get("id"), "gxuserid", value(target),
                    "gxid", value(r.param("gxid")), "createtime", Json.now()));
        }
        return Json.obj("message", "2");
    }

    /** type 0: the users I follow, 1: the users who follow me. */
    private static Object findMyAttent(Store st, Req r) {
        Map<String, Object> me = r.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        if (me == null) {
            return Json.obj("total", 0, "rows", rows);
        }
        boolean followers = "1".equals(r.param("type"));
        List<String> seen = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(st.table("attents"));
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> a = all.get(i);
            String other = followers ? Json.str(a.get("userid")) : Json.str(a.get("gxuserid"));
            String mine = followers ? Json.str(a.get("gxuserid")) : Json.str(a.get("userid"));
            Map<String, Object> u = userRow(st, other);
            if (!uid(me).equals(mine) || u == null || seen.contains(other)) {
                continue;
            }
            seen.add(other);
            Map<String, Object> d = depotOfUser(st, u);
            rows.add(Json.obj("attentid", Json.str(a.get("id")), "gxuserid", other, "gxid", lng(a.get("gxid")),
                    "userlevel", Json.str(u.get("userlevel")), "realname", u.get("realname"),
                    "telphone", d != null ? Json.str(d.get("lxdh")) : u.get("telphone"),
                    "cityname", UserApi.region(st, u.get("cityid")), "countyname", UserApi.region(st, u.get("countyid")),
                    "address", d != null ? d.get("xxdz") : u.get("address"),
                    "kdmc", d == null ? null : d.get("kdmc"), "graindepotid", d == null ? null : Json.str(d.get("id")),
                    "kdqmpath", d == null ? null : d.get("kdqmpath"), "condition", d == null ? null : condition(st, d),
                    "latitude", d != null ? Json.str(d.get("qywd")) : Json.str(u.get("latitude")),
                    "longitude", d != null ? Json.str(d.get("qyjd")) : Json.str(u.get("longitude"))));
        }
        return Json.obj("total", rows.size(), "rows", rows);
    }

    /**
     * Posts of the other kind that match a post: variety 40 (same variety; 20 for the same type
     * only), distance 20 (falling linearly to 0 at 300 km), price 20 (falling with the relative
     * price difference), keyword 20; best first.
     */
    private static Object mate(Store st, Req r) {
        Map<String, Object> me = r.user();
        String gxtype = r.param("gxtype", "");
        String type = r.param("appgraintypeid", "");
        String grain = r.param("appgrainid", "");
        String key = r.param("hotselect", "").trim();
        double price = r.doubleParam("gxprice", 0);
        double[] at = latLon(r.param("latitude1"), r.param("longitude1"), me);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : st.table("supplydemand")) {
            if (!"0".equals(statue(p)) || gxtype.equals(Json.str(p.get("gxtype")))
                    || me != null && uid(me).equals(Json.str(p.get("gxuserid")))) {
                continue;
            }
            long score = 0;
            if (!blank(grain) && !"-1".equals(grain) && grain.equals(Json.str(p.get("appgrainid")))) {
                score += 40;
            } else if (!blank(type) && type.equals(Json.str(p.get("appgraintypeid")))) {
                score += 20;
            }
            double[] pat = postLatLon(st, p);
            if (at != null && pat != null) {
                score += Math.round(20 * Math.max(0, 1 - Json.distanceKm(at[0], at[1], pat[0], pat[1]) / 300));
            }
            double other = Json.num(p.get("gxprice"));
            if (price > 0 && other > 0) {
                score += Math.round(20 * Math.max(0, 1 - Math.abs(other - price) / price));
            }
            Map<String, Object> u = userRow(st, p.get("gxuserid"));
            if (!key.isEmpty() && matches(st, p, u, key)) {
                score += 20;
            }
            if (score > 0) {
                Map<String, Object> row = gxRow(st, r, p, me, at);
                row.put("mate", String.valueOf(score));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> m) -> lng(m.get("mate")))
                .thenComparingLong(m -> lng(m.get("gxid"))).reversed());
        return Json.obj("total", rows.size(), "rows", rows);
    }

    /** A post as the lists and the detail screen read it, seen by me from (lat, lon). */
    static Map<String, Object> gxRow(Store st, Req r, Map<String, Object> p, Map<String, Object> me, double[] at) {
        Map<String, Object> u = userRow(st, p.get("gxuserid"));
        Map<String, Object> type = st.byId("graintypes", p.get("appgraintypeid"));
        Map<String, Object> grain = blank(Json.str(p.get("appgrainid"))) ? null : st.byId("grains", p.get("appgrainid"));
        Map<String, Object> d = depotOfUser(st, u);
        double[] pat = postLatLon(st, p);
        String other = Json.str(p.get("otappgrainname"));
        Map<String, Object> row = Json.obj(
                "gxid", lng(p.get("id")), "gxtype", Json.str(p.get("gxtype")), "gxtitle", p.get("gxtitle"),
                "gxprice", Json.str(p.get("gxprice")), "gxamount", Json.str(p.get("gxamount")),
                "appgraintypeid", Json.str(p.get("appgraintypeid")),
                "appgraintypename", type == null ? "" : Json.str(type.get("appgraintypename")),
                "appgrainid", Json.str(p.get("appgrainid")),
                "appgrainname", grain == null ? "" : Json.str(grain.get("appgrainname")),
                "otappgrainname", other.isEmpty() ? null : other,
                "gxrequirement", p.get("gxrequirement"), "gxdeliverday", p.get("gxdeliverday"),
                "gxvalidday", p.get("gxvalidday"), "gxstatue", statue(p),
                "gxpercentage", String.valueOf(lng(p.get("gxpercentage"))),
                "gxpicturename1", Json.abs(r, p.get("gxpicturename1")),
                "gxuserid", Json.str(p.get("gxuserid")),
                "createtime", p.get("createtime"), "moditime", p.get("moditime"),
                "latitude", pat == null ? "" : String.valueOf(pat[0]), "longitude", pat == null ? "" : String.valueOf(pat[1]),
                "distance", at == null || pat == null ? "" : km(Json.distanceKm(at[0], at[1], pat[0], pat[1])),
                "mate", null,
                "attentid", me == null ? null : attentId(st, me, Json.str(p.get("gxuserid"))));
        row.put("realname", u == null ? "" : u.get("realname"));
        row.put("username", u == null ? "" : u.get("realname"));
        row.put("userlevel", u == null ? "" : Json.str(u.get("userlevel")));
        row.put("telphone", u == null ? "" : u.get("telphone"));
        row.put("cityid", postRegion(st, p, "cityid"));
        row.put("cityname", UserApi.region(st, postRegion(st, p, "cityid")));
        row.put("countyname", UserApi.region(st, postRegion(st, p, "countyid")));
        row.put("address", d != null ? d.get("xxdz") : u == null ? "" : u.get("address"));
        row.put("activenu", u == null ? 0L : lng(u.get("activenu")));
        row.put("appraises", d != null ? lng(Math.round(depotScore(st, d))) : u == null ? 0L : lng(Math.round(Json.num(u.get("avgapprasise")))));
        row.put("graindepotid", d == null ? null : Json.str(d.get("id")));
        row.put("kdmc", d == null ? null : d.get("kdmc"));
        row.put("kdqmpath", d == null ? null : d.get("kdqmpath"));
        row.put("condition", d == null ? null : condition(st, d));
        row.put("lxdh", d == null ? null : d.get("lxdh"));
        row.put("xxdz", d == null ? null : d.get("xxdz"));
        return row;
    }

    /** The stored state, with 2 (expired) when a published post is past its valid day. */
    static String statue(Map<String, Object> p) {
        String s = Json.str(p.get("gxstatue"));
        if ("0".equals(s)) {
            String valid = Json.str(p.get("gxvalidday"));
            if (!valid.isEmpty() && valid.compareTo(Json.today()) < 0) {
                return "2";
            }
        }
        return s.isEmpty() ? "0" : s;
    }

    private static boolean matches(Store st, Map<String, Object> p, Map<String, Object> u, String text) {
        Map<String, Object> type = st.byId("graintypes", p.get("appgraintypeid"));
        Map<String, Object> grain = st.byId("grains", p.get("appgrainid"));
        String all = Json.str(p.get("gxtitle")) + "|" + Json.str(p.get("gxrequirement")) + "|"
                + Json.str(p.get("otappgrainname")) + "|" + (type == null ? "" : Json.str(type.get("appgraintypename")))
                + "|" + (grain == null ? "" : Json.str(grain.get("appgrainname"))) + "|"
                + (u == null ? "" : Json.str(u.get("realname")));
        return all.contains(text);
    }

    /** The id of my follow of that user, or null. */
    static String attentId(Store st, Map<String, Object> me, String target) {
        for (Map<String, Object> a : st.table("attents")) {
            if (uid(me).equals(Json.str(a.get("userid"))) && target.equals(Json.str(a.get("gxuserid")))) {
                return Json.str(a.get("id"));
            }
        }
        return null;
    }

    /** A region id of a post: its own, else its publisher's. */
    private static String postRegion(Store st, Map<String, Object> p, String key) {
        if (!blank(Json.str(p.get(key)))) {
            return Json.str(p.get(key));
        }
        Map<String, Object> u = userRow(st, p.get("gxuserid"));
        return u == null ? "" : Json.str(u.get(key));
    }

    /** Where a post was published: its own position, else its depot's or publisher's. */
    private static double[] postLatLon(Store st, Map<String, Object> p) {
        double[] at = latLon(Json.str(p.get("latitude")), Json.str(p.get("longitude")), null);
        if (at != null) {
            return at;
        }
        Map<String, Object> u = userRow(st, p.get("gxuserid"));
        Map<String, Object> d = depotOfUser(st, u);
        if (d != null) {
            return latLon(Json.str(d.get("qywd")), Json.str(d.get("qyjd")), null);
        }
        return u == null ? null : latLon(Json.str(u.get("latitude")), Json.str(u.get("longitude")), null);
    }

    private static double distanceKey(Map<String, Object> row) {
        String d = Json.str(row.get("distance"));
        return d.isEmpty() ? Double.MAX_VALUE : Json.num(d);
    }

    // ================================================================ appointments

    private static Object saveAppointment(Store st, Req r) {
        Map<String, Object> me = r.user();
        JsonObject in;
        try {
            in = JsonParser.parseString(r.param("str", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Json.obj("message", "0");
        }
        Map<String, Object> depot = st.byId("depots", text(in, "graindepotid"));
        Date when = date(text(in, "appselltimestr"));
        if (me == null || depot == null || when == null || Json.num(text(in, "appweight")) <= 0
                || blank(text(in, "grainname"))) {
            return Json.obj("message", "0");
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when);
        for (Map<String, Object> a : st.table("appointments")) {
            String s = Json.str(a.get("appstatus"));
            Date other = date(Json.str(a.get("appselltimestr")));
            // the app tells the seller "半小时内已有预约": a live booking of theirs within half an hour
            if (uid(me).equals(Json.str(a.get("userid"))) && other != null
                    && Math.abs(other.getTime() - when.getTime()) < 30 * 60 * 1000L
                    && ("0".equals(s) || "1".equals(s))) {
                return Json.obj("message", "1");
            }
        }
        Map<String, Object> a = Json.obj(
                "apptype", value(blank(text(in, "apptype")) ? "1" : text(in, "apptype")),
                "userid", me.get("id"),
                "companyid", depot.get("companyid"), "graindepotid", depot.get("id"),
                "grainname", text(in, "grainname"), "graincode", text(in, "graincode"),
                "appselltimestr", time, "appweight", text(in, "appweight"),
                "username", text(in, "username"), "userphone", text(in, "userphone"),
                "appstatus", 0L, "reason", "", "apprasise", "0", "apprasise2", "0",
                "createtime", Json.now(), "moditime", Json.now());
        st.insert("appointments", a);
        return Json.obj("message", "2", "item", appointmentRow(st, a, me));
    }

    private static Object findAppointments(Store st, Req r) {
        Map<String, Object> me = r.user();
        List<String> provinces = ids(r.param("provinceids"));
        List<String> cities = ids(r.param("cityids"));
        List<String> counties = ids(r.param("countyids"));
        List<String> companies = ids(r.param("companyids"));
        List<String> depots = ids(r.param("graindepotids"));
        String userid = r.param("userid", "");
        if (provinces.isEmpty() && cities.isEmpty() && counties.isEmpty() && companies.isEmpty() && depots.isEmpty()
                && blank(userid)) {
            // no filter sent: the session user's own scope (a visitor's is empty)
            String level = me == null ? "" : Json.str(me.get("userlevel"));
            if ("2".equals(level)) {
                provinces = ids(Json.str(me.get("provinceid")));
            } else if ("3".equals(level)) {
                cities = ids(Json.str(me.get("cityid")));
            } else if ("4".equals(level)) {
                counties = ids(Json.str(me.get("countyid")));
            } else if ("5".equals(level)) {
                companies = ids(Json.str(me.get("companyid")));
            } else if ("6".equals(level)) {
                depots = ids(Json.str(me.get("graindepotid")));
            }
            userid = me == null ? "-" : uid(me);
            if (!provinces.isEmpty() || !cities.isEmpty() || !counties.isEmpty() || !companies.isEmpty() || !depots.isEmpty()) {
                userid = "";
            }
        }
        String apptype = r.param("apptype", "");
        String status = r.param("appstatus", "");
        Date from = date(r.param("yytime", ""));
        Date to = date(r.param("ddtime", ""));
        List<Map<String, Object>> all = new ArrayList<>();
        Map<String, Double> tons = new LinkedHashMap<>();
        tons.put("籼稻", 0.0);
        tons.put("小麦", 0.0);
        tons.put("粳稻", 0.0);
        for (Map<String, Object> a : st.table("appointments")) {
            Map<String, Object> d = st.byId("depots", a.get("graindepotid"));
            String day = Json.str(a.get("appselltimestr"));
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (!blank(userid) && !userid.equals(Json.str(a.get("userid")))
                    || !blank(apptype) && !apptype.equals(Json.str(a.get("apptype")))
                    || !blank(status) && !status.equals(Json.str(a.get("appstatus")))
                    || !depots.isEmpty() && !depots.contains(Json.str(a.get("graindepotid")))
                    || !companies.isEmpty() && !companies.contains(Json.str(a.get("companyid")))
                    || d == null && !(provinces.isEmpty() && cities.isEmpty() && counties.isEmpty())
                    || d != null && !provinces.isEmpty() && !provinces.contains(Json.str(d.get("provinceid")))
                    || d != null && !cities.isEmpty() && !cities.contains(Json.str(d.get("cityid")))
                    || d != null && !counties.isEmpty() && !counties.contains(Json.str(d.get("countyid")))
                    || from != null && day.compareTo(day(from)) < 0
                    || to != null && day.compareTo(day(to)) > 0) {
                continue;
            }
            all.add(a);
            String grain = Json.str(a.get("grainname"));
            if (tons.containsKey(grain) && Arrays.asList("0", "1", "3").contains(Json.str(a.get("appstatus")))) {
                tons.put(grain, tons.get(grain) + Json.num(a.get("appweight")) / 1000);
            }
        }
        all.sort(Comparator.comparingLong((Map<String, Object> a) -> lng(a.get("id"))).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : all) {
            rows.add(appointmentRow(st, a, me));
        }
        int size = r.intParam("Rows", r.intParam("rows", 10));
        Map<String, Object> out = gsList(rows, r.intParam("page", 1), size);
        Map<String, Object> total = new LinkedHashMap<>();
        for (Map.Entry<String, Double> e : tons.entrySet()) {
            total.put(e.getKey(), plain(e.getValue(), 3));
        }
        out.put("totalmap", total);
        return out;
    }

    /** An appointment as the lists read it; pj (apprasise) is the rating given by the viewer's side. */
    private static Map<String, Object> appointmentRow(Store st, Map<String, Object> a, Map<String, Object> viewer) {
        Map<String, Object> c = st.byId("companies", a.get("companyid"));
        Map<String, Object> d = st.byId("depots", a.get("graindepotid"));
        boolean depotSide = viewer != null && "6".equals(Json.str(viewer.get("userlevel")));
        return Json.obj(
                "appointmentid", Json.str(a.get("id")), "apptype", Json.str(a.get("apptype")),
                "companyid", Json.str(a.get("companyid")), "companyname", c == null ? "" : c.get("companyname"),
                "graindepotid", Json.str(a.get("graindepotid")), "kdmc", d == null ? null : d.get("kdmc"),
                "grainname", a.get("grainname"), "graincode", a.get("graincode"),
                "username", a.get("username"), "userphone", a.get("userphone"),
                "appweight", Json.str(a.get("appweight")), "appselltimestr", a.get("appselltimestr"),
                "reason", Json.str(a.get("reason")), "appstatus", Json.str(a.get("appstatus")),
                "apprasise", Json.str(a.get(depotSide ? "apprasise2" : "apprasise")),
                "userid", lng(a.get("userid")), "createtime", a.get("createtime"));
    }

    /** Depot staff (level 6) handle their depot's appointments; a call without a session is not checked. */
    private static boolean mayHandle(Store st, Map<String, Object> me, Map<String, Object> a) {
        if (me == null) {
            return true;
        }
        Map<String, Object> d = depotOfUser(st, me);
        return d != null && Json.str(d.get("id")).equals(Json.str(a.get("graindepotid")));
    }

    /** Cancelling costs the user 2 activity points. */
    static void penalise(Store st, Object userId) {
        Map<String, Object> u = userRow(st, userId);
        if (u != null) {
            u.put("activenu", Math.max(0, lng(u.get("activenu")) - 2));
        }
    }

    // ================================================================ ratings

    /**
     * A rating of type 1 (drying booking), 2 (grain-sale appointment) or 3 (planting contract) by the
     * session user: stored on the record for the rater's side, then the rated user's avgapprasise
     * (and a depot's score) is recomputed from every rating they received.
     */
    private static Object appraise(Store st, Req r) {
        Map<String, Object> me = r.user();
        String type = r.param("type", "");
        double score = r.doubleParam("appraises", 0);
        if (score <= 0 || score > 5) {
            return Json.obj("message", 0);
        }
        String raterId = me == null ? "" : uid(me);
        String target = r.param("auserid", "");
        Object depotTarget = null;
        Map<String, Object> rec;
        String field;
        if ("1".equals(type)) {
            rec = st.byId("dryingbookings", r.param("appraiseid"));
            if (rec == null) {
                return Json.obj("message", 0);
            }
            if (raterId.equals(Json.str(rec.get("userid")))) {
                field = "apprasise";
                target = Json.str(rec.get("ownerid"));
            } else {
                field = "apprasise2";
                target = Json.str(rec.get("userid"));
            }
        } else if ("2".equals(type)) {
            rec = st.byId("appointments", r.param("appraiseid"));
            if (rec == null) {
                return Json.obj("message", 0);
            }
            if (raterId.equals(Json.str(rec.get("userid")))) {
                field = "apprasise";
                depotTarget = rec.get("graindepotid");
                Map<String, Object> staff = depotUser(st, depotTarget);
                target = staff == null ? "" : uid(staff);
            } else {
                field = "apprasise2";
                target = Json.str(rec.get("userid"));
            }
        } else if ("3".equals(type)) {
            rec = st.byId("contracts", r.param("appraiseid"));
            if (rec == null) {
                return Json.obj("message", 0);
            }
            if (raterId.equals(Json.str(rec.get("userid")))) {
                field = "apprasise";
                target = Json.str(rec.get("userid1"));
            } else {
                field = "apprasise1";
                target = Json.str(rec.get("userid"));
            }
        } else {
            return Json.obj("message", 0);
        }
        rec.put(field, plain(score, 1));
        String t = type;
        String rid = Json.str(rec.get("id"));
        String f = field;
        st.delete("appraisals", x -> t.equals(Json.str(x.get("type"))) && rid.equals(Json.str(x.get("appraiseid")))
                && f.equals(Json.str(x.get("side"))));
        st.insert("appraisals", Json.obj("type", Long.parseLong(type), "appraiseid", rec.get("id"), "side", field,
                "raterid", value(raterId), "auserid", value(target), "graindepotid", depotTarget,
                "appraises", score, "createtime", Json.now()));
        recompute(st, target);
        if (depotTarget != null) {
            Map<String, Object> d = st.byId("depots", depotTarget);
            if (d != null) {
                d.put("appraises", depotScore(st, d));
            }
        }
        return Json.obj("message", 2);
    }

    /** A user's avgapprasise: the mean of the ratings they received, one decimal. */
    static void recompute(Store st, String userId) {
        Map<String, Object> u = userRow(st, userId);
        if (u == null) {
            return;
        }
        double sum = 0;
        int n = 0;
        for (Map<String, Object> x : st.table("appraisals")) {
            if (userId.equals(Json.str(x.get("auserid")))) {
                sum += Json.num(x.get("appraises"));
                n++;
            }
        }
        u.put("avgapprasise", n == 0 ? 0.0 : Math.round(sum / n * 10) / 10.0);
    }

    /** A depot's score: the mean of the ratings its sellers gave it, else its seeded score. */
    static double depotScore(Store st, Map<String, Object> d) {
        double sum = 0;
        int n = 0;
        for (Map<String, Object> x : st.table("appraisals")) {
            if (x.get("graindepotid") != null && Json.str(d.get("id")).equals(Json.str(x.get("graindepotid")))) {
                sum += Json.num(x.get("appraises"));
                n++;
            }
        }
        return n == 0 ? Json.num(d.get("appraises")) : Math.round(sum / n * 10) / 10.0;
    }

    // ================================================================ prices

    private static List<Map<String, Object>> rules(Store st, String graincode) {
        List<Map<String, Object>> out = st.where("pricerules", x -> graincode.equals(Json.str(x.get("graincode"))));
        out.sort(Comparator.comparingLong(x -> lng(x.get("grade"))));
        return out;
    }

    /**
     * The grade comes from the grain's grading value (the lowest grade whose minimum it reaches, or
     * the grade sent); the unit price (yuan/kg) is that grade's rule; the deduction follows the water
     * content: 1.5% of the weight per point above the standard, an increase of 1.5% per point
     * below it (at most 1 point). Without a reachable grade the reply is {"total":0}.
     */
    private static Object calculate(Store st, Req r) {
        String code = r.param("graincode", "");
        Map<String, Object> grain = null;
        for (Map<String, Object> g : st.table("commongrains")) {
            if (code.equals(Json.str(g.get("graincode")))) {
                grain = g;
            }
        }
        List<Map<String, Object>> rules = rules(st, code);
        double weight = r.doubleParam("zliang", 0);
        if (grain == null || rules.isEmpty() || weight <= 0) {
            return Json.obj("total", 0, "rows", new ArrayList<>());
        }
        Map<String, Object> rule = null;
        String grade = r.param("grade", "");
        if (!blank(grade)) {
            for (Map<String, Object> x : rules) {
                if (grade.equals(Json.str(x.get("grade")))) {
                    rule = x;
                }
            }
        } else {
            String key = Json.str(grain.get("gradekey"));
            if (blank(r.param(key))) {
                return Json.obj("total", 0, "rows", new ArrayList<>());
            }
            double v = paramValue(grain, key, r.param(key));
            for (Map<String, Object> x : rules) {
                if (rule == null && v >= Json.num(x.get("minvalue"))) {
                    rule = x;
                }
            }
        }
        if (rule == null) {
            return Json.obj("total", 0, "rows", new ArrayList<>());
        }
        double deduct = 0;
        String waterKey = Json.str(grain.get("waterkey"));
        if (!waterKey.isEmpty() && !blank(r.param(waterKey))) {
            double over = paramValue(grain, waterKey, r.param(waterKey)) - Json.num(grain.get("waterstd"));
            deduct = weight * Math.max(over, -1) * 1.5 / 100;
        }
        double price = Json.num(rule.get("djia"));
        double net = weight - deduct;
        int g = (int) lng(rule.get("grade"));
        Map<String, Object> row = Json.obj("grade", String.valueOf(g), // the grade code: the app's Rows turns it into its label
                "djia", plain(price, 4), "zliang", plain(weight, 2), "kliang", plain(deduct, 2),
                "jszl", plain(net, 2), "zjia", plain(net * price, 2), "graincode", code,
                "grainname", grain.get("grainname"));
        return Json.obj("total", 1, "rows", Arrays.asList(row));
    }

    /** A sent quality value in the unit of the rules: fields labelled with % arrive divided by 100. */
    private static double paramValue(Map<String, Object> grain, String key, String sent) {
        double v = Json.num(sent);
        Object params = grain.get("param");
        if (params instanceof List) {
            for (Object o : (List<?>) params) {
                if (o instanceof Map && ((Map<?, ?>) o).containsKey(key)
                        && String.valueOf(((Map<?, ?>) o).get(key)).contains("%")) {
                    return v * 100;
                }
            }
        }
        return v;
    }

    /** Weekly buy prices of the chosen price types between two dates; a city's own rows when it has any, else its province's. */
    private static Object priceTrend(Store st, Req r) {
        List<String> types = ids(r.param("appgraintypeid"));
        Date from = date(r.param("begindate", ""));
        Date to = date(r.param("enddate", ""));
        String province = r.param("provinceid", "");
        String city = r.param("cityid", "");
        boolean cityRows = false;
        for (Map<String, Object> p : st.table("pricetrend")) {
            if (!blank(city) && city.equals(Json.str(p.get("cityid"))) && types.contains(Json.str(p.get("pricetypeid")))) {
                cityRows = true;
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : st.table("pricetrend")) {
            if (!types.contains(Json.str(p.get("pricetypeid")))) {
                continue;
            }
            if (cityRows ? !city.equals(Json.str(p.get("cityid")))
                    : !blank(Json.str(p.get("cityid"))) || !blank(province) && !province.equals(Json.str(p.get("provinceid")))) {
                continue;
            }
            Calendar week = weekStart((int) lng(p.get("weeksago")));
            String day = day(week.getTime());
            if (from != null && day.compareTo(day(from)) < 0 || to != null && day.compareTo(day(to)) > 0) {
                continue;
            }
            Map<String, Object> t = st.byId("pricetypes", p.get("pricetypeid"));
            rows.add(Json.obj("id", lng(p.get("id")), "pricetypeid", lng(p.get("pricetypeid")),
                    "grainname", t == null ? "" : t.get("grainname"), "buyprice", lng(p.get("buyprice")),
                    "reportyear", (long) week.getWeekYear(), "reportweek", (long) week.get(Calendar.WEEK_OF_YEAR),
                    "reportdate", day));
        }
        rows.sort(Comparator.comparing((Map<String, Object> m) -> Json.str(m.get("reportdate")))
                .thenComparingLong(m -> lng(m.get("pricetypeid"))));
        return Json.obj("total", rows.size(), "rows", rows);
    }

    /** The Monday of the ISO week that lies the given number of weeks before this one. */
    private static Calendar weekStart(int weeksAgo) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.add(Calendar.WEEK_OF_YEAR, -weeksAgo);
        return c;
    }

    // ================================================================ shared helpers

    static String uid(Map<String, Object> u) {
        return u == null ? "" : Json.str(u.get("id"));
    }

    static Map<String, Object> userRow(Store st, Object id) {
        return id == null || blank(String.valueOf(id)) ? null : st.byId("users", id);
    }

    /** The depot a level-6 user works for, or null. */
    static Map<String, Object> depotOfUser(Store st, Map<String, Object> u) {
        if (u == null || !"6".equals(Json.str(u.get("userlevel"))) || blank(Json.str(u.get("graindepotid")))) {
            return null;
        }
        return st.byId("depots", u.get("graindepotid"));
    }

    /** A depot's storage state: its staff user's (edited in the profile) when set, else the depot's own. */
    static String condition(Store st, Map<String, Object> d) {
        Map<String, Object> staff = depotUser(st, d.get("id"));
        String c = staff == null ? "" : Json.str(staff.get("condition"));
        return blank(c) ? Json.str(d.get("condition")) : c;
    }

    /** The level-6 user of a depot, or null. */
    static Map<String, Object> depotUser(Store st, Object depotId) {
        for (Map<String, Object> u : st.table("users")) {
            if ("6".equals(Json.str(u.get("userlevel"))) && Json.str(depotId).equals(Json.str(u.get("graindepotid")))) {
                return u;
            }
        }
        return null;
    }

    static boolean closed(Map<String, Object> d) {
        return "1".equals(Json.str(d.get("closed")));
    }

    /** A row of companies or depots within the region filters (empty filters match all). */
    static boolean inRegion(Map<String, Object> row, String provinces, String cities, String counties) {
        List<String> p = ids(provinces);
        List<String> c = ids(cities);
        List<String> k = ids(counties);
        return (p.isEmpty() || p.contains(Json.str(row.get("provinceid"))))
                && (c.isEmpty() || c.contains(Json.str(row.get("cityid"))))
                && (k.isEmpty() || k.contains(Json.str(row.get("countyid"))));
    }

    /** The comma-separated ids of a field ("all" and blanks dropped). */
    static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) {
            for (String x : s.split(",")) {
                if (!blank(x.trim()) && !"all".equals(x.trim())) {
                    out.add(x.trim());
                }
            }
        }
        return out;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    static long lng(Object o) {
        return Math.round(Json.num(o));
    }

    /** A whole number as Long, other text as is. */
    static Object value(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return s.trim();
        }
    }

    /** {lat, lon} from the values sent, else the user's position, else null (0 counts as missing). */
    static double[] latLon(String lat, String lon, Map<String, Object> fallback) {
        double a = Json.num(lat);
        double o = Json.num(lon);
        if (a != 0 && o != 0 && Math.abs(a) <= 90 && Math.abs(o) <= 180) {
            return new double[]{a, o};
        }
        if (fallback != null) {
            return latLon(Json.str(fallback.get("latitude")), Json.str(fallback.get("longitude")), null);
        }
        return null;
    }

    /** A distance in km as the lists show it ("12.3"). */
    static String km(double km) {
        return String.format(Locale.US, "%.1f", km);
    }

    /** A number without trailing zeros, rounded to the given decimals. */
    static String plain(double v, int decimals) {
        BigDecimal d = BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }

    private static final Pattern DATE = Pattern.compile(
            "(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");

    /** Parses "yyyy-M-d", "yyyy-M-d H:m" or "yyyy-M-d H:m:s" (any separators), or null. */
    static Date date(String s) {
        if (s == null) {
            return null;
        }
        Matcher m = DATE.matcher(s.trim());
        if (!m.matches()) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        return c.getTime();
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    /** A date text as "yyyy-MM-dd", or the text itself when it is no date. */
    static String day(String s) {
        Date d = date(s);
        return d == null ? s.trim() : day(d);
    }

    /** A date-time text as "yyyy-MM-dd HH:mm:ss", or the text itself when it is no date. */
    static String time(String s) {
        Date d = date(s);
        return d == null ? s.trim() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** A list read through GetServeInfo: {"total":0} when the page is empty, else the true total and the page. */
    static Map<String, Object> gsList(List<?> rows, int page, int size) {
        Map<String, Object> out = Json.page(rows, page, size);
        if (((List<?>) out.get("rows")).isEmpty()) {
            out.put("total", 0);
        }
        return out;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
