// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * In-memory tables of rows (LinkedHashMap). Every method locks this object; the server also holds
 * the lock while a route runs, so a route sees and changes the tables alone.
 */
public class Store {

    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long fileCounter;

    /** The live list of a table; an empty one is created when missing. */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    /** Adds a row; a row without "id" gets the table's next id. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        List<Map<String, Object>> t = table(table);
        Long next = nextIds.get(table);
        if (next == null) {
            long max = 0;
            for (Map<String, Object> r : t) {
                max = Math.max(max, (long) Json.num(r.get("id")));
            }
            next = max + 1;
        }
        if (row.get("id") == null) {
            row.put("id", next);
            next = next + 1;
        } else {
            next = Math.max(next, (long) Json.num(row.get("id")) + 1);
        }
        nextIds.put(table, next);
        t.add(row);
        return row;
    }

    /** The row whose id has the same text as id, or null. */
    public synchronized Map<String, Object> byId(String table, Object id) {
        if (id == null) {
            return null;
        }
        String key = String.valueOf(id);
        for (Map<String, Object> r : table(table)) {
            if (key.equals(String.valueOf(r.get("id")))) {
                return r;
            }
        }
        return null;
    }

    /** The matching rows, in table order, in a new list. */
    public synchronized List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table)) {
            if (p.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Removes the matching rows and returns how many. */
    public synchronized int delete(String table, Predicate<Map<String, Object>> p) {
        int n = 0;
        for (Iterator<Map<String, Object>> it = table(table).iterator(); it.hasNext(); ) {
            if (p.test(it.next())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** Keeps an uploaded file and returns its path relative to /grainplat/. */
    public synchronized String saveFile(String name, byte[] data) {
        String clean = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (clean.isEmpty()) {
            clean = "file";
        }
        String path = "upload/" + System.currentTimeMillis() + (++fileCounter) + "_" + clean;
        files.put(path, data);
        return path;
    }

    /** Keeps a file under a fixed relative path (seeded pictures, static files). */
    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** A stored file by its relative path, or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }
}
