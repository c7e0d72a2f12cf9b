// Stand-in for the app's backend (the HTTP API behind every ".example" host name in the app's URLs)
// and for the SMS gateway behind register / sendCode / resetPassword, neither of which can be had.
// One JDK com.sun.net.httpserver server, http on 80 and https on 443 (key from the PKCS12 file in
// -Dstubserver.keystore); content from the classpath resource /seed.json; users, tokens, scores,
// study time and reports kept in memory. SMS texts are logged and kept (lastSms), never sent.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The API replacement. Tests and the start example call {@link #ensureStarted()}; the static test
 * helpers reach the one running instance through a JDK-typed entry in the system properties, because
 * Robolectric may load this class again in each sandbox class loader.
 * Storage paths follow from the seed ids: lessons/{id}.jpg|.mp3 (and -conversation/-grammar/-exam.mp3
 * when "detail"), questions/{type}-{id}.mp3, words/{id}.jpg|-official.mp3|-unofficial.mp3,
 * words/{id}-{n}-1|2.mp3 (examples), films/{id}.jpg, users/{id}.png (seeded users).
 */
public final class ApiServer {
    private static final String KEY = "stubserver.api";
    private static boolean started;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The app reads the server's times (date_of_login) as Tehran time, whatever this machine's zone. */
    private static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final class User {
        int id, referrer;
        String tel, password, name, family, email, image, code, start;
        long seconds;
        Integer first, fin;
        final Set<String> finished = new HashSet<>(), paid = new HashSet<>();
    }

    private static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private JsonObject seed;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> pending = new HashMap<>(), sms = new HashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, Object[]> broken = new LinkedHashMap<>();
    private int nextId;

    // ---- static entry points (tests, start example) ----

