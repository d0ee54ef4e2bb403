// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts: login and sessions, phone check, registration, profile and password changes, the big
 * font setting, and the SMS verification service (/sms/send, /sms/verify, /sms/last).
 * A user row's "spflag" is its approval (1 approved, 0 under review, 2 rejected) and "loginflag"
 * its lock (3 frozen, 4 banned); a new registration (or a rejected one filed again) waits under review.
 */
class UserApi {

    private static final String[] FLAGS = {"isgongzhong", "isnongji", "isnongzi", "ishonggan", "iszhengli",
            "isrengong", "isqita"};
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        Store st = s.store;

        s.on("login_loginApp", req -> {
            Map<String, Object> u = check(st, req.param("user.username"), req.param("user.password"));
            Object flag = loginFlag(u);
            if (flag != null) {
                return Json.obj("loginflag", flag);
            }
            u.put("devicecode", req.param("devicecode"));
            String sid = s.openSession(u.get("id"));
            cookie(req, sid);
            return Json.obj("sessionid", sid, "user", loginUser(st, req, u));
        });

        s.on("login_login", req -> {
            Map<String, Object> u = check(st, req.param("user.username"), req.param("user.password"));
            Object flag = loginFlag(u);
            if (flag != null) {
                return Json.obj("loginflag", flag);
            }
            Map<String, Object> current = req.user();
            String sid = current != null && current.get("id").equals(u.get("id")) ? req.sessionId()
                    : s.openSession(u.get("id"));
            cookie(req, sid);
            return Json.obj("message", "2", "sessionid", sid);
        });

        s.on("login_logout", req -> {
            if (req.sessionId() != null) {
                s.closeSession(req.sessionId());
            }
            return Json.obj("message", "2");
        });

        s.on("user_checkTelHL", req -> {
            String tel = req.param("telphone", "").trim();
            if (!tel.matches("1\\d{10}")) {
                return Json.obj("message", "2");
            }
            List<Map<String, Object>> found = st.where("users", r -> tel.equals(Json.str(r.get("telphone"))));
            if (found.isEmpty()) {
                return Json.obj("message", "1");
            }
            if (found.size() > 1) {
                return Json.obj("message", "3");
            }
            Map<String, Object> u = found.get(0);
            return Json.obj("message", "0", "telphone", tel, "password", u.get("password"),
                    "username", u.get("username"),
                    "user", Json.obj("username", u.get("username"), "password", u.get("password"),
                            "spflag", u.get("spflag")));
        });

        s.on("user_saveSL", req -> {
            String username = req.param("username", "").trim();
            String password = req.param("password", "");
            if (username.isEmpty() || password.isEmpty()) {
                return Json.obj("message", 0, "errorMsg", "用户名和密码不能为空");
            }
            String tel = req.param("telphone", "");
            List<Map<String, Object>> same = st.where("users", r -> username.equals(Json.str(r.get("username")))
                    || "2".equals(Json.str(r.get("spflag"))) && tel.equals(Json.str(r.get("telphone"))));
            Map<String, Object> u;
            if (same.isEmpty()) {
                u = new LinkedHashMap<>();
            } else if ("2".equals(Json.str(same.get(0).get("spflag")))) {
                u = same.get(0); // a rejected application (the phone check's row) is filed again
            } else {
                return Json.obj("message", 0, "errorMsg", "该用户已注册");
            }
            u.put("username", username);
            u.put("password", password);
            u.put("userlevel", value(req.param("userlevel")));
            u.put("telphone", req.param("telphone"));
            u.put("realname", req.param("realname"));
            u.put("longitude", req.param("jd"));
            u.put("latitude", req.param("wd"));
            u.put("cityid2", value(req.param("cityid2")));
            u.put("provinceid", value(req.param("provinceid")));
            u.put("cityid", value(req.param("cityid")));
            u.put("countyid", value(req.param("countyid")));
            u.put("address", req.param("adress", req.param("address")));
            u.put("grainarea", req.param("grainarea"));
            u.put("hgsbsl", req.param("hgsbsl"));
            u.put("hgnl", req.param("hgnl"));
            u.put("userpic", Json.rel(req.param("userpic")));
            u.put("issent", value(req.param("issent")));
            for (String f : FLAGS) {
                u.put(f, value(req.param(f, "0")));
            }
            u.put("spflag", 0L);
            u.putIfAbsent("isbig", 2L);
            u.putIfAbsent("isaccused", 0L);
            u.putIfAbsent("activenu", 0L);
            u.putIfAbsent("avgapprasise", 0.0);
            u.putIfAbsent("maxappointmentnu", 5L);
            u.putIfAbsent("enternumb", 0L);
            u.putIfAbsent("erterprisedetail", "");
            u.putIfAbsent("createtime", Json.now());
            if (same.isEmpty()) {
                st.insert("users", u);
                u.put("userid", u.get("id"));
            }
            return Json.obj("message", 2, "errorMsg", "");
        });

