// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Helpers for building replies. */
public final class Json {

    private Json() {
    }

    /** An ordered map from alternating keys and values. */
    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return m;
    }

    /** {"total": n, "rows": [the page]}; page is 1-based, a size of 0 or less means all rows. */
    public static Map<String, Object> page(List<?> rows, int page, int size) {
        List<Object> part = new ArrayList<>();
        if (size <= 0) {
            part.addAll(rows);
        } else {
            int from = Math.max(0, (Math.max(page, 1) - 1) * size);
            for (int i = from; i < rows.size() && i < from + size; i++) {
                part.add(rows.get(i));
            }
        }
        // a page past the end is empty: the app reads "total":0 as "no more"
        return obj("total", part.isEmpty() ? 0 : rows.size(), "rows", part);
    }

    public static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public static double num(Object o) {
        if (o == null) {
            return 0;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        String s = String.valueOf(o).trim();
        if (s.isEmpty() || "null".equals(s)) {
            return 0;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle distance in km. */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** A stored path relative to /grainplat/: an absolute address of this server loses its prefix. */
    public static String rel(Object path) {
        String s = str(path);
        int i = s.startsWith("http") ? s.indexOf(StubServer.PREFIX) : -1;
        return i >= 0 ? s.substring(i + StubServer.PREFIX.length()) : s;
    }

    /** The absolute address of a stored path ("" stays ""). */
    public static String abs(Req req, Object path) {
        String s = rel(path);
        return s.isEmpty() ? "" : req.base() + s;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
