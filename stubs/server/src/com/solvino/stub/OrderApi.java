// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Planting orders (orderPlant_*): orders with drafts and favourites, contracts taken on orders and
 * their trace records.
 * <p>
 * Tables: plantorders (orderstatus 0 draft, 1 published, 3 deleted; 2 expired is computed from
 * validday), orderfavourites (the row id is the app's mfid), contracts (orderstatus 0 awaiting
 * submission, 1 awaiting confirmation, 2 confirmed, 3 cancelled; userid = order owner, userid1 =
 * taker; apprasise = the owner's rating, apprasise1 = the taker's), contracttraces.
 * Price types: 1 buying price per jin, 2 subsidy per mu and year, 3 price per greenhouse, 4 free text.
 */
class OrderApi {

    static void register(StubServer s) {
        Store st = s.store;

        s.on("orderPlant_findSelectOrderPlant", r -> findOrders(st, r));
        s.on("orderPlant_findTheOrderPlant", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> o = null;
            if (!TradeApi.blank(r.param("orderid"))) {
                o = st.byId("plantorders", r.param("orderid"));
            } else if ("2".equals(r.param("type")) && me != null) {
                for (Map<String, Object> x : st.table("plantorders")) {
                    if (TradeApi.uid(me).equals(Json.str(x.get("userid"))) && "0".equals(Json.str(x.get("orderstatus")))) {
                        o = x; // the latest draft
                    }
                }
            }
            if (o == null) {
                return Json.obj("total", 0, "rows", new ArrayList<>());
            }
            return Json.obj("total", 1, "rows", Arrays.asList(detail(st, r, o, me)));
        });
        s.on("orderPlant_addAddOrderPlant", r -> saveOrder(st, r));
        s.on("orderPlant_deleteOrderPlant", r -> {
            Map<String, Object> o = st.byId("plantorders", r.param("orderid"));
            Map<String, Object> me = r.user();
            if (o == null || me == null || !TradeApi.uid(me).equals(Json.str(o.get("userid")))) {
                return Json.obj("message", "0");
            }
            o.put("orderstatus", 3L);
            o.put("moditime", Json.now());
            return Json.obj("message", "2");
        });
        s.on("orderPlant_addFavourate", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> o = st.byId("plantorders", r.param("orderid"));
            if (me == null) {
                return Json.obj("message", "0");
            }
            String mfid = r.param("mfid");
            if (!TradeApi.blank(mfid)) {
                int n = st.delete("orderfavourites", f -> mfid.equals(Json.str(f.get("id")))
                        && TradeApi.uid(me).equals(Json.str(f.get("userid"))));
                return Json.obj("message", n > 0 ? "2" : "0");
            }
            if (o == null || TradeApi.uid(me).equals(Json.str(o.get("userid")))) {
                return Json.obj("message", "0");
            }
            if (favouriteId(st, me, o) == null) {
                st.insert("orderfavourites", Json.obj("orderid", o.get("id"), "userid", me.get("id"),
                        "createtime", Json.now()));
            }
            return Json.obj("message", "2");
        });

        s.on("orderPlant_addContact", r -> takeOrder(st, r));
        s.on("orderPlant_findMyContact", r -> {
            Map<String, Object> me = r.user();
            List<Object> rows = new ArrayList<>();
            if (me != null) {
                String order = r.param("orderid", "");
                List<Map<String, Object>> all = new ArrayList<>(st.table("contracts"));
                for (int i = all.size() - 1; i >= 0; i--) {
                    Map<String, Object> c = all.get(i);
                    if ((TradeApi.uid(me).equals(Json.str(c.get("userid"))) || TradeApi.uid(me).equals(Json.str(c.get("userid1"))))
                            && (TradeApi.blank(order) || order.equals(Json.str(c.get("orderid"))))) {
                        rows.add(contractRow(st, c, me));
                    }
                }
            }
            return Json.obj("total", rows.size(), "rows", rows);
        });
        s.on("orderPlant_findContactById", r -> {
            Map<String, Object> c = st.byId("contracts", r.param("contactid"));
            if (c == null) {
                return Json.obj("total", 0, "rows", new ArrayList<>());
            }
            return Json.obj("total", 1, "rows", Arrays.asList(contractRow(st, c, r.user())));
        });
        s.on("orderPlant_updateContactStatus", r -> {
            Map<String, Object> c = st.byId("contracts", r.param("contactid"));
            Map<String, Object> me = r.user();
            if (c == null || me == null) {
                return Json.obj("message", "0");
            }
            String from = Json.str(c.get("orderstatus"));
            String to = r.param("orderstatus", "");
            boolean taker = TradeApi.uid(me).equals(Json.str(c.get("userid1")));
            boolean owner = TradeApi.uid(me).equals(Json.str(c.get("userid")));
            boolean ok = taker && "0".equals(from) && ("1".equals(to) || "3".equals(to))
                    || owner && "1".equals(from) && ("2".equals(to) || "0".equals(to));
            if (!ok) {
                return Json.obj("message", "0");
            }
            c.put("orderstatus", Long.parseLong(to));
            c.put("moditime", Json.now());
            return Json.obj("message", "2");
        });
        s.on("orderPlant_traceContact", r -> {
            Map<String, Object> c = st.byId("contracts", r.param("contactid"));
            Map<String, Object> me = r.user();
            String text = r.param("recordtitle", "").trim();
            String pic = Json.rel(r.param("gx_picturename1", ""));
            String video = Json.rel(r.param("videoname", ""));
            if (c == null || me == null || !party(me, c) || text.isEmpty() && pic.isEmpty() && video.isEmpty()) {
                return Json.obj("message", "0");
            }
            st.insert("contracttraces", Json.obj("contactid", c.get("id"), "userid", me.get("id"),
                    "recordtitle", text, "gx_picturename1", pic, "videoname", video, "createtime", Json.now()));
            return Json.obj("message", "2");
        });
        s.on("orderPlant_findTraceContact", r -> {
            String id = r.param("contactid", "");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : st.table("contracttraces")) {
                if (!id.equals(Json.str(t.get("contactid")))) {
                    continue;
                }
                Map<String, Object> u = TradeApi.userRow(st, t.get("userid"));
                String name = u == null ? "" : Json.str(u.get("realname"));
                list.add(Json.obj("contactid", id, "userid", Json.str(t.get("userid")), "realname", name,
                        "userid1", Json.str(t.get("userid")), "realname1", name,
                        "recordtitle", t.get("recordtitle"),
                        "gx_picturename1", Json.abs(r, t.get("gx_picturename1")),
                        "videoname", Json.abs(r, t.get("videoname")), "createtime", t.get("createtime"),
                        "userpic", u == null ? "" : Json.abs(r, u.get("userpic"))));
            }
            return Json.obj("list", list);
        });
    }

    /** type 1: published orders with the filters, 2: my orders (every state), 3: my favourites. */
    private static Object findOrders(Store st, Req r) {
        Map<String, Object> me = r.user();
        String type = r.param("type", "1");
        String level = r.param("userlevel", "");
        String graintype = r.param("appgraintypeid", "");
        String grain = r.param("appgrainid", "");
        String province = r.param("provinceid", "");
        String city = r.param("cityid", "");
        String county = r.param("countyid", "");
        String city2 = r.param("cityid2", "");
        double low = r.doubleParam("pricelow", -1);
        double high = r.doubleParam("pricehigh", -1);
        String text = r.param("orderrequest", "").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : st.table("plantorders")) {
            String status = status(o);
            if ("2".equals(type)) {
                if (me == null || !TradeApi.uid(me).equals(Json.str(o.get("userid")))) {
                    continue;
                }
            } else if ("3".equals(type)) {
                if (me == null || favouriteId(st, me, o) == null || "3".equals(status)) {
                    continue;
                }
            } else if (!"1".equals(status)) {
                continue;
            }
            Map<String, Object> u = TradeApi.userRow(st, o.get("userid"));
            if (!TradeApi.blank(level) && (u == null || !level.equals(Json.str(u.get("userlevel"))))
                    || !TradeApi.blank(graintype) && !graintype.equals(Json.str(o.get("appgraintypeid")))
                    || !TradeApi.blank(grain) && !"-1".equals(grain) && !grain.equals(Json.str(o.get("appgrainid")))
                    || !TradeApi.blank(province) && !"all".equals(province) && !province.equals(Json.str(o.get("provinceid")))
                    || !TradeApi.blank(county) && !county.equals(Json.str(o.get("countyid")))
                    || !text.isEmpty() && !(Json.str(o.get("orderrequest")) + "|" + Json.str(o.get("ordertitle"))).contains(text)) {
                continue;
            }
            if (!TradeApi.blank(city) && !"all".equals(city)) {
                if (!city.equals(Json.str(o.get("cityid")))) {
                    continue;
                }
            } else if ("1".equals(type) && !TradeApi.blank(city2) && !"all".equals(city2)
                    && !city2.equals(Json.str(o.get("cityid")))) {
                continue;
            }
            if (low >= 0 || high >= 0) {
                String p = price(o);
                if (p.isEmpty() || "4".equals(Json.str(o.get("pricetype")))
                        || low >= 0 && Json.num(p) < low || high >= 0 && Json.num(p) > high) {
                    continue;
                }
            }
            rows.add(listRow(st, o, me));
        }
        rows.sort(Comparator.comparing((Map<String, Object> m) -> Json.str(m.get("moditime")))
                .thenComparingLong(m -> TradeApi.lng(m.get("orderid"))).reversed());
        return Json.obj("total", rows.size(), "rows", rows);
    }

    private static Object saveOrder(Store st, Req r) {
        Map<String, Object> me = r.user();
        if (me == null) {
            return Json.obj("message", "0");
        }
        String status = "1".equals(r.param("orderstatus")) ? "1" : "0";
        Map<String, Object> o;
        // type 1 with an orderid is the new-order form publishing or re-saving the draft it loaded
        if (!TradeApi.blank(r.param("orderid"))) {
            o = st.byId("plantorders", r.param("orderid"));
            if (o == null || !TradeApi.uid(me).equals(Json.str(o.get("userid")))) {
                return Json.obj("message", "0");
            }
        } else {
            o = Json.obj("userid", me.get("id"), "createtime", Json.now());
        }
        String title = r.param("ordertitle", "").trim();
        if ("1".equals(status) && (title.isEmpty() || TradeApi.blank(r.param("pricetype")))) {
            return Json.obj("message", "0");
        }
        o.put("ordertitle", title);
        o.put("validday", TradeApi.day(r.param("validday", "")));
        o.put("appgraintypeid", TradeApi.blank(r.param("appgraintypeid")) ? "" : TradeApi.value(r.param("appgraintypeid")));
        o.put("appgrainid", TradeApi.blank(r.param("appgrainid")) ? "" : TradeApi.value(r.param("appgrainid")));
        o.put("appgrainname1", r.param("appgrainname1", "").trim());
        o.put("pricetype", TradeApi.blank(r.param("pricetype")) ? "" : TradeApi.value(r.param("pricetype")));
        for (String k : new String[]{"orderprice1", "orderprice2", "orderprice3", "orderpriceother", "orderrequest", "ordernumber"}) {
            o.put(k, r.param(k, "").trim());
        }
        for (String k : new String[]{"provinceid", "cityid", "countyid"}) {
            o.put(k, TradeApi.blank(r.param(k)) ? me.get(k) : TradeApi.value(r.param(k)));
        }
        for (String k : new String[]{"gx_picturename1", "gx_picturename2", "gx_picturename3"}) {
            o.put(k, TradeApi.blank(r.param(k)) ? "" : Json.rel(r.param(k)));
        }
        o.put("orderstatus", Long.parseLong(status));
        o.put("moditime", Json.now());
        if (o.get("id") == null) {
            st.insert("plantorders", o);
        }
        return Json.obj("message", "2", "orderid", Json.str(o.get("id")));
    }

    /** Takes an order (creates my contract) or, with contactid, changes my contract while it awaits submission. */
    private static Object takeOrder(Store st, Req r) {
        Map<String, Object> me = r.user();
        Map<String, Object> o = st.byId("plantorders", r.param("orderid"));
        if (me == null || o == null) {
            return Json.obj("message", "0");
        }
        Map<String, Object> c;
        if (!TradeApi.blank(r.param("contactid"))) {
            c = st.byId("contracts", r.param("contactid"));
            if (c == null || !TradeApi.uid(me).equals(Json.str(c.get("userid1"))) || !"0".equals(Json.str(c.get("orderstatus")))) {
                return Json.obj("message", "0");
            }
        } else {
            if (TradeApi.uid(me).equals(Json.str(o.get("userid"))) || !"1".equals(status(o))) {
                return Json.obj("message", "0");
            }
            for (Map<String, Object> x : st.table("contracts")) {
                if (Json.str(o.get("id")).equals(Json.str(x.get("orderid"))) && TradeApi.uid(me).equals(Json.str(x.get("userid1")))) {
                    return Json.obj("message", "1");
                }
            }
            c = Json.obj("orderid", o.get("id"), "userid", o.get("userid"), "userid1", me.get("id"),
                    "orderstatus", 0L, "apprasise", 0.0, "apprasise1", 0.0, "createtime", Json.now());
        }
        c.put("pricetype", TradeApi.blank(r.param("pricetype")) ? o.get("pricetype") : TradeApi.value(r.param("pricetype")));
        for (String k : new String[]{"orderprice1", "orderprice2", "orderprice3", "orderpriceother", "orderrequest",
                "ordernumber", "typeapp"}) {
            c.put(k, r.param(k, "").trim());
        }
        c.put("validday", TradeApi.day(r.param("validday", "")));
        c.put("moditime", Json.now());
        if (c.get("id") == null) {
            st.insert("contracts", c);
        }
        return Json.obj("message", "2", "list", Arrays.asList(Json.obj("contactid", Json.str(c.get("id")))));
    }

    /** An order as the list reads it. */
    private static Map<String, Object> listRow(Store st, Map<String, Object> o, Map<String, Object> me) {
        return Json.obj("orderid", Json.str(o.get("id")), "userid", Json.str(o.get("userid")),
                "ordertitle", o.get("ordertitle"), "validday", o.get("validday"), "ordernumber", Json.str(o.get("ordernumber")),
                "priceapp", priceText(o), "typeapp", typeText(st, o), "areaapp", areaText(st, o),
                "mfid", me == null ? null : favouriteId(st, me, o), "orderstatus", status(o),
                "moditime", o.get("moditime"));
    }

    /** An order as the detail and edit screens read it. */
    private static Map<String, Object> detail(Store st, Req r, Map<String, Object> o, Map<String, Object> me) {
        Map<String, Object> row = listRow(st, o, me);
        Map<String, Object> u = TradeApi.userRow(st, o.get("userid"));
        String id = Json.str(o.get("id"));
        int contracts = 0;
        String mine = null;
        for (Map<String, Object> c : st.table("contracts")) {
            if (id.equals(Json.str(c.get("orderid")))) {
                contracts++;
                if (me != null && TradeApi.uid(me).equals(Json.str(c.get("userid1")))) {
                    mine = Json.str(c.get("id"));
                }
            }
        }
        int favourites = st.where("orderfavourites", f -> id.equals(Json.str(f.get("orderid")))).size();
        row.put("realname", u == null ? "" : u.get("realname"));
        row.put("telphone", u == null ? "" : u.get("telphone"));
        row.put("orderrequest", o.get("orderrequest"));
        row.put("countnumb", String.valueOf(contracts));
        row.put("favouratenumb", String.valueOf(favourites));
        row.put("iscontact", mine);
        row.put("pricetype", Json.str(o.get("pricetype")));
        for (String k : new String[]{"orderprice1", "orderprice2", "orderprice3", "orderpriceother"}) {
            row.put(k, Json.str(o.get(k)));
        }
        for (String k : new String[]{"gx_picturename1", "gx_picturename2", "gx_picturename3"}) {
            row.put(k, Json.abs(r, o.get(k)));
        }
        row.put("avgapprasise", u == null ? "0" : TradeApi.plain(Json.num(u.get("avgapprasise")), 1));
        row.put("activenu", u == null ? "0" : String.valueOf(TradeApi.lng(u.get("activenu"))));
        row.put("appgraintypeid", nullIfBlank(o.get("appgraintypeid")));
        row.put("appgrainid", nullIfBlank(o.get("appgrainid")));
        row.put("appgrainname1", o.get("appgrainname1"));
        row.put("provinceid", nullIfBlank(o.get("provinceid")));
        row.put("cityid", nullIfBlank(o.get("cityid")));
        row.put("countyid", nullIfBlank(o.get("countyid")));
        row.put("createtime", o.get("createtime"));
        return row;
    }

    /** A contract as the lists and the detail read it; apprasise is the rating given by the viewer's side. */
    private static Map<String, Object> contractRow(Store st, Map<String, Object> c, Map<String, Object> viewer) {
        Map<String, Object> o = st.byId("plantorders", c.get("orderid"));
        Map<String, Object> owner = TradeApi.userRow(st, c.get("userid"));
        Map<String, Object> taker = TradeApi.userRow(st, c.get("userid1"));
        boolean byTaker = viewer != null && TradeApi.uid(viewer).equals(Json.str(c.get("userid1")));
        Map<String, Object> row = Json.obj("contactid", Json.str(c.get("id")), "orderid", Json.str(c.get("orderid")),
                "ordertitle", o == null ? "" : o.get("ordertitle"),
                "userid", Json.str(c.get("userid")), "realname", owner == null ? "" : owner.get("realname"),
                "userid1", Json.str(c.get("userid1")), "realname1", taker == null ? "" : taker.get("realname"),
                "typeapp", c.get("typeapp"), "ordernumber", Json.str(c.get("ordernumber")),
                "priceapp", priceText(c), "validday", c.get("validday"), "orderrequest", c.get("orderrequest"),
                "orderstatus", Json.str(c.get("orderstatus")), "pricetype", Json.str(c.get("pricetype")));
        for (String k : new String[]{"orderprice1", "orderprice2", "orderprice3", "orderpriceother"}) {
            row.put(k, Json.str(c.get(k)));
        }
        if (o != null) {
            Map<String, Object> type = st.byId("graintypes", o.get("appgraintypeid"));
            Map<String, Object> grain = st.byId("grains", o.get("appgrainid"));
            row.put("appgraintypename", type == null ? "" : type.get("appgraintypename"));
            row.put("appgrainname", grain == null ? "" : grain.get("appgrainname"));
        }
        row.put("apprasise", Json.num(c.get(byTaker ? "apprasise1" : "apprasise")));
        row.put("createtime", c.get("createtime"));
        return row;
    }

    /** The stored state, with 2 (expired) when a published order is past its valid day. */
    static String status(Map<String, Object> o) {
        String s = Json.str(o.get("orderstatus"));
        if ("1".equals(s)) {
            String valid = Json.str(o.get("validday"));
            if (!valid.isEmpty() && valid.compareTo(Json.today()) < 0) {
                return "2";
            }
        }
        return s;
    }

    /** The amount of the chosen price type. */
    private static String price(Map<String, Object> o) {
        switch (Json.str(o.get("pricetype"))) {
            case "1":
                return Json.str(o.get("orderprice1"));
            case "2":
                return Json.str(o.get("orderprice2"));
            case "3":
                return Json.str(o.get("orderprice3"));
            case "4":
                return Json.str(o.get("orderpriceother"));
            default:
                return "";
        }
    }

    /** The price as shown: "求购 1.5元/斤", "补贴 300元/亩/年", "求购 2000元/大棚" or the free text. */
    static String priceText(Map<String, Object> o) {
        String p = price(o);
        if (p.isEmpty()) {
            return "待定";
        }
        switch (Json.str(o.get("pricetype"))) {
            case "1":
                return "求购 " + p + "元/斤";
            case "2":
                return "补贴 " + p + "元/亩/年";
            case "3":
                return "求购 " + p + "元/大棚";
            default:
                return p;
        }
    }

    /** The variety as shown: type name, variety name and the free-text variety. */
    private static String typeText(Store st, Map<String, Object> o) {
        Map<String, Object> type = st.byId("graintypes", o.get("appgraintypeid"));
        Map<String, Object> grain = TradeApi.blank(Json.str(o.get("appgrainid"))) ? null : st.byId("grains", o.get("appgrainid"));
        return (type == null ? "" : Json.str(type.get("appgraintypename")))
                + (grain == null ? "" : Json.str(grain.get("appgrainname"))) + Json.str(o.get("appgrainname1"));
    }

    /** The place as shown: province, city and county names. */
    private static String areaText(Store st, Map<String, Object> o) {
        return UserApi.region(st, o.get("provinceid")) + UserApi.region(st, o.get("cityid"))
                + UserApi.region(st, o.get("countyid"));
    }

    private static String favouriteId(Store st, Map<String, Object> me, Map<String, Object> o) {
        for (Map<String, Object> f : st.table("orderfavourites")) {
            if (TradeApi.uid(me).equals(Json.str(f.get("userid"))) && Json.str(o.get("id")).equals(Json.str(f.get("orderid")))) {
                return Json.str(f.get("id"));
            }
        }
        return null;
    }

    private static boolean party(Map<String, Object> me, Map<String, Object> c) {
        return TradeApi.uid(me).equals(Json.str(c.get("userid"))) || TradeApi.uid(me).equals(Json.str(c.get("userid1")));
    }

    private static String nullIfBlank(Object o) {
        return TradeApi.blank(Json.str(o)) ? null : Json.str(o);
    }
}
