// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Drying and storage services (dryingOrder_*): services, favourites and bookings.
 * <p>
 * Tables: dryingservices (dryingtype 1 drying, 2 storage; isappointment 0 taking bookings, 1
 * paused), dryingfavourites, dryingbookings (userid = applicant, ownerid = the service's owner;
 * appstatus 0 pending, 1 confirmed, 2 rejected, 3 cancelled, 4 traded, 5 not traded; apprasise =
 * the applicant's rating, apprasise2 = the owner's). A booking within 30 minutes of another pending
 * or confirmed booking of the same service is refused with message 1.
 */
class ServiceApi {

    private static final long HALF_HOUR = 30 * 60 * 1000L;

    static void register(StubServer s) {
        Store st = s.store;

        s.on("dryingOrder_appFindAll", r -> {
            if (r.param("page") == null && r.intParam("id", 0) > 0) {
                Map<String, Object> d = st.byId("dryingservices", r.param("id"));
                Map<String, Object> row = null;
                if (d != null) {
                    row = serviceRow(st, d, r.user() == null ? "" : TradeApi.uid(r.user()), null);
                    Map<String, Object> owner = TradeApi.userRow(st, d.get("userid"));
                    row.put("telphone", owner == null ? "" : owner.get("telphone"));
                    row.put("lxdh", owner == null ? "" : owner.get("telphone"));
                }
                return Json.obj("rows", row);
            }
            return findServices(st, r);
        });
        s.on("dryingOrder_appDryingAdd", r -> {
            Map<String, Object> me = r.user();
            if (me == null && r.param("userid") != null) {
                me = TradeApi.userRow(st, r.param("userid"));
            }
            int type = r.intParam("dryingtype", 0);
            String title = r.param("dryingtitle", "").trim();
            if (me == null || type != 1 && type != 2 || title.isEmpty()) {
                return Json.obj("message", 0);
            }
            st.insert("dryingservices", Json.obj("dryingtype", (long) type, "dryingtitle", title,
                    "hgnl2", whole(r.param("hgnl2")), "hgsbsl2", whole(r.param("hgsbsl2")),
                    "dryingprice", r.param("dryingprice", "").trim(), "dryingcontent", r.param("dryingcontent", "").trim(),
                    "dryingaddr", r.param("dryingaddr", "").trim(), "userid", me.get("id"),
                    "dryingbegintime", TradeApi.day(r.param("dryingbegintime", "")),
                    "dryingendtime", TradeApi.day(r.param("dryingendtime", "")),
                    "isappointment", 0L, "createtime", Json.now()));
            return Json.obj("message", 2);
        });
        s.on("dryingOrder_appDryingsStop", r -> {
            Map<String, Object> d = st.byId("dryingservices", r.param("dryinginfoid"));
            Map<String, Object> me = r.user();
            int to = r.intParam("isappointment", -1);
            if (d == null || to != 0 && to != 1 || me != null && !TradeApi.uid(me).equals(Json.str(d.get("userid")))) {
                return Json.obj("message", 0);
            }
            d.put("isappointment", (long) to);
            return Json.obj("message", 2);
        });
        s.on("dryingOrder_appDryingFavour", r -> {
            Map<String, Object> d = st.byId("dryingservices", r.param("dryinginfoid"));
            String who = r.user() != null ? TradeApi.uid(r.user()) : r.param("userid", "");
            if (d == null || TradeApi.userRow(st, who) == null) {
                return Json.obj("message", 0);
            }
            String id = Json.str(d.get("id"));
            if (r.intParam("type", 0) == 1) {
                if (!favourite(st, who, id)) {
                    st.insert("dryingfavourites", Json.obj("dryinginfoid", d.get("id"), "userid", TradeApi.value(who),
                            "createtime", Json.now()));
                }
            } else {
                st.delete("dryingfavourites", f -> id.equals(Json.str(f.get("dryinginfoid"))) && who.equals(Json.str(f.get("userid"))));
            }
            return Json.obj("message", 2);
        });
        s.on("dryingOrder_appDryingOrder", r -> book(st, r));
        s.on("dryingOrder_appMyDryingOrder", r -> {
            Map<String, Object> me = r.user();
            if (r.param("userid") == null && r.param("id") != null) {
                Map<String, Object> b = st.byId("dryingbookings", r.param("id"));
                return Json.obj("rows", b == null ? null : bookingRow(st, b, me == null ? "" : TradeApi.uid(me)));
            }
            String who = TradeApi.blank(r.param("userid")) ? TradeApi.uid(me) : r.param("userid");
            List<Object> rows = new ArrayList<>();
            List<Map<String, Object>> all = new ArrayList<>(st.table("dryingbookings"));
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, Object> b = all.get(i);
                if (!who.isEmpty() && (who.equals(Json.str(b.get("userid"))) || who.equals(Json.str(b.get("ownerid"))))) {
                    rows.add(bookingRow(st, b, who));
                }
            }
            return Json.obj("total", rows.size(), "rows", rows);
        });
        s.on("dryingOrder_appDryingOrderStatus", r -> {
            Map<String, Object> b = st.byId("dryingbookings", r.param("id"));
            Map<String, Object> me = r.user();
            int to = r.intParam("appstatus", -1);
            if (b == null) {
                return Json.obj("message", 0);
            }
            int from = (int) TradeApi.lng(b.get("appstatus"));
            boolean owner = me == null || TradeApi.uid(me).equals(Json.str(b.get("ownerid")));
            boolean applicant = me == null || TradeApi.uid(me).equals(Json.str(b.get("userid")));
            String reason = r.param("dryingrefuse", "").trim();
            boolean ok = owner && from == 0 && (to == 1 || to == 2 && !reason.isEmpty())
                    || applicant && (from == 0 || from == 1) && to == 3
                    || owner && from == 1 && (to == 4 || to == 5);
            if (!ok) {
                return Json.obj("message", 0);
            }
            b.put("appstatus", (long) to);
            if (to == 2) {
                b.put("dryingrefuse", reason);
            }
            if (to == 3) {
                TradeApi.penalise(st, b.get("userid"));
            }
            b.put("moditime", Json.now());
            return Json.obj("message", 2);
        });
    }

    /** type 1: public list, 2: services published by userid, 3: services favourited by userid. */
    private static Object findServices(Store st, Req r) {
        Map<String, Object> me = r.user();
        // userid names whose services (2) or favourites (3) are listed; the favourite flags are the session user's
        String listed = TradeApi.blank(r.param("userid")) ? TradeApi.uid(me) : r.param("userid");
        String viewer = me == null ? listed : TradeApi.uid(me);
        int type = r.intParam("type", 1);
        int dryingtype = r.intParam("dryingtype", 0);
        int order = r.intParam("ordertype", 2);
        String city = r.param("cityid", "");
        String text = r.param("selectText", "").trim();
        // ServiceInfoFragment sends the latitude as jd and the longitude as wd: the value that
        // cannot be a latitude is taken as the longitude
        double jd = Json.num(r.param("jd"));
        double wd = Json.num(r.param("wd"));
        double[] at = Math.abs(jd) <= 90 && Math.abs(wd) > 90 ? TradeApi.latLon(String.valueOf(jd), String.valueOf(wd), me)
                : TradeApi.latLon(String.valueOf(wd), String.valueOf(jd), me);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : st.table("dryingservices")) {
            Map<String, Object> owner = TradeApi.userRow(st, d.get("userid"));
            if (type == 2 && !listed.equals(Json.str(d.get("userid")))
                    || type == 3 && !favourite(st, listed, Json.str(d.get("id")))
                    || dryingtype != 0 && dryingtype != TradeApi.lng(d.get("dryingtype"))) {
                continue;
            }
            if (type == 1 && !TradeApi.blank(city) && !"all".equals(city)
                    && (owner == null || !city.equals(Json.str(owner.get("cityid"))))) {
                continue;
            }
            if (!text.isEmpty() && !(Json.str(d.get("dryingtitle")) + "|" + Json.str(d.get("dryingcontent")) + "|"
                    + Json.str(d.get("dryingaddr")) + "|" + (owner == null ? "" : Json.str(owner.get("realname")))).contains(text)) {
                continue;
            }
            rows.add(serviceRow(st, d, viewer, at));
        }
        Comparator<Map<String, Object>> newest = Comparator.comparing((Map<String, Object> m) -> Json.str(m.get("createtime")))
                .thenComparingLong(m -> TradeApi.lng(m.get("id"))).reversed();
        if (order == 1) {
            rows.sort(Comparator.comparingDouble((Map<String, Object> m) -> Json.str(m.get("distance")).isEmpty()
                    ? Double.MAX_VALUE : Json.num(m.get("distance"))).thenComparing(newest));
        } else if (order == 3) {
            rows.sort(Comparator.comparingLong((Map<String, Object> m) -> -TradeApi.lng(m.get("activenu"))).thenComparing(newest));
        } else {
            rows.sort(newest);
        }
        return Json.page(rows, r.intParam("page", 1), r.intParam("rows", 10));
    }

    /** Books a service for the session user; userid is the service's owner. */
    private static Object book(Store st, Req r) {
        Map<String, Object> me = r.user();
        Map<String, Object> d = st.byId("dryingservices", r.param("dryinginfoid"));
        Date when = TradeApi.date(r.param("apptime", ""));
        if (me == null || d == null || when == null || TradeApi.uid(me).equals(Json.str(d.get("userid")))
                || TradeApi.lng(d.get("isappointment")) != 0 || TradeApi.blank(r.param("appweight"))) {
            return Json.obj("message", 0);
        }
        for (Map<String, Object> b : st.table("dryingbookings")) {
            long status = TradeApi.lng(b.get("appstatus"));
            Date other = TradeApi.date(Json.str(b.get("apptime")));
            if (Json.str(d.get("id")).equals(Json.str(b.get("dryinginfoid"))) && (status == 0 || status == 1)
                    && other != null && Math.abs(other.getTime() - when.getTime()) < HALF_HOUR) {
                return Json.obj("message", 1);
            }
        }
        st.insert("dryingbookings", Json.obj("dryinginfoid", d.get("id"), "userid", me.get("id"),
                "ownerid", d.get("userid"), "apptime", TradeApi.time(r.param("apptime", "")),
                "appweight", r.param("appweight", "").trim(), "telphone", r.param("telphone", "").trim(),
                "mems", r.param("mems", "").trim(), "username", r.param("username", "").trim(),
                "appstatus", 0L, "dryingrefuse", "", "apprasise", 0.0, "apprasise2", 0.0, "createtime", Json.now()));
        return Json.obj("message", 2);
    }

    /** A service as the lists and the detail read it, for the viewer (favourite flag) at (lat, lon). */
    private static Map<String, Object> serviceRow(Store st, Map<String, Object> d, String viewer, double[] at) {
        Map<String, Object> owner = TradeApi.userRow(st, d.get("userid"));
        String id = Json.str(d.get("id"));
        long bookings = 0;
        double sum = 0;
        int rated = 0;
        for (Map<String, Object> b : st.table("dryingbookings")) {
            if (id.equals(Json.str(b.get("dryinginfoid")))) {
                bookings++;
                if (Json.num(b.get("apprasise")) > 0) {
                    sum += Json.num(b.get("apprasise"));
                    rated++;
                }
            }
        }
        double[] where = owner == null ? null : TradeApi.latLon(Json.str(owner.get("latitude")), Json.str(owner.get("longitude")), null);
        return Json.obj("id", TradeApi.lng(d.get("id")), "dryingtype", TradeApi.lng(d.get("dryingtype")),
                "dryingtitle", d.get("dryingtitle"), "hgsbsl2", d.get("hgsbsl2"), "hgnl2", d.get("hgnl2"),
                "dryingaddr", d.get("dryingaddr"), "dryingprice", Json.str(d.get("dryingprice")),
                "dryingcontent", d.get("dryingcontent"), "createtime", d.get("createtime"),
                "dryingbegintime", d.get("dryingbegintime"), "dryingendtime", d.get("dryingendtime"),
                "username", owner == null ? "" : owner.get("realname"), "userid", TradeApi.lng(d.get("userid")),
                "ordernumb", bookings, "activenu", owner == null ? 0L : TradeApi.lng(owner.get("activenu")),
                "isfavourate", favourite(st, viewer, id) ? 1L : 0L, "isappointment", TradeApi.lng(d.get("isappointment")),
                "apprasise", rated == 0 ? 0.0 : Math.round(sum / rated * 10) / 10.0,
                "avgapprasise", owner == null ? 0.0 : Json.num(owner.get("avgapprasise")),
                "distance", at == null || where == null ? "" : TradeApi.km(Json.distanceKm(at[0], at[1], where[0], where[1])));
    }

    /**
     * A booking as seen by the viewer: userid is the applicant; userid1 is the owner when the viewer
     * applied, userid2 the applicant when the viewer owns the service (the one rated is the
     * counterpart); username2, activenu and avgapprasise are the counterpart's; apprasise is the
     * rating the viewer gave.
     */
    private static Map<String, Object> bookingRow(Store st, Map<String, Object> b, String viewer) {
        Map<String, Object> d = st.byId("dryingservices", b.get("dryinginfoid"));
        boolean applicant = viewer.equals(Json.str(b.get("userid")));
        Map<String, Object> other = TradeApi.userRow(st, applicant ? b.get("ownerid") : b.get("userid"));
        return Json.obj("id", TradeApi.lng(b.get("id")), "dryinginfoid", TradeApi.lng(b.get("dryinginfoid")),
                "dryingtitle", d == null ? "" : d.get("dryingtitle"), "dryingtype", d == null ? null : TradeApi.lng(d.get("dryingtype")),
                "apptime", b.get("apptime"), "appweight", Json.str(b.get("appweight")),
                "telphone", applicant && other != null ? other.get("telphone") : b.get("telphone"),
                "mems", b.get("mems"), "username1", b.get("username"),
                "username2", other == null ? "" : other.get("realname"),
                "userid", Json.str(b.get("userid")),
                "userid1", applicant ? TradeApi.lng(b.get("ownerid")) : null,
                "userid2", applicant ? null : TradeApi.lng(b.get("userid")),
                "appstatus", TradeApi.lng(b.get("appstatus")), "dryingrefuse", b.get("dryingrefuse"),
                "reason", b.get("dryingrefuse"),
                "apprasise", Json.num(b.get(applicant ? "apprasise" : "apprasise2")),
                "avgapprasise", other == null ? 0.0 : Json.num(other.get("avgapprasise")),
                "activenu", other == null ? "0" : String.valueOf(TradeApi.lng(other.get("activenu"))),
                "isappointment", d == null ? 0L : TradeApi.lng(d.get("isappointment")),
                "createtime", b.get("createtime"));
    }

    private static boolean favourite(Store st, String userId, String serviceId) {
        for (Map<String, Object> f : st.table("dryingfavourites")) {
            if (userId.equals(Json.str(f.get("userid"))) && serviceId.equals(Json.str(f.get("dryinginfoid")))) {
                return true;
            }
        }
        return false;
    }

    /** A whole number as Long (the app reads these as Integer), or null for blank text. */
    private static Long whole(String s) {
        return TradeApi.blank(s) ? null : Math.round(Json.num(s));
    }
}
