// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The directory: yellow pages of firms and depots (users of level 6, 11 and 12), a firm's page with
 * its pictures and the editing of one's own page, a depot's page, and the Mine tab's collection
 * lists. Collections are the "collect" rows written by news_shouCang (type 3 = a firm's user id,
 * type 4 = a depot id).
 * <p>
 * Tables: enterpriseimages (userid, type 1 banner / 2-5 galleries, url relative to /grainplat/).
 */
class DirectoryApi {

    private static final List<String> LISTED = Arrays.asList("6", "11", "12");

    static void register(StubServer s) {
        Store st = s.store;

        s.on("user_findQiye", r -> {
            Map<String, Object> me = r.user();
            String city = r.param("cityid", "");
            String text = r.param("search", "").trim();
            int type = r.intParam("type", 0);
            int scope = r.intParam("scope", 0);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> u : st.table("users")) {
                String level = Json.str(u.get("userlevel"));
                if (!LISTED.contains(level) || type != 0 && !String.valueOf(type).equals(level)
                        || scope >= 1 && scope <= TradeApi.FLAGS.length && TradeApi.lng(u.get(TradeApi.FLAGS[scope - 1])) != 1
                        || !TradeApi.blank(city) && !"all".equals(city) && !city.equals(Json.str(u.get("cityid")))
                        || !text.isEmpty() && !(name(st, u) + "|" + Json.str(u.get("address")) + "|"
                        + Json.str(u.get("erterprisedetail"))).contains(text)) {
                    continue;
                }
                found.add(u);
            }
            found.sort(Comparator.comparingLong((Map<String, Object> u) -> -TradeApi.lng(u.get("activenu")))
                    .thenComparingLong(u -> TradeApi.lng(u.get("id"))));
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> u : found) {
                Map<String, Object> d = TradeApi.depotOfUser(st, u);
                Map<String, Object> row = Json.obj("userid", TradeApi.lng(u.get("id")), "realname", name(st, u),
                        "username", name(st, u), "activenu", TradeApi.lng(u.get("activenu")),
                        "address", d != null ? d.get("xxdz") : u.get("address"), "userpic", Json.rel(u.get("userpic")),
                        "userlevel", Json.str(u.get("userlevel")), "iscollect", collected(st, me, u) ? 1L : 0L,
                        "avgapprasise", Json.num(u.get("avgapprasise")),
                        "graindepotid", d == null ? null : TradeApi.lng(d.get("id")),
                        "isreported", reported(st, u) ? 1L : 0L);
                for (String f : TradeApi.FLAGS) {
                    row.put(f, TradeApi.lng(u.get(f)));
                }
                rows.add(row);
            }
            return Json.page(rows, r.intParam("page", 1), r.intParam("rows", 10));
        });

        s.on("user_getQiyeDetail", r -> {
            Map<String, Object> u = TradeApi.userRow(st, r.param("userid"));
            if (u == null) {
                return Json.obj("message", "0");
            }
            String id = TradeApi.uid(u);
            List<Object> images = new ArrayList<>();
            for (Map<String, Object> i : st.table("enterpriseimages")) {
                if (id.equals(Json.str(i.get("userid")))) {
                    images.add(Json.obj("type", TradeApi.lng(i.get("type")), "url", Json.rel(i.get("url"))));
                }
            }
            Map<String, Object> out = Json.obj("userid", TradeApi.lng(u.get("id")), "realname", name(st, u),
                    "telphone", u.get("telphone"), "address", u.get("address"), "userlevel", Json.str(u.get("userlevel")),
                    "activenu", TradeApi.lng(u.get("activenu")), "collectnum", (long) collectors(st, u).size(),
                    "erterprisedetail", Json.str(u.get("erterprisedetail")), "iscollect", collected(st, r.user(), u) ? 1L : 0L,
                    "images", images, "avgapprasise", Json.num(u.get("avgapprasise")),
                    "latitude", Json.str(u.get("latitude")), "longitude", Json.str(u.get("longitude")),
                    "userpic", Json.rel(u.get("userpic")));
            for (String f : TradeApi.FLAGS) {
                out.put(f, TradeApi.lng(u.get(f)));
            }
            return out;
        });

        s.on("user_updatePriseInfo", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> u = TradeApi.userRow(st, r.param("userid"));
            String name = r.param("username", "").trim();
            if (u == null || me != null && !TradeApi.uid(me).equals(TradeApi.uid(u)) || name.isEmpty()) {
                return Json.obj("message", "0");
            }
            List<Object[]> images = new ArrayList<>();
            if (!TradeApi.blank(r.param("images"))) {
                try {
                    JsonArray a = JsonParser.parseString(r.param("images")).getAsJsonArray();
                    for (JsonElement e : a) {
                        long type = e.getAsJsonObject().get("type").getAsLong();
                        String url = Json.rel(e.getAsJsonObject().get("url").getAsString());
                        if (type >= 1 && type <= 5 && !TradeApi.blank(url)) {
                            images.add(new Object[]{type, url});
                        }
                    }
                } catch (RuntimeException e) {
                    return Json.obj("message", "0");
                }
            }
            u.put("realname", name);
            u.put("address", r.param("address", "").trim());
            if (!TradeApi.blank(r.param("telphone"))) {
                u.put("telphone", r.param("telphone").trim());
            }
            u.put("erterprisedetail", r.param("erterprisedetail", "").trim());
            u.put("enternumb", 1L);
            String id = TradeApi.uid(u);
            st.delete("enterpriseimages", i -> id.equals(Json.str(i.get("userid"))));
            for (Object[] i : images) {
                st.insert("enterpriseimages", Json.obj("userid", u.get("id"), "type", i[0], "url", i[1]));
            }
            return Json.obj("message", "1");
        });

        s.on("releaseGX_findGraindepot", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> d = TradeApi.blank(r.param("graindepotid")) ? null : st.byId("depots", r.param("graindepotid"));
            if (d == null) {
                d = TradeApi.depotOfUser(st, TradeApi.userRow(st, r.param("gxuserid")));
            }
            if (d == null) {
                return Json.obj("gxuserid", r.param("gxuserid"), "pzlist", new ArrayList<>(), "rows", new ArrayList<>());
            }
            Map<String, Object> staff = TradeApi.depotUser(st, d.get("id"));
            String staffId = staff == null ? "" : TradeApi.uid(staff);
            List<Object> posts = new ArrayList<>();
            for (Map<String, Object> p : st.table("supplydemand")) {
                if (!staffId.isEmpty() && staffId.equals(Json.str(p.get("gxuserid"))) && "0".equals(TradeApi.statue(p))) {
                    Map<String, Object> t = st.byId("graintypes", p.get("appgraintypeid"));
                    Map<String, Object> g = st.byId("grains", p.get("appgrainid"));
                    String variety = (g == null ? "" : Json.str(g.get("appgrainname"))) + Json.str(p.get("otappgrainname"));
                    posts.add(Json.obj("gxid", TradeApi.lng(p.get("id")), "gxtype", Json.str(p.get("gxtype")),
                            "appgraintypename", t == null ? "" : t.get("appgraintypename"),
                            "appgrainname", variety.isEmpty() && t != null ? Json.str(t.get("appgraintypename")) : variety,
                            "otappgrainname", p.get("otappgrainname"),
                            "gxamount", Json.str(p.get("gxamount")), "gxprice", Json.str(p.get("gxprice"))));
                }
            }
            Map<String, Object> c = st.byId("companies", d.get("companyid"));
            String today = Json.today();
            String depotId = Json.str(d.get("id"));
            long booked = st.where("appointments", a -> depotId.equals(Json.str(a.get("graindepotid")))
                    && Json.str(a.get("appselltimestr")).startsWith(today)
                    && Arrays.asList("0", "1", "3").contains(Json.str(a.get("appstatus")))).size();
            Map<String, Object> row = Json.obj("graindepotid", depotId, "kdmc", d.get("kdmc"), "xxdz", d.get("xxdz"),
                    "lxdh", d.get("lxdh"), "kdqmpath", d.get("kdqmpath"), "kdsypath", d.get("kdsypath"),
                    "qywd", Json.str(d.get("qywd")), "qyjd", Json.str(d.get("qyjd")),
                    "latitude", Json.str(d.get("qywd")), "longitude", Json.str(d.get("qyjd")),
                    "companyid", Json.str(d.get("companyid")), "companyname", c == null ? null : c.get("companyname"),
                    "qymc", c == null ? null : c.get("companyname"), "condition", TradeApi.condition(st, d),
                    "collectnum", (long) depotCollectors(st, d).size(), "sumyy", String.valueOf(booked),
                    "iscollect", collectedDepot(st, me, d) ? 1L : 0L,
                    "activenu", staff == null ? TradeApi.lng(d.get("activenu")) : TradeApi.lng(staff.get("activenu")),
                    "appraises", Math.round(TradeApi.depotScore(st, d)));
            return Json.obj("gxuserid", staffId, "pzlist", posts, "rows", Arrays.asList(row));
        });

        // the firms I collected (the only list type the app asks for is 6)
        s.on("user_findMyShoucang", r -> {
            Map<String, Object> me = r.user();
            if (me == null && r.param("userid") != null) {
                me = TradeApi.userRow(st, r.param("userid"));
            }
            List<Object> rows = new ArrayList<>();
            if (me != null) {
                String mine = TradeApi.uid(me);
                List<Map<String, Object>> all = st.where("collect", c -> mine.equals(Json.str(c.get("userid")))
                        && TradeApi.lng(c.get("type")) == 3);
                for (int i = all.size() - 1; i >= 0; i--) {
                    Map<String, Object> u = TradeApi.userRow(st, all.get(i).get("targetid"));
                    if (u != null) {
                        rows.add(userRow(st, u, all.get(i), true));
                    }
                }
            }
            return Json.obj("total", rows.size(), "rows", rows);
        });

        // the users who collected me (or my depot); iscollect tells whether I collected them back
        s.on("user_findShoucangWd", r -> {
            Map<String, Object> me = r.user();
            List<Object> rows = new ArrayList<>();
            if (me != null) {
                List<String> seen = new ArrayList<>();
                List<Map<String, Object>> all = collectors(st, me);
                for (int i = all.size() - 1; i >= 0; i--) {
                    Map<String, Object> u = TradeApi.userRow(st, all.get(i).get("userid"));
                    if (u != null && !seen.contains(TradeApi.uid(u))) {
                        seen.add(TradeApi.uid(u));
                        rows.add(userRow(st, u, all.get(i), collected(st, me, u)));
                    }
                }
            }
            return Json.obj("total", rows.size(), "rows", rows);
        });

        // the depots I collected
        s.on("releaseGX_findMyFavourGraindepot", r -> {
            Map<String, Object> me = r.user();
            List<Object> rows = new ArrayList<>();
            if (me != null) {
                String mine = TradeApi.uid(me);
                List<Map<String, Object>> all = st.where("collect", c -> mine.equals(Json.str(c.get("userid")))
                        && TradeApi.lng(c.get("type")) == 4);
                List<String> seen = new ArrayList<>();
                for (int i = all.size() - 1; i >= 0; i--) {
                    Map<String, Object> d = depotOfTarget(st, all.get(i).get("targetid"));
                    if (d == null || seen.contains(Json.str(d.get("id")))) {
                        continue;
                    }
                    seen.add(Json.str(d.get("id")));
                    Map<String, Object> staff = TradeApi.depotUser(st, d.get("id"));
                    rows.add(Json.obj("userid", staff == null ? null : TradeApi.lng(staff.get("id")),
                            "graindepotid", Json.str(d.get("id")), "kdmc", d.get("kdmc"), "xxdz", d.get("xxdz"),
                            "activenu", staff == null ? TradeApi.lng(d.get("activenu")) : TradeApi.lng(staff.get("activenu")),
                            "appraises", Math.round(TradeApi.depotScore(st, d)), "createtime", all.get(i).get("createtime")));
                }
            }
            return Json.obj("total", rows.size(), "rows", rows);
        });
    }

    /** A user as the collection lists read it. */
    private static Map<String, Object> userRow(Store st, Map<String, Object> u, Map<String, Object> collect, boolean iscollect) {
        Map<String, Object> d = TradeApi.depotOfUser(st, u);
        Map<String, Object> row = Json.obj("id", Json.str(collect.get("id")), "userid", TradeApi.uid(u),
                "username", name(st, u), "realname", name(st, u), "activenu", TradeApi.lng(u.get("activenu")),
                "userlevel", TradeApi.lng(u.get("userlevel")), "createtimestr", Json.str(collect.get("createtime")),
                "userpic", TradeApi.blank(Json.str(u.get("userpic"))) ? null : Json.rel(u.get("userpic")),
                "iscollect", iscollect ? 1L : 0L, "graindepotid", d == null ? null : Json.str(d.get("id")));
        for (String f : TradeApi.FLAGS) {
            row.put(f, TradeApi.lng(u.get(f)));
        }
        return row;
    }

    /** The name shown for a listed user: a depot user's depot name, else the user's name. */
    private static String name(Store st, Map<String, Object> u) {
        Map<String, Object> d = TradeApi.depotOfUser(st, u);
        return d != null ? Json.str(d.get("kdmc")) : Json.str(u.get("realname"));
    }

    /** Whether I collected that user: a firm as type 3, a depot user through its depot (type 4). */
    private static boolean collected(Store st, Map<String, Object> me, Map<String, Object> u) {
        if (me == null) {
            return false;
        }
        Map<String, Object> d = TradeApi.depotOfUser(st, u);
        return NewsApi.collected(st, me, 3, u.get("id")) || d != null && collectedDepot(st, me, d);
    }

    /** Whether I collected the depot (the collection lists also send a depot user's id as type 4). */
    private static boolean collectedDepot(Store st, Map<String, Object> me, Map<String, Object> d) {
        if (me == null) {
            return false;
        }
        Map<String, Object> staff = TradeApi.depotUser(st, d.get("id"));
        return NewsApi.collected(st, me, 4, d.get("id")) || staff != null && NewsApi.collected(st, me, 4, staff.get("id"));
    }

    /** The collections of a user (type 3) and, for a depot user, of the depot (type 4). */
    private static List<Map<String, Object>> collectors(Store st, Map<String, Object> u) {
        String id = TradeApi.uid(u);
        Map<String, Object> d = TradeApi.depotOfUser(st, u);
        List<Map<String, Object>> out = st.where("collect", c -> TradeApi.lng(c.get("type")) == 3 && id.equals(Json.str(c.get("targetid"))));
        if (d != null) {
            out.addAll(depotCollectors(st, d));
        }
        return out;
    }

    private static List<Map<String, Object>> depotCollectors(Store st, Map<String, Object> d) {
        String id = Json.str(d.get("id"));
        Map<String, Object> staff = TradeApi.depotUser(st, d.get("id"));
        String staffId = staff == null ? "-" : TradeApi.uid(staff);
        return st.where("collect", c -> TradeApi.lng(c.get("type")) == 4
                && (id.equals(Json.str(c.get("targetid"))) || staffId.equals(Json.str(c.get("targetid")))));
    }

    /** The depot a type-4 collection names: a depot id, else a depot user's id. */
    private static Map<String, Object> depotOfTarget(Store st, Object target) {
        Map<String, Object> d = st.byId("depots", target);
        return d != null ? d : TradeApi.depotOfUser(st, TradeApi.userRow(st, target));
    }

    /** A firm is hidden while a report against its page (accusetable ENTERPRISEINFO) has no result yet. */
    private static boolean reported(Store st, Map<String, Object> u) {
        String id = TradeApi.uid(u);
        for (Map<String, Object> a : st.table("accuses")) {
            if ("ENTERPRISEINFO".equals(Json.str(a.get("accusetable"))) && id.equals(Json.str(a.get("userid1")))
                    && TradeApi.blank(Json.str(a.get("accuseresult")))) {
                return true;
            }
        }
        return false;
    }
}