    /** Starts the server once per JVM; later calls, from any class loader, do nothing. */
    public static void ensureStarted() {
        if (started) return;
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(KEY) == null) {
                ApiServer server = new ApiServer();
                // bound from a daemon thread, so the server's dispatcher threads never keep the JVM alive
                FutureTask<Void> bind = new FutureTask<>(server::bind, null);
                Thread t = new Thread(bind, "stubserver-start");
                t.setDaemon(true);
                t.start();
                try {
                    bind.get();
                } catch (Exception e) {
                    throw new IllegalStateException("stub server could not start", e);
                }
                props.put(KEY, (Function<Object[], Object>) server::control);
            }
            started = true;
        }
    }

    /** The last code or password "sent" by SMS to this phone number, or null. */
    public static String lastSms(String tel) {
        return (String) call("lastSms", tel);
    }

    /** Test-only: marks a season as paid for a user (nothing else ever sets a purchase). */
    public static void purchase(String userId, String seasonId) {
        call("purchase", userId, seasonId);
    }

    /** Test-only: moves a user's account start (date_of_login, where the one-day trial runs from) back by hours. */
    public static void started(String userId, int hoursAgo) {
        call("started", userId, hoursAgo);
    }

    /** The reports stored by submitReport (user_id, desc, sender_id). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> reports() {
        return (List<Map<String, String>>) call("reports");
    }

    /**
     * Test-only: until reset, every request whose "METHOD path" starts with route gets this HTTP status
     * and body instead of its answer (a server fault or a malformed reply).
     */
    public static void breakRoute(String route, int status, String body) {
        call("break", route, status, body);
    }

    /** Drops all users, tokens, codes and reports and reloads the seed. */
    public static void reset() {
        call("reset");
    }

    @SuppressWarnings("unchecked")
    private static Object call(Object... args) {
        ensureStarted();
        return ((Function<Object[], Object>) System.getProperties().get(KEY)).apply(args);
    }

    private synchronized Object control(Object[] a) {
        switch ((String) a[0]) {
            case "lastSms": return sms.get((String) a[1]);
            case "purchase": need(Integer.parseInt((String) a[1])).paid.add((String) a[2]); return null;
            case "reports": return new ArrayList<>(reports);
            case "break": broken.put((String) a[1], new Object[]{a[2], a[3]}); return null;
            case "started": need(Integer.parseInt((String) a[1])).start = LocalDateTime.now(TEHRAN).minusHours((Integer) a[2]).format(TIME); return null;
            default: load(); return null;
        }
    }

    // ---- server ----

    private ApiServer() {
        load();
    }

    private void bind() {
        try {
            Executor pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
            http.createContext("/", this::handle);
            http.setExecutor(pool);
            http.start();
            String keystore = System.getProperty("stubserver.keystore");
            if (keystore == null) {
                System.out.println("[stubserver] http on port 80; no -Dstubserver.keystore, so no https");
                return;
            }
            char[] pass = System.getProperty("stubserver.keystorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", this::handle);
            https.setExecutor(pool);
            https.start();
            System.out.println("[stubserver] http on port 80, https on port 443");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void load() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        tokens.clear();
        pending.clear();
        sms.clear();
        reports.clear();
        broken.clear();
        // Every seeded user gets the same start, 30 days back in Tehran time, so a one-day trial
        // counted from date_of_login has long ended for them unless started() moves it.
        String start = LocalDateTime.now(TEHRAN).minusDays(30).format(TIME);
        for (JsonObject o : list("users")) {
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.tel = str(o, "tel");
            u.password = str(o, "password");
            u.name = str(o, "name");
            u.family = str(o, "family");
            u.email = str(o, "email");
            u.image = "users/" + u.id + ".png";
            u.code = "R" + u.id;
            u.start = start;
            u.seconds = o.get("hours").getAsLong() * 60;
            u.first = o.has("first") ? o.get("first").getAsInt() : null;
            u.fin = o.has("final") ? o.get("final").getAsInt() : null;
            users.put(u.id, u);
            nextId = Math.max(nextId, u.id + 1);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Object[] fault = fault(ex.getRequestMethod() + " " + path);
            if (fault != null) {
                code = (Integer) fault[0];
                body = ((String) fault[1]).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("storage/")) {
                String name = path.toLowerCase();
                if (name.matches(".+\\.(png|jpe?g)")) {
                    // Any png, jpg or jpeg name under storage/ gets a generated 96x96
                    // single-colour PNG, always labelled image/png even for .jpg names. No file is
                    // looked up, so a path that no seed entry names still answers 200 with a
                    // picture.
                    body = png(name);
                    type = "image/png";
                } else if (name.matches(".+\\.(mp3|wav|m4a|ogg)")) {
                    // Every audio name, whatever its extension, gets the same one second of silent
                    // WAV labelled audio/wav. Each lesson, word, example and question sound
                    // therefore plays as one second of silence.
                    body = wav();
                    type = "audio/wav";
                } else throw new Status(404, "فایل یافت نشد");
            } else {
                Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Object data;
                synchronized (this) {
                    data = route(ex.getRequestMethod() + " " + path, form, query, auth);
                }
                body = GSON.toJson(envelope(data)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status s) {
            code = s.code;
            body = GSON.toJson(error(s.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = GSON.toJson(error("خطای سرور")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Object[] fault(String req) {
        return broken.entrySet().stream().filter(b -> req.startsWith(b.getKey())).map(Map.Entry::getValue)
                .findFirst().orElse(null);
    }

    /** The answer's data; errors the app shows as a toast are thrown as Status 200. */
    private Object route(String req, Map<String, String> f, Map<String, String> q, String auth) {
        String[] a;
        if (req.equals("POST api/v1/register")) {
            if (byTel(f.get("tel")) != null) throw new Status(200, "این شماره تلفن قبلا ثبت شده است");
            String c = digits(5);
            pending.put(f.get("tel"), c);
            sendSms(f.get("tel"), c, "کد تایید شما: " + c);
            return map("code", c);
        }
        if (req.equals("POST api/v1/insertUser")) {
            if (byTel(f.get("tel")) != null) throw new Status(200, "این شماره تلفن قبلا ثبت شده است");
            // Only the presence of a pending code for this phone is checked; the form's "code" is
            // not compared with it. That submitted code becomes the new user's password.
            if (!pending.containsKey(f.get("tel"))) throw new Status(200, "ابتدا ثبت نام کنید");
            User u = new User();
            u.id = nextId++;
            u.tel = f.get("tel");
            u.password = f.get("code");
            u.name = f.getOrDefault("name", "");
            u.family = f.getOrDefault("family", "");
            u.email = f.getOrDefault("email", "");
            u.code = "R" + u.id;
            u.start = LocalDateTime.now(TEHRAN).format(TIME);
            u.referrer = users.values().stream().filter(r -> r.code.equalsIgnoreCase(f.getOrDefault("code2", "")))
                    .mapToInt(r -> r.id).findFirst().orElse(0);
            users.put(u.id, u);
            pending.remove(u.tel);
            return session(u);
        }
        if (req.equals("POST api/v1/login")) {
            User u = byTel(f.get("tel"));
            if (u == null) throw new Status(200, "کاربری با این شماره تلفن یافت نشد");
            if (!u.password.equals(f.get("password"))) throw new Status(200, "رمز عبور اشتباه است");
            return session(u);
        }
        if (req.equals("POST api/v1/resetPassword")) {
            User u = byTel(f.get("username"));
            if (u == null) throw new Status(200, "کاربری با این شماره تلفن یافت نشد");
            // The new 6-digit password is both "sent" by SMS and returned in the reply's "code"
            // field as a string.
            u.password = digits(6);
            sendSms(u.tel, u.password, "رمز عبور جدید شما: " + u.password);
            return map("result", "OK", "code", u.password);
        }
        if (req.equals("POST api/v1/sendCode")) {
            String tel = f.get("tel");
            if ("password".equals(f.get("type"))) {
                User u = byTel(tel);
                if (u == null) throw new Status(200, "کاربری با این شماره تلفن یافت نشد");
                u.password = digits(6);
                sendSms(tel, u.password, "رمز عبور جدید شما: " + u.password);
                // This is the same reset as resetPassword, but "code" is sent as a JSON number
                // here rather than a string, and "result" is "Sent".
                return map("result", "Sent", "code", Integer.parseInt(u.password));
            }
            String c = digits(5);
            pending.put(tel, c);
            sendSms(tel, c, f.getOrDefault("fname", "") + " عزیز، کد تایید شما: " + c);
            return map("result", "OK", "code", c);
        }
        if ((a = match(req, "GET api/v2/conversation/seasons/*")) != null) {
            User u = users.get(num(a[0]));
            List<Object> seasons = list("seasons").stream().map(s -> map("id", s.get("id"), "title", str(s, "title"),
                    "price", str(s, "price"), "shenase", str(s, "shenase"), "pay", paid(u, str(s, "id"))))
                    .collect(Collectors.toList());
            return map("seasons", seasons, "first", score(u == null ? null : u.first), "final", score(u == null ? null : u.fin));
        }
        if ((a = match(req, "GET api/v1/conversation/lessons/*/*")) != null) {
            User u = users.get(num(a[1]));
            String season = a[0];
            return list("lessons").stream().filter(l -> str(l, "season_id").equals(season)).map(l -> {
                Map<String, Object> m = lesson(l);
                m.put("free", str(l, "free"));
                // Every lesson reports access "0", as session and profile do, so any access level
                // the app reads is always the same value from this server.
                m.put("access", "0");
                m.put("pay", paid(u, str(l, "season_id")));
                m.put("finished", u != null && u.finished.contains(str(l, "id")));
                m.put("user_point", u != null && u.first != null);
                return m;
            }).collect(Collectors.toList());
        }
        if ((a = match(req, "GET api/v1/conversation/lessons/*")) != null) {
            JsonObject l = find("lessons", a[0]);
            Map<String, Object> m = lesson(l);
            List<Object> lines = new ArrayList<>();
            JsonArray text = l.getAsJsonArray("text");
            for (int i = 0; i < text.size(); i++) {
                JsonArray line = text.get(i).getAsJsonArray();
                lines.add(map("id", num(a[0]) * 100 + i + 1, "second", line.get(0).getAsInt(), "text", line.get(1).getAsString()));
            }
            m.put("lesson_text", lines);
            m.put("season", map("title", str(find("seasons", str(l, "season_id")), "title")));
            return m;
        }
        if (req.equals("GET api/v1/categories")) return seed.get("categories");
        if (req.equals("GET api/v1/films")) {
            return list("films").stream().map(o -> map("id", o.get("id"), "title", str(o, "title"),
                    "image", "http://panel.example/storage/films/" + str(o, "id") + ".jpg",
                    "link", str(o, "link"), "type", str(o, "type"))).collect(Collectors.toList());
        }
        if ((a = match(req, "GET api/v1/words/*")) != null) {
            String cat = a[0];
            List<JsonObject> words = list("words").stream().filter(w -> str(w, "cat").equals(cat)).collect(Collectors.toList());
            return page(words, q).stream().map(w -> map("id", w.get("id"), "title_en", str(w, "en"),
                    "img", "words/" + str(w, "id") + ".jpg", "word_2categoury", category(w))).collect(Collectors.toList());
        }
        if ((a = match(req, "GET api/v1/word/*")) != null) {
            JsonObject w = find("words", a[0]);
            String p = "words/" + a[0];
            List<Object> examples = new ArrayList<>();
            JsonArray ex = w.getAsJsonArray("ex");
            for (int i = 0; i < ex.size(); i++) {
                JsonArray e = ex.get(i).getAsJsonArray();
                examples.add(map("id", num(a[0]) * 10 + i + 1, "en_title", e.get(0).getAsString(), "fa_title", e.get(1).getAsString(),
                        "file1", p + "-" + (i + 1) + "-1.mp3", "file2", p + "-" + (i + 1) + "-2.mp3"));
            }
            return map("id", w.get("id"), "title_fa", str(w, "fa"), "title_en", str(w, "en"), "official_file", p + "-official.mp3",
                    "unofficial_file", p + "-unofficial.mp3", "img", p + ".jpg", "word_2categoury", category(w), "word_examples", examples);
        }
        if ((a = match(req, "GET api/v1/conversation/userLesson/*/*")) != null) {
            signedIn(auth);
            find("lessons", a[0]);
            need(num(a[1])).finished.add(a[0]);
            return map("result", "OK");
        }
        if (req.equals("POST api/v1/profile/update")) {
            signedIn(auth);
            User u = need(num(f.get("id")));
            u.seconds += Long.parseLong(f.getOrDefault("hours", "0").trim());
            return map("hours", u.seconds / 60);
        }
        if ((a = match(req, "GET api/v1/profile/me/*")) != null) {
            signedIn(auth);
            return profile(need(num(a[0])), true);
        }
        if ((a = match(req, "GET api/v1/profile/other/*")) != null) {
            signedIn(auth);
            return profile(need(num(a[0])), false);
        }
        if (req.equals("GET api/v1/profile/rank")) {
            signedIn(auth);
            return page(ranked(), q).stream().map(u -> map("id", u.id, "name", u.name, "family", u.family, "image", u.image))
                    .collect(Collectors.toList());
        }
        if (req.equals("POST api/v1/profile/edit")) {
            signedIn(auth);
            User u = need(num(f.get("id")));
            u.name = f.getOrDefault("name", u.name);
            u.family = f.getOrDefault("family", u.family);
            u.email = f.getOrDefault("email", u.email);
            return map("name", u.name, "family", u.family, "email", u.email);
        }
        if (req.equals("POST api/v1/submitReport")) {
            signedIn(auth);
            Map<String, String> r = new LinkedHashMap<>();
            r.put("user_id", f.get("user_id"));
            r.put("desc", f.get("desc"));
            r.put("sender_id", f.get("sender_id"));
            reports.add(r);
            System.out.println("[stubserver] report stored: " + r);
            return map("result", "OK");
        }
        if ((a = match(req, "GET api/v1/questions/answer/*/*/*")) != null) {
            signedIn(auth);
            User u = need(num(a[2]));
            int point = Integer.parseInt(a[1]);
            if (a[0].equals("first")) u.first = point;
            else if (a[0].equals("final")) u.fin = point;
            else throw new Status(404, "آزمون یافت نشد");
            List<JsonObject> first = list("lessons").stream().filter(l -> str(l, "season_id").equals("1")).collect(Collectors.toList());
            // The score is clamped to 0..100 and mapped onto the season "1" lessons as point *
            // size / 101. With 10 lessons, point 55 gives 550 / 101 = 5, the sixth lesson, and
            // point 100 gives 1000 / 101 = 9, the last one, so the index never runs past the list.
            return map("lesson", lesson(first.get(Math.max(0, Math.min(100, point)) * first.size() / 101)));
        }
        if ((a = match(req, "GET api/v1/questions/*")) != null) {
            signedIn(auth);
            JsonArray set = seed.getAsJsonObject("questions").getAsJsonArray(a[0]);
            if (set == null) throw new Status(404, "آزمون یافت نشد");
            List<Object> out = new ArrayList<>();
            for (JsonElement e : set) {
                JsonObject o = e.getAsJsonObject();
                JsonArray op = o.getAsJsonArray("options");
                out.add(map("id", o.get("id"), "question", "questions/" + a[0] + "-" + str(o, "id") + ".mp3",
                        "option1", op.get(0).getAsString(), "option2", op.get(1).getAsString(), "option3", op.get(2).getAsString(),
                        "option4", op.get(3).getAsString(), "answer", str(o, "answer"), "time", str(o, "time")));
            }
            return out;
        }
        if (req.equals("GET api/v1/notifs")) {
            signedIn(auth);
            return map("data", page(list("notifs"), q));
        }
        throw new Status(404, "یافت نشد");
    }

    // ---- helpers ----

    private void signedIn(String auth) {
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7).trim()))
            throw new Status(401, "لطفا دوباره وارد حساب کاربری خود شوید");
    }

    private Map<String, Object> session(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, u.id);
        return map("user", map("id", u.id, "username", u.tel, "password", u.password, "access", "0", "name", u.name,
                "family", u.family, "code", u.code, "email", u.email, "image", u.image, "date_of_login", u.start,
                "hours", u.seconds / 60), "token", token);
    }

    private Map<String, Object> profile(User u, boolean own) {
        Map<String, Object> m = map("rank", ranked().indexOf(u) + 1, "name", u.name, "family", u.family, "image", u.image,
                "date_of_login", u.start, "hours", u.seconds / 60, "first", score(u.first), "final", score(u.fin), "access", "0");
        if (own) m.put("email", u.email);
        return m;
    }

    private List<User> ranked() {
        return users.values().stream().sorted(Comparator.comparingLong((User u) -> -u.seconds).thenComparingInt(u -> u.id))
                .collect(Collectors.toList());
    }

    private static Map<String, Object> lesson(JsonObject l) {
        String id = str(l, "id"), p = "lessons/" + id;
        boolean detail = l.get("detail").getAsBoolean();
        return map("id", l.get("id"), "season_id", l.get("season_id"), "per_name", str(l, "per_name"), "eng_name", str(l, "eng_name"),
                "desc", str(l, "desc"), "image", p + ".jpg", "link", p + ".mp3", "conversation", detail ? p + "-conversation.mp3" : "",
                "grammar", detail ? p + "-grammar.mp3" : "", "exam", detail ? p + "-exam.mp3" : "");
    }

    private Map<String, Object> category(JsonObject word) {
        return map("title", str(find("categories", str(word, "cat")), "title"));
    }

    private static boolean paid(User u, String seasonId) {
        return u != null && u.paid.contains(seasonId);
    }

    private static int score(Integer s) {
        // A score the user has not earned yet is sent as the number 404 rather than null, both
        // here and in the seasons reply.
        return s == null ? 404 : s;
    }

    private User byTel(String tel) {
        return users.values().stream().filter(u -> u.tel.equals(tel)).findFirst().orElse(null);
    }

    private User need(int id) {
        User u = users.get(id);
        if (u == null) throw new Status(404, "کاربر یافت نشد");
        return u;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        seed.getAsJsonArray(name).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject find(String name, String id) {
        return list(name).stream().filter(o -> str(o, "id").equals(id)).findFirst().orElseThrow(() -> new Status(404, "یافت نشد"));
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        // Pages hold 10 items and count from 1, and a page of 0 or below is read as page 1. For 25
        // items, page 3 gives items 20 to 24, and page 4 gives an empty list because both bounds
        // are clamped to the size. A non-numeric page value throws and answers 500.
        int p = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        return all.subList(Math.min(all.size(), (p - 1) * 10), Math.min(all.size(), p * 10));
    }

    private void sendSms(String tel, String code, String text) {
        sms.put(tel, code);
        System.out.println("[stubserver] SMS to " + tel + " (logged, not sent): " + text);
    }

    private String digits(int n) {
        // For n = 5, low is 10000 and nextInt(90000) adds 0 to 89999, so the code is always
        // exactly five digits, from 10000 to 99999, with no leading zero.
        int low = (int) Math.pow(10, n - 1);
        return String.valueOf(low + random.nextInt(9 * low));
    }

    /** The path values where the template has "*", or null when the request does not fit it. */
    private static String[] match(String req, String template) {
        String[] r = req.split("[ /]", -1), t = template.split("[ /]", -1);
        if (r.length != t.length) return null;
        List<String> values = new ArrayList<>();
        for (int i = 0; i < t.length; i++) {
            if (t[i].equals("*")) values.add(r[i]);
            else if (!t[i].equals(r[i])) return null;
        }
        return values.toArray(new String[0]);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> envelope(Object data) {
        return map("status", "succsess", "data", data);
    }

    private static Map<String, Object> error(String message) {
        return map("status", "error", "message", message);
    }

    /** A 96x96 PNG of one colour, picked from the path so that different pictures look different. */
    private static byte[] png(String path) throws IOException {
        Color[] palette = {new Color(0x3F6FB5), new Color(0x2E8B57), new Color(0xC0622D), new Color(0x7B4FA6), new Color(0xB03A48), new Color(0x2A8C8C)};
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = palette[Math.floorMod(path.hashCode(), palette.length)].getRGB();
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One second of silence as an 8 kHz, 8-bit mono WAV. */
    private static byte[] wav() {
        int samples = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (b.hasRemaining()) b.put((byte) 128);
        return b.array();
    }
}