        s.on("user_updateSL", req -> {
            Map<String, Object> u;
            if (req.param("id") != null) {
                u = st.byId("users", req.param("id"));
            } else {
                String tel = req.param("telphone", "");
                List<Map<String, Object>> found = st.where("users", r -> tel.equals(Json.str(r.get("telphone"))));
                u = found.size() == 1 ? found.get(0) : null;
            }
            if (u == null) {
                return Json.obj("message", "0");
            }
            for (String k : new String[]{"password", "realname", "address", "hgsbsl", "hgnl", "condition",
                    "telphone", "grainarea"}) {
                if (req.param(k) != null) {
                    u.put(k, req.param(k));
                }
            }
            for (String k : new String[]{"issent", "cityid2", "provinceid", "cityid", "countyid",
                    "isgongzhong", "isnongji", "isnongzi", "ishonggan", "iszhengli", "isrengong", "isqita"}) {
                if (req.param(k) != null) {
                    u.put(k, value(req.param(k)));
                }
            }
            if (req.param("userpic") != null) {
                u.put("userpic", Json.rel(req.param("userpic")));
            }
            if (req.param("jd") != null) {
                u.put("longitude", req.param("jd"));
            }
            if (req.param("wd") != null) {
                u.put("latitude", req.param("wd"));
            }
            if ("2".equals(Json.str(u.get("spflag")))) {
                u.put("spflag", 0L); // a rejected applicant's resubmission goes back to review
            }
            Map<String, Object> out = Json.obj("message", "2");
            out.putAll(profile(st, u));
            return out;
        });

        s.on("user_gotoUpdateAPP", req -> {
            Map<String, Object> u = st.byId("users", req.param("id"));
            if (u == null) {
                u = req.user();
            }
            return Json.obj("user", u == null ? null : profile(st, u));
        });

        s.on("user_configDaZiTi", req -> {
            Map<String, Object> u = req.user();
            int isbig = req.intParam("isbig", 0);
            if (u == null || (isbig != 1 && isbig != 2)) {
                return Json.obj("message", "fail");
            }
            u.put("isbig", (long) isbig);
            return Json.obj("message", "success");
        });

        s.onPath("/sms/send", req -> {
            String mobile = req.param("mobile", "").trim();
            String code = String.format("%04d", RANDOM.nextInt(10000));
            s.smsCodes.put(mobile, code);
            return Json.obj("code", 200, "msg", "ok");
        });

        s.onPath("/sms/verify", req -> {
            String code = s.smsCodes.get(req.param("mobile", "").trim());
            if (code != null && code.equals(req.param("code", "").trim())) {
                return Json.obj("code", 200);
            }
            return Json.obj("code", 413, "msg", "验证码错误");
        });

        s.onPath("/sms/last", req -> {
            String code = s.smsCodes.get(req.param("mobile", "").trim());
            return code == null ? "" : code;
        });
    }

    /** The user named by a username (or, for SMS login, a phone number of one user) with that password, or null. */
    private static Map<String, Object> check(Store st, String username, String password) {
        if (username == null || username.isEmpty() || password == null) {
            return null;
        }
        List<Map<String, Object>> found = st.where("users", r -> username.equals(Json.str(r.get("username"))));
        if (found.isEmpty()) {
            found = st.where("users", r -> username.equals(Json.str(r.get("telphone"))));
        }
        if (found.size() != 1 || !password.equals(Json.str(found.get(0).get("password")))) {
            return null;
        }
        return found.get(0);
    }

    /** The loginflag code that refuses this login, or null when the user may log in. */
    private static Object loginFlag(Map<String, Object> u) {
        if (u == null) {
            return "0";
        }
        String spflag = Json.str(u.get("spflag"));
        if ("0".equals(spflag) || "2".equals(spflag)) {
            return "99";
        }
        String lock = Json.str(u.get("loginflag"));
        if ("3".equals(lock) || "4".equals(lock)) {
            return lock;
        }
        return null;
    }

    private static void cookie(Req req, String sid) {
        req.header("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
    }

    /** The user object of a successful login: every key GetServeInfo reads. */
    private static Map<String, Object> loginUser(Store st, Req req, Map<String, Object> u) {
        Map<String, Object> m = Json.obj(
                "userid", u.get("id"), "username", u.get("username"), "userlevel", u.get("userlevel"),
                "realname", u.get("realname"), "telphone", u.get("telphone"),
                "latitude", u.get("latitude"), "longitude", u.get("longitude"),
                "provinceid", u.get("provinceid"), "provincename", region(st, u.get("provinceid")),
                "cityid", u.get("cityid"), "cityname", region(st, u.get("cityid")),
                "countyid", u.get("countyid"), "countyname", region(st, u.get("countyid")),
                "cityidshow", u.get("cityid2"), "userpic", Json.abs(req, u.get("userpic")),
                "enternumb", u.get("enternumb"));
        for (String f : FLAGS) {
            m.put(f, u.get(f));
        }
        m.put("isbig", u.get("isbig"));
        m.put("isaccused", u.get("isaccused"));
        m.put("activenu", u.get("activenu"));
        m.put("avgapprasise", u.get("avgapprasise"));
        m.put("maxappointmentnu", u.get("maxappointmentnu"));
        m.put("erterprisedetail", u.get("erterprisedetail"));
        m.put("companyid", u.get("companyid"));
        m.put("companyname", u.get("companyname"));
        m.put("graindepotid", u.get("graindepotid"));
        m.put("kdmc", u.get("kdmc"));
        return m;
    }

    /** A user's stored fields plus region names (the password too: FindPasswordActivity checks its echo). */
    private static Map<String, Object> profile(Store st, Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("loginflag");
        m.remove("devicecode");
        m.put("userid", u.get("id"));
        m.put("provincename", region(st, u.get("provinceid")));
        m.put("cityname", region(st, u.get("cityid")));
        m.put("countyname", region(st, u.get("countyid")));
        m.put("cityname2", region(st, u.get("cityid2")));
        return m;
    }

    /** The name of a region id from the "regions" table, or "". */
    static String region(Store st, Object id) {
        Map<String, Object> r = st.byId("regions", id);
        return r == null ? "" : Json.str(r.get("name"));
    }

    /** A whole number as Long, other text as is. */
    private static Object value(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return s;
        }
    }
}
