// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat messages and system notices ("messages": userid sender, userid1 receiver, -1 for a system
 * notice; recordtitle kept exactly as sent, the app's URL-encoded text in Base64), reports
 * ("accuses", at most 3 a day per user), surveys ("invests", "questions", "answers", "draws") and
 * feedback ("qas").
 * In chat rows userid/realname/userpic are the sender's and userid1/realname1 the other party of
 * the asking user, which is what the chat and trace screens read.
 */
class MessageApi {

    static void register(StubServer s) {
        Store st = s.store;

        s.on("orderPlant_messageBoard", req -> Json.obj("rows", board(st, req, null)));

        s.on("orderPlant_selectLikeMessage", req -> Json.obj("rows", board(st, req, req.param("realname", ""))));

        s.on("orderPlant_selectMessage", req -> {
            String other = req.param("userid1", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            if ("-1".equals(other)) {
                List<Map<String, Object>> notices = byTime(st.where("messages", m -> "-1".equals(Json.str(m.get("userid1")))));
                for (int i = notices.size() - 1; i >= 0; i--) {
                    Map<String, Object> m = notices.get(i);
                    rows.add(Json.obj("recordtitle", m.get("recordtitle"), "createtime", m.get("createtime")));
                }
                return Json.obj("rows", rows);
            }
            Map<String, Object> me = req.user();
            if (me == null) {
                return Json.obj("rows", rows);
            }
            String my = Json.str(me.get("id"));
            String order = "1".equals(req.param("type")) ? req.param("orderid", "") : "";
            Map<String, Object> peer = st.byId("users", other);
            boolean whole = !order.isEmpty() && other.equals(my); // the owner's 查看联系人: the order's conversation
            for (Map<String, Object> m : byTime(st.where("messages", m -> (whole ? my.equals(Json.str(m.get("userid")))
                    || my.equals(Json.str(m.get("userid1"))) : between(m, my, other))
                    && (order.isEmpty() || order.equals(Json.str(m.get("orderid"))))))) {
                if (my.equals(Json.str(m.get("userid1")))) {
                    m.put("isread", 1L);
                }
                Map<String, Object> from = st.byId("users", m.get("userid"));
                rows.add(Json.obj("userid", Json.str(m.get("userid")), "realname", name(from),
                        "userid1", other, "realname1", name(peer), "orderid", m.get("orderid"),
                        "recordtitle", m.get("recordtitle"), "gx_picturename1", Json.abs(req, m.get("gx_picturename1")),
                        "videoname", Json.abs(req, m.get("videoname")), "createtime", m.get("createtime"),
                        "userpic", from == null ? "" : Json.abs(req, from.get("userpic"))));
            }
            return Json.obj("rows", rows);
        });

        s.on("orderPlant_addMessage", req -> {
            Map<String, Object> me = req.user();
            Map<String, Object> to = st.byId("users", req.param("userid1"));
            String text = req.param("recordtitle", "");
            String pic = Json.rel(req.param("gx_picturename1"));
            String video = Json.rel(req.param("videoname"));
            if (me == null || to == null || Json.str(to.get("id")).equals(Json.str(me.get("id"))) || (text.isEmpty() && pic.isEmpty() && video.isEmpty())) {
                return Json.obj("message", "0");
            }
            String order = req.param("orderid", "");
            st.insert("messages", Json.obj("userid", me.get("id"), "userid1", to.get("id"),
                    "orderid", order.isEmpty() || "null".equals(order) ? null : order, "recordtitle", text,
                    "gx_picturename1", pic, "videoname", video, "createtime", Json.now(), "isread", 0L));
            return Json.obj("message", "2");
        });

        s.on("orderPlant_NotRead", req -> {
            Map<String, Object> me = req.user();
            String my = me == null ? "" : Json.str(me.get("id"));
            int n = st.where("messages", m -> !my.isEmpty() && my.equals(Json.str(m.get("userid1")))
                    && Json.num(m.get("isread")) == 0).size();
            return Json.obj("number", String.valueOf(n));
        });

        s.on("orderPlant_accuseNumb", req -> {
            Map<String, Object> me = req.user();
            String who = req.param("userid", me == null ? "" : Json.str(me.get("id")));
            return Json.obj("rows", Collections.singletonList(Json.obj("bnumb", reportsToday(st, who))));
        });

        s.on("orderPlant_reportAccuses", req -> {
            Map<String, Object> me = req.user();
            String content = req.param("accusecontent", "").trim();
            if (me == null || content.isEmpty() || reportsToday(st, Json.str(me.get("id"))) >= 3) {
                return Json.obj("message", "0");
            }
            st.insert("accuses", Json.obj("userid", me.get("id"), "userid1", req.param("userid1"),
                    "accusetable", req.param("accusetable"), "accuserecordid", req.param("accuserecordid"),
                    "accusecontent", content, "gx_picturename1", Json.rel(req.param("gx_picturename1")),
                    "gx_picturename2", Json.rel(req.param("gx_picturename2")), "createtime", Json.now(),
                    "accuseresult", null));
            return Json.obj("message", "2");
        });

        s.on("invesanswer_findInvesanswer", req -> {
            Map<String, Object> me = req.user();
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map<String, Object>> invests = byTime(st.where("invests", v -> true));
            for (int i = invests.size() - 1; i >= 0; i--) {
                Map<String, Object> v = invests.get(i);
                rows.add(Json.obj("investid", Json.str(v.get("id")), "investtitle", v.get("investtitle"),
                        "createtime", v.get("createtime"), "realname", v.get("realname"),
                        "prizemode", Json.str(v.get("prizemode")), "investstatus", Json.str(v.get("investstatus")),
                        "isanswer", answered(st, me, v.get("id")) ? "1" : null,
                        "investopen", Json.str(v.get("investopen")), "investprize", Json.str(v.get("investprize"))));
            }
            return Json.obj("rows", rows);
        });

        s.on("invesanswer_findQuestion", req -> {
            Map<String, Object> me = req.user();
            Map<String, Object> v = st.byId("invests", req.param("investid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            if (v == null) {
                return Json.obj("rows", rows);
            }
            List<Map<String, Object>> qs = questions(st, v.get("id"));
            for (Map<String, Object> q : qs) {
                Map<String, Object> a = answer(st, me, q.get("id"));
                Map<String, Object> row = Json.obj("count", String.valueOf(qs.size()), "investid", Json.str(v.get("id")),
                        "investtitle", v.get("investtitle"), "isanswer", a == null ? null : "1",
                        "questionid", Json.str(q.get("id")), "questionindex", Json.str(q.get("questionindex")),
                        "questtitle", q.get("questtitle"), "questtype", Json.str(q.get("questtype")),
                        "prizemode", Json.str(v.get("prizemode")));
                for (int i = 1; i <= 6; i++) {
                    row.put("option" + i, q.get("option" + i));
                    row.put("selectanswer" + i, a == null ? null : a.get("selectanswer" + i));
                }
                row.put("inputanswer", a == null ? null : a.get("inputanswer"));
                rows.add(row);
            }
            return Json.obj("rows", rows);
        });

        s.on("invesanswer_addAnswer", req -> {
            Map<String, Object> me = req.user();
            if (me == null) {
                return Json.obj("message", "0");
            }
            List<Map<String, Object>> answers = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(req.param("answerjson", "[]")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Map<String, Object> q = st.byId("questions", text(o, "questionid"));
                Map<String, Object> v = q == null ? null : st.byId("invests", q.get("investid"));
                if (v == null || !"1".equals(Json.str(v.get("investstatus")))) {
                    return Json.obj("message", "0");
                }
                Map<String, Object> a = Json.obj("userid", me.get("id"), "investid", v.get("id"), "questionid", q.get("id"));
                for (int i = 1; i <= 6; i++) {
                    a.put("selectanswer" + i, text(o, "selectanswer" + i));
                }
                a.put("inputanswer", text(o, "inputanswer"));
                a.put("createtime", Json.now());
                answers.add(a);
            }
            if (answers.isEmpty()) {
                return Json.obj("message", "0");
            }
            for (Map<String, Object> a : answers) {
                st.delete("answers", r -> Json.str(r.get("userid")).equals(Json.str(a.get("userid")))
                        && Json.str(r.get("questionid")).equals(Json.str(a.get("questionid"))));
                st.insert("answers", a);
            }
            return Json.obj("message", "2");
        });

        s.on("invesanswer_drawPrize", req -> {
            Map<String, Object> me = req.user();
            Map<String, Object> v = st.byId("invests", req.param("investid"));
            if (me == null || v == null || !answered(st, me, v.get("id"))) {
                return Json.obj("message", "0");
            }
            String mode = Json.str(v.get("prizemode"));
            if ("0".equals(mode)) {
                return Json.obj("message", "2", "prizemode", "0", "investprize", "0");
            }
            List<Map<String, Object>> mine = st.where("draws", d -> Json.str(d.get("investid")).equals(Json.str(v.get("id")))
                    && Json.str(d.get("userid")).equals(Json.str(me.get("id"))));
            if (!mine.isEmpty()) {
                String prize = Json.str(mine.get(0).get("prize"));
                return Json.obj("message", "2", "prizemode", "0".equals(prize) ? "0" : "1", "investprize", prize);
            }
            String prize;
            if ("1".equals(mode)) {
                prize = Json.str(v.get("investprize"));
            } else {
                // a draw hands out the survey's seeded prizes in order, then nothing
                int drawn = st.where("draws", d -> Json.str(d.get("investid")).equals(Json.str(v.get("id")))).size();
                List<?> prizes = v.get("prizes") instanceof List ? (List<?>) v.get("prizes") : new ArrayList<>();
                prize = drawn < prizes.size() ? Json.str(prizes.get(drawn)) : "0";
            }
            st.insert("draws", Json.obj("investid", v.get("id"), "userid", me.get("id"), "prize", prize,
                    "createtime", Json.now()));
            return Json.obj("message", "2", "prizemode", mode, "investprize", prize);
        });

        s.on("invesanswer_findAnswerAnalysis", req -> {
            Map<String, Object> v = st.byId("invests", req.param("investid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map<String, Object>> info = new ArrayList<>();
            if (v != null) {
                for (Map<String, Object> q : questions(st, v.get("id"))) {
                    Map<String, Object> row = Json.obj("investid", Json.str(v.get("id")), "questionid", Json.str(q.get("id")),
                            "questionindex", Json.str(q.get("questionindex")), "qesttype", Json.str(q.get("questtype")),
                            "questtitle", q.get("questtitle"));
                    for (int i = 1; i <= 6; i++) {
                        row.put("option" + i, q.get("option" + i));
                    }
                    rows.add(row);
                    info.add(analysis(st, q));
                }
            }
            return Json.obj("rows", rows, "info", info);
        });

        s.on("qas_findMyQas", req -> {
            Map<String, Object> me = req.user();
            List<Map<String, Object>> rows = new ArrayList<>();
            if (me != null) {
                for (Map<String, Object> q : st.where("qas", q -> Json.str(q.get("userid")).equals(Json.str(me.get("id"))))) {
                    rows.add(Json.obj("id", q.get("id"), "questioncontent", q.get("questioncontent"),
                            "answercontent", q.get("answercontent"), "gx_picturename1", q.get("gx_picturename1"),
                            "createtime", q.get("createtime")));
                }
            }
            return Json.obj("rows", rows);
        });

        s.on("qas_addQas", req -> {
            Map<String, Object> me = req.user();
            String content = req.param("qas.questioncontent", "").trim();
            if (me == null) {
                return Json.obj("errorCode", "0", "errorMsg", "请先登录");
            }
            if (content.isEmpty()) {
                return Json.obj("errorCode", "0", "errorMsg", "请输入问题及建议");
            }
            st.insert("qas", Json.obj("userid", me.get("id"), "questioncontent", content,
                    "gx_picturename1", Json.rel(req.param("qas.gx_picturename1")), "answercontent", null,
                    "createtime", Json.now()));
            return Json.obj("errorCode", "1", "errorMsg", "提交成功，感谢您的反馈！");
        });
    }

    /** One row per person the asking user has messaged with, newest conversation first. */
    private static List<Map<String, Object>> board(Store st, Req req, String nameFilter) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> me = req.user();
        if (me == null) {
            return rows;
        }
        String my = Json.str(me.get("id"));
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (Map<String, Object> m : byTime(st.where("messages", m -> my.equals(Json.str(m.get("userid")))
                || my.equals(Json.str(m.get("userid1")))))) {
            boolean mine = my.equals(Json.str(m.get("userid")));
            String other = Json.str(mine ? m.get("userid1") : m.get("userid"));
            if ("-1".equals(other) || other.equals(my)) {
                continue;
            }
            last.remove(other);
            last.put(other, m);
            unread.merge(other, !mine && Json.num(m.get("isread")) == 0 ? 1 : 0, Integer::sum);
        }
        List<String> others = new ArrayList<>(last.keySet());
        for (int i = others.size() - 1; i >= 0; i--) {
            String other = others.get(i);
            Map<String, Object> peer = st.byId("users", other);
            if (nameFilter != null && !name(peer).contains(nameFilter.trim())) {
                continue;
            }
            Map<String, Object> m = last.get(other);
            rows.add(Json.obj("duifangid", other, "userid1", other, "realname", name(peer),
                    "recordtitle", m.get("recordtitle"), "createtime", m.get("createtime"),
                    "bnumb", String.valueOf(unread.get(other)), "orderid", m.get("orderid"),
                    "userpic", peer == null ? "" : Json.abs(req, peer.get("userpic"))));
        }
        return rows;
    }

    /** Oldest first: by createtime, then by id. */
    private static List<Map<String, Object>> byTime(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparing((Map<String, Object> m) -> Json.str(m.get("createtime")))
                .thenComparing(m -> Json.num(m.get("id"))));
        return rows;
    }

    private static boolean between(Map<String, Object> m, String a, String b) {
        String from = Json.str(m.get("userid"));
        String to = Json.str(m.get("userid1"));
        return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
    }

    private static String name(Map<String, Object> u) {
        return u == null ? "" : Json.str(u.get("realname"));
    }

    private static int reportsToday(Store st, String userid) {
        String today = Json.today();
        return st.where("accuses", a -> userid.equals(Json.str(a.get("userid")))
                && Json.str(a.get("createtime")).startsWith(today)).size();
    }

    private static List<Map<String, Object>> questions(Store st, Object investid) {
        List<Map<String, Object>> qs = st.where("questions", q -> Json.str(q.get("investid")).equals(Json.str(investid)));
        qs.sort(Comparator.comparing(q -> Json.num(q.get("questionindex"))));
        return qs;
    }

    private static Map<String, Object> answer(Store st, Map<String, Object> me, Object questionid) {
        if (me == null) {
            return null;
        }
        List<Map<String, Object>> a = st.where("answers", r -> Json.str(r.get("userid")).equals(Json.str(me.get("id")))
                && Json.str(r.get("questionid")).equals(Json.str(questionid)));
        return a.isEmpty() ? null : a.get(0);
    }

    private static boolean answered(Store st, Map<String, Object> me, Object investid) {
        return me != null && !st.where("answers", r -> Json.str(r.get("userid")).equals(Json.str(me.get("id")))
                && Json.str(r.get("investid")).equals(Json.str(investid))).isEmpty();
    }

    /** Counts and percentages of one question's answers: per option, or the four commonest texts. */
    private static Map<String, Object> analysis(Store st, Map<String, Object> q) {
        List<Map<String, Object>> as = st.where("answers", a -> Json.str(a.get("questionid")).equals(Json.str(q.get("id"))));
        int total = as.size();
        Map<String, Object> info = Json.obj("total", String.valueOf(total));
        if ("2".equals(Json.str(q.get("questtype")))) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Map<String, Object> a : as) {
                String t = Json.str(a.get("inputanswer")).trim();
                if (!t.isEmpty()) {
                    counts.merge(t, 1, Integer::sum);
                }
            }
            List<Map.Entry<String, Integer>> top = new ArrayList<>(counts.entrySet());
            top.sort((x, y) -> y.getValue() - x.getValue());
            for (int i = 0; i < 4 && i < top.size(); i++) {
                info.put("inputanswer" + (i + 1), top.get(i).getKey());
                info.put("inputanswer" + (i + 1) + "num", String.valueOf(top.get(i).getValue()));
                info.put("inputanswer" + (i + 1) + "percent", percent(top.get(i).getValue(), total));
            }
        } else {
            for (int i = 1; i <= 6; i++) {
                String key = "selectanswer" + i;
                int n = 0;
                for (Map<String, Object> a : as) {
                    if ("1".equals(Json.str(a.get(key)))) {
                        n++;
                    }
                }
                info.put("option" + i + "num", String.valueOf(n));
                info.put("option" + i + "percent", percent(n, total));
            }
        }
        return info;
    }

    private static String percent(int n, int total) {
        return total == 0 ? "0" : String.valueOf(Math.round(n * 1000.0 / total) / 10.0);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
