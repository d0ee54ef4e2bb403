// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads seed.json (top-level keys = table names, each a list of rows; keys starting with "_" are
 * notes) into the store. Whole numbers become Long, other numbers Double. The file is the system
 * property stub.seed when set, else stubs/server/seed.json found from the working directory or
 * from where these classes were loaded, else a seed.json on the class path. Every seeded relative
 * picture path (e.g. "images/news/1.png") is served as a small solid-colour PNG.
 */
final class Seed {

    private Seed() {
    }

    static void load(Store store) throws IOException {
        try (Reader r = new InputStreamReader(open(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getKey().startsWith("_") || !e.getValue().isJsonArray()) {
                    continue;
                }
                store.table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> m = (Map<String, Object>) convert(row);
                    store.insert(e.getKey(), m);
                    for (Object v : m.values()) {
                        picture(store, v);
                    }
                }
            }
        }
    }

    /** A seeded relative picture path gets a small solid-colour PNG, so the app can load it. */
    private static void picture(Store store, Object v) throws IOException {
        if (!(v instanceof String)) {
            return;
        }
        String path = (String) v;
        if (!path.matches("[A-Za-z0-9_./-]+\\.(png|jpg|jpeg)") || path.startsWith("/") || store.file(path) != null) {
            return;
        }
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
        g.fillRect(0, 0, 96, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        store.putFile(path, out.toByteArray());
    }

    private static InputStream open() throws IOException {
        String prop = System.getProperty("stub.seed");
        if (prop != null) {
            return new FileInputStream(prop);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(Seed.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory and the class path remain
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/seed.json");
                if (f.isFile()) {
                    return new FileInputStream(f);
                }
            }
        }
        InputStream in = Seed.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json not found (set -Dstub.seed=<file>)");
        }
        return in;
    }

    private static Object convert(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : ((JsonObject) e).entrySet()) {
                m.put(x.getKey(), convert(x.getValue()));
            }
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) e) {
                l.add(convert(x));
            }
            return l;
        }
        JsonPrimitive p = (JsonPrimitive) e;
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            BigDecimal d = p.getAsBigDecimal();
            if (d.signum() == 0 || d.stripTrailingZeros().scale() <= 0) {
                String raw = p.getAsString();
                if (!raw.contains(".") && !raw.toLowerCase().contains("e")) {
                    return d.longValueExact();
                }
            }
            return d.doubleValue();
        }
        return p.getAsString();
    }
}
