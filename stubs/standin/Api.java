// The stand-in web server's endpoints and their in-memory state: the maker's auth host (public key, access token,
// bind token, entry config), its API host (accounts, profile, watch binding, uploads and the queries over them,
// feedback, dials, firmware, weather), Qiniu's zone query and form upload, the crash report upload, the site's help and
// policy pages, and plain http downloads of dial/firmware files and images. Every reply is computed from what was
// sent and stored; dial, firmware and weather facts come from the data files beside this class.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import javax.imageio.ImageIO;

import standin.Server.Req;
import standin.Server.Res;

public class Api {

    /** The API host the entry config names; the hosts file maps it here. */
    public static final String HOST_NAME = "https://api.wearable-service.example";
    static final String FILES = "http://img.wearable-service.example", OTA = "http://ota.example";

    /** Config key -> path served (JOBS §8.3, plus the two captcha/register calls of §8.4). */
    static final Map<String, String> ROUTES = new LinkedHashMap<>();
    static {
        String[] r = {
            "isBindWatch", "/v2/user/is-bind-watch", "checkEmailRegister", "/v2/user/check-email-register",
            "regCaptcha", "/v2/user/reg-email-captcha", "resetCaptcha", "/v2/user/reset-email-captcha",
            "checkEmailCaptcha", "/v2/user/check-email-captcha", "localRegister", "/v2/user/local-register",
            "localRegisterExt", "/v2/user/local-register-ext", "localLogin", "/v2/user/local-login",
            "thirdLogin", "/v2/user/third-login", "forceLogin", "/v2/user/force-login", "resetPassword", "/v2/user/reset-pwd",
            "modifyUserInfo", "/v2/user/modify-user-info", "avatarUploadToken", "/v2/user/avatar-upload-token",
            "feedback", "/v2/setting/feedback", "bindWatch", "/v2/user/bind-watch",
            "healthInfoMac", "/v2/data/health-info-mac", "numOfExerciseDay", "/v2/data/number-of-exercise-day",
            "weatherInfoByDay", "/v2/weather/info-by-day", "watchTrackByDayMac", "/v2/data/watch-track-by-day-mac",
            "kr02TrackByDay", "/v2/kr02/watch-track-by-day", "commonTrackTotal", "/v2/data/common-track-total",
            "commonTrackDetail", "/v2/data/common-track-detail", "otaUpdate", "/ota/check-ota-update",
            "productDial", "/v2/product/dial-list", "watchTrack", "/v2/upload-data/watch-track",
            "watchTrackMac", "/v2/upload-data/watch-track-mac", "localPedomrBatch", "/v2/upload/batch-peodmr-local",
            "localHeartRateBatch", "/v2/upload/batch-heart-rate-local", "localSleepInfoBatch", "/v2/upload/batch-sleep-info-local",
            "localSleepStatusBatch", "/v2/upload/batch-sleep-status-local", "kr02UploadTrack", "/v2/kr02/upload-watch-track"};
        for (int i = 0; i < r.length; i += 2) ROUTES.put(r[i], r[i + 1]);
    }
    /** Calls that need no signed-in user (a valid token is enough). */
    static final Set<String> OPEN = Set.of("checkEmailRegister", "regCaptcha", "resetCaptcha", "checkEmailCaptcha",
            "localRegister", "localRegisterExt", "localLogin", "thirdLogin", "forceLogin", "resetPassword", "feedback",
            "weatherInfoByDay", "otaUpdate", "productDial");
    /** Health-info type code -> reply key and the workout model it reports (JOBS §8.1). */
    static final Object[][] SPORTS = {{6, "newRuns", 9}, {7, "newBicycle", 12}, {8, "newMountain", 13}, {9, "newWalk", 8},
            {16, "newOutWalk", 15}, {17, "newOutRun", 16}, {18, "newInBicycle", 17}, {19, "newInRun", 18},
            {20, "newOutBicycle", 19}, {21, "newSwim", 14}, {22, "newYoga", 20}, {23, "newFreeTrain", 21},
            {24, "newInWalk", 22}, {30, "newEllipticalTrainer", 30}};

    static class Account {
        long id;
        String email, password, login, nickname, stature = "170", weight = "60", gender = "0", avatar = "",
                birthday = "631152000", nationality = "", loginDevId, watchType;
        boolean bound;
    }

    static class Session {
        long userId;
        String devId;
    }

    private final File dataDir;
    private final Map<String, String> salts = new HashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Upload token to the user it was issued to. */
    private final Map<String, Long> uploadTokens = new HashMap<>();
    private final Map<String, byte[]> stored = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>(), reports = new ArrayList<>();
    /** Uploaded rows per user and kind ("step", "heart", "sleep", "sleepStatus", "track"). */
    private final Map<String, List<Map<String, Object>>> rows = new HashMap<>();
    private long nextId = 10001, nextWorkout = 1;

    Api(File dataDir) {
        this.dataDir = dataDir;
    }

    synchronized Res handle(Req r) throws Exception {
        String h = r.host;
        if (h.endsWith(".qbox.me")) return qiniu(r);
        if (h.endsWith("vendor.example")) return auth(r);
        if (h.equals("api.report.example")) return report(r);
        if (h.equals("api.example")) return page(r);
        if (h.equals("api.weixin.qq.com")) return weixin(r);
        if (h.endsWith("linkedin.com")) return linkedin(r);
        if (h.endsWith(".services.u-blox.com")) return assistNow(r);
        if (!r.https) return download(r);
        String key = null;
        for (Map.Entry<String, String> e : ROUTES.entrySet()) if (e.getValue().equals(r.path)) key = e.getKey();
        if (key == null) return new Res(404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
        return app(key, r);
    }

    static Res reply(String status, String message, Object data) {
        return Res.json(Json.write(Json.map("status", status, "message", message, "data", data)));
    }

    static Res ok(Object data) {
        return reply("200", "success", data);
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static String random(int hexDigits) {
        StringBuilder b = new StringBuilder();
        while (b.length() < hexDigits) b.append(Long.toHexString(ThreadLocalRandom.current().nextLong() >>> 1));
        return b.substring(0, hexDigits);
    }

    // ---- auth host (JOBS §8.2) ----

    private Res auth(Req r) throws Exception {
        switch (r.path) {
            case "/v2/auth/public-key": {
                String publicKey = random(32), salt = random(8);
                salts.put(publicKey, salt);
                return ok(Json.map("publicKey", publicKey, "salt", salt));
            }
            case "/v2/auth/access-token": {
                String salt = salts.get(r.param("publicKey"));
                if (salt == null) return reply("10001", "unknown public key", null);
                if (!md5(r.param("publicKey") + salt).equals(r.param("authKey"))) return reply("10002", "authKey does not match", null);
                salts.remove(r.param("publicKey"));
                String token = random(40);
                tokens.put(token, new Session());
                return ok(Json.map("accessToken", token));
            }
            case "/v2/user/bind-token": {
                Res bad = tokenError(r);
                if (bad != null) return bad;
                Session s = tokens.get(r.header("Access-Token"));
                Account a = accounts.get(parseLong(r.param("kwId")));
                if (a == null) return reply("12001", "no such user: " + r.param("kwId"), null);
                s.userId = a.id;
                s.devId = r.param("devId");
                return ok(Json.map("kwId", String.valueOf(a.id)));
            }
            case "/v2/auth/entry-config": {
                Res bad = tokenError(r);
                if (bad != null) return bad;
                return ok(Json.map("hostName", HOST_NAME, "platform", 1, "version", "1.0",
                        "configStatic", Json.map("appQrCode", FILES + "/start_app_official.png"), "configMap", new LinkedHashMap<>(ROUTES)));
            }
        }
        return new Res(404, "text/plain", new byte[0]);
    }

    /** The reply to a missing or unknown Access-Token; null when the token is known. */
    private Res tokenError(Req r) {
        String token = r.header("Access-Token");
        if (token == null || token.isEmpty()) return reply("10014", "token empty", null);
        return tokens.containsKey(token) ? null : reply("20002", "token invalid", null);
    }

    // ---- API host (JOBS §8.3) ----

    private Res app(String key, Req r) throws Exception {
        Res bad = tokenError(r);
        if (bad != null) return bad;
        Session s = tokens.get(r.header("Access-Token"));
        Map<String, Object> info = Json.obj(r.param("info"));
        String devId = info.get("devId") != null ? String.valueOf(info.get("devId")) : s.devId;
        Account a = accounts.get(s.userId);
        if (!OPEN.contains(key)) {
            if (a == null) return reply("12002", "not logged in", null);
            if (a.loginDevId != null && devId != null && !devId.equals(a.loginDevId))
                return reply("800", "this account signed in on another device", Json.map("loginDevId", a.loginDevId));
        }
        switch (key) {
            case "checkEmailRegister":
                return ok(Json.map("status", byLogin(r.param("email")) != null ? "0" : "1"));
            case "regCaptcha":
            case "resetCaptcha": {
                boolean reg = key.equals("regCaptcha");
                if (reg && byLogin(r.param("email")) != null) return reply("21003", "already registered", null);
                if (!reg && byLogin(r.param("email")) == null) return reply("21004", "not registered", null);
                String code = String.format("%04d", ThreadLocalRandom.current().nextInt(10000)); // the code screen takes 4 digits
                codes.put((reg ? 0 : 1) + ":" + r.param("email"), code);
                Server.log("captcha " + (reg ? "register" : "reset") + " " + r.param("email") + " " + code);
                return ok(null);
            }
            case "checkEmailCaptcha": {
                boolean match = r.param("captcha").equals(codes.get(r.param("type") + ":" + r.param("email")));
                return ok(Json.map("status", match ? "0" : "1"));
            }
            case "localRegister":
                if (!r.param("captcha").equals(codes.get("0:" + r.param("email")))) return reply("10013", "wrong verification code", null);
                // fall through
            case "localRegisterExt": {
                if (r.param("email").isEmpty() || r.param("password").isEmpty()) return reply("10010", "e-mail and password needed", null);
                if (byLogin(r.param("email")) != null) return reply("10011", "already registered", null);
                Account n = create(r.param("email"));
                n.email = r.param("email");
                n.password = r.param("password");
                return ok(Json.map("userId", String.valueOf(n.id)));
            }
            case "localLogin": {
                Account n = byLogin(r.param("email"));
                if (n == null) return reply("10012", "no such account", null);
                if (!n.password.equals(r.param("password"))) return reply("10016", "wrong password", null);
                return signIn(n, s, r.param("devId"));
            }
            case "thirdLogin": {
                if (r.param("uid").isEmpty()) return reply("10010", "uid needed", null);
                String login = "channel" + r.param("channel") + ":" + r.param("uid");
                Account n = byLogin(login);
                if (n == null) n = create(login);
                return signIn(n, s, r.param("devId"));
            }
            case "forceLogin": {
                Account n = accounts.get(parseLong(r.param("kwId")));
                if (n == null) return reply("12001", "no such user", null);
                return signIn(n, s, r.param("devId"));
            }
            case "resetPassword": {
                Account n = byLogin(r.param("email"));
                if (n == null) return reply("10012", "no such account", null);
                if (!r.param("captcha").equals(codes.get("1:" + r.param("email")))) return reply("10013", "wrong verification code", null);
                codes.remove("1:" + r.param("email"));
                n.password = r.param("password");
                return ok(null);
            }
            case "modifyUserInfo":
                for (String f : new String[]{"nationality", "nickname", "stature", "weight", "avatar", "gender", "birthday"}) {
                    String v = r.params.get(f);
                    if (v == null || v.isEmpty()) continue;
                    Account.class.getDeclaredField(f).set(a, v);
                }
                return ok(login(a));
            case "avatarUploadToken": {
                String policy = Json.write(Json.map("scope", "avatar", "deadline", Instant.now().getEpochSecond() + 3600, "userId", a.id));
                String up = "standin:" + random(28) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
                uploadTokens.put(up, a.id);
                return ok(Json.map("uploadToken", up));
            }
            case "feedback": {
                if (r.param("advanceInfo").isEmpty()) return reply("10010", "feedback text needed", null);
                feedback.add(Json.map("userId", s.userId, "type", r.param("type"), "advanceInfo", r.param("advanceInfo"), "concatInfo", r.param("concatInfo")));
                Server.log("feedback " + feedback.size() + " from " + s.userId + ": " + r.param("advanceInfo"));
                return ok(Json.map("id", feedback.size()));
            }
            case "bindWatch":
                a.bound = true;
                a.watchType = String.valueOf(info.get("watchType"));
                return ok(null);
            case "isBindWatch":
                return ok(Json.map("status", a.bound ? 1 : 0));
            case "localPedomrBatch":
                return store(a, "step", r);
            case "localHeartRateBatch":
                return store(a, "heart", r);
            case "localSleepInfoBatch":
                return store(a, "sleep", r);
            case "localSleepStatusBatch":
                return store(a, "sleepStatus", r);
            case "watchTrack":
            case "watchTrackMac": {
                Map<String, Object> w = Json.obj(r.param("data"));
                if (w.isEmpty()) return reply("10010", "data needed", null);
                if (w.get("watchMac") == null) w.put("boundType", a.watchType); // sent without its watch: the bound one's (bind-watch names its type)
                // one workout per watch and start time: an upload of one already held replaces it and keeps its wId
                List<Map<String, Object>> all = rows(a, "track");
                int at = all.size();
                for (int i = 0; i < all.size(); i++) {
                    Map<String, Object> o = all.get(i);
                    if (Objects.equals(o.get("watchMac"), w.get("watchMac")) && Objects.equals(o.get("boundType"), w.get("boundType"))
                            && epoch(o.get("startTime")) == epoch(w.get("startTime"))) at = i;
                }
                w.put("wId", at < all.size() ? all.get(at).get("wId") : nextWorkout++);
                if (at < all.size()) all.set(at, w); else all.add(w);
                return ok(Json.map("wId", w.get("wId")));
            }
            case "kr02UploadTrack": { // a KR02 sync's workouts, each stored as a watch track
                List<Map<String, Object>> in = Json.list(r.param("data"));
                if (in.isEmpty()) return reply("10010", "data needed", null);
                for (Map<String, Object> w : in) {
                    w.put("wId", nextWorkout++);
                    rows(a, "track").add(w);
                }
                return ok(Json.map("count", in.size()));
            }
            case "healthInfoMac":
                return ok(health(a, r, zone(info)));
            case "numOfExerciseDay": {
                Set<LocalDate> days = new HashSet<>();
                for (Map<String, Object> w : ofMac(rows(a, "track"), r)) days.add(day(w.get("startTime"), zone(info)));
                return ok(Json.map("eTotalDays", days.size()));
            }
            case "watchTrackByDayMac":
            case "kr02TrackByDay": {
                List<Object> out = new ArrayList<>();
                LocalDate d = LocalDate.parse(r.param("date"));
                for (Map<String, Object> w : key.equals("kr02TrackByDay") ? rows(a, "track") : ofMac(rows(a, "track"), r)) {
                    if (!day(w.get("startTime"), zone(info)).equals(d)) continue;
                    out.add(Json.map("sportStatus", num(w.get("model")), "sportInfo", Json.map("wId", w.get("wId"),
                            "startTime", epoch(w.get("startTime")), "time", num(w.get("duration")), "distance", num(w.get("distance")),
                            "cal", num(w.get("cal")), "avgSpeed", num(w.get("avgSpeed"))), "sportData", list(w.get("trackArray"))));
                }
                return ok(out);
            }
            case "commonTrackTotal": {
                LocalDate from = LocalDate.parse(r.param("startTime")), to = LocalDate.parse(r.param("endTime"));
                List<String> models = Arrays.asList(r.param("model").split(","));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> w : ofMac(rows(a, "track"), r)) {
                    LocalDate d = day(w.get("startTime"), zone(info));
                    if (d.isBefore(from) || d.isAfter(to) || !(r.param("model").isEmpty() || models.contains(String.valueOf(w.get("model"))))) continue;
                    out.add(Json.map("wId", w.get("wId"), "rTime", epoch(w.get("startTime")), "distance", num(w.get("distance")),
                            "duration", num(w.get("duration")), "cal", num(w.get("cal")), "avgPace", num(w.get("avgPace"))));
                }
                return ok(Json.map("sportData", out));
            }
            case "commonTrackDetail":
                for (Map<String, Object> w : rows(a, "track")) if (String.valueOf(w.get("wId")).equals(r.param("wId"))) return ok(detail(w));
                return reply("10017", "no such workout", null);
            case "weatherInfoByDay":
                return weather(r);
            case "productDial":
                return dials(r);
            case "otaUpdate":
                return ota(r);
        }
        return reply("404", "not served", null);
    }

    private Account byLogin(String login) {
        for (Account a : accounts.values()) if (login.equalsIgnoreCase(a.login)) return a;
        return null;
    }

    private Account create(String login) {
        Account a = new Account();
        a.id = nextId++;
        a.login = login;
        a.nickname = login.contains("@") ? login.substring(0, login.indexOf('@')) : "user" + a.id;
        accounts.put(a.id, a);
        Server.log("account " + a.id + " " + login);
        return a;
    }

    /** Binds the token to the user; the device signed in last is the only one the user-scoped calls accept. */
    private Res signIn(Account a, Session s, String devId) {
        s.userId = a.id;
        s.devId = devId;
        a.loginDevId = devId;
        return ok(login(a));
    }

    private static Map<String, Object> login(Account a) {
        return Json.map("userId", String.valueOf(a.id), "nickname", a.nickname, "stature", a.stature, "weight", a.weight,
                "gender", a.gender, "avatar", a.avatar, "birthday", a.birthday, "nationality", a.nationality, "isBind", a.bound ? 1 : 0);
    }

    private List<Map<String, Object>> rows(Account a, String kind) {
        return rows.computeIfAbsent(a.id + ":" + kind, k -> new ArrayList<>());
    }

    /** Stores each uploaded row; a row with the same watch and start time replaces the earlier one. */
    private Res store(Account a, String kind, Req r) {
        List<Map<String, Object>> in = Json.list(r.param("data"));
        if (in.isEmpty()) return reply("10010", "data needed", null);
        List<Map<String, Object>> all = rows(a, kind);
        for (Map<String, Object> row : in) {
            all.removeIf(o -> Objects.equals(o.get("watchMac"), row.get("watchMac")) && Objects.equals(o.get("startTime"), row.get("startTime")));
            all.add(row);
        }
        return ok(Json.map("count", in.size()));
    }

    private static List<Map<String, Object>> ofMac(List<Map<String, Object>> all, Req r) {
        String mac = r.param("watchMac");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : all) if (mac.isEmpty() || mac.equalsIgnoreCase(String.valueOf(row.get("watchMac")))
                || row.get("watchMac") == null && r.param("watchType").equals(row.get("boundType"))) out.add(row);
        return out;
    }

    private Map<String, Object> health(Account a, Req r, ZoneOffset zone) {
        LocalDate today = LocalDate.now(zone);
        Map<String, Object> data = new LinkedHashMap<>();
        long daySteps = 0;
        Map<Integer, long[]> hours = new TreeMap<>();
        for (Map<String, Object> row : ofMac(rows(a, "step"), r)) {
            if (!day(row.get("startTime"), zone).equals(today)) continue;
            long st = num(row.get("step")).longValue();
            daySteps += st;
            long[] h = hours.computeIfAbsent(LocalDateTime.ofEpochSecond(epoch(row.get("startTime")), 0, zone).getHour(), k -> new long[2]);
            h[0] += st;
            h[1] += num(row.get("cal")).longValue();
        }
        data.put("dayStep", daySteps);
        List<Object> steps = new ArrayList<>(), cals = new ArrayList<>();
        for (Map.Entry<Integer, long[]> h : hours.entrySet()) {
            long t = today.atTime(h.getKey(), 0).toEpochSecond(zone);
            steps.add(Json.map("rTime", t, "rNum", h.getKey(), "pNum", h.getValue()[0]));
            cals.add(Json.map("rTime", t, "rNum", h.getKey(), "pNum", h.getValue()[1]));
        }
        data.put("stepHeatMaps", steps);
        data.put("stepHeatMapc", cals);
        Map<String, Object> hr = latest(ofMac(rows(a, "heart"), r));
        if (hr != null) data.put("newHr", Json.map("rTime", epoch(hr.get("startTime")), "bpm", num(hr.get("bpm"))));
        Map<String, Object> sl = latest(ofMac(rows(a, "sleepStatus"), r));
        if (sl != null) data.put("newSleepi", Json.map("rTime", epoch(sl.get("startTime")),
                "duration", num(sl.get("deepDur")).longValue() + num(sl.get("lightDur")).longValue()));
        List<String> types = Arrays.asList(r.param("type").split(","));
        for (Object[] sp : SPORTS) {
            if (!types.contains(String.valueOf(sp[0]))) continue;
            List<Map<String, Object>> runs = ofMac(rows(a, "track"), r);
            runs.removeIf(w -> !String.valueOf(sp[2]).equals(String.valueOf(w.get("model"))));
            Map<String, Object> last = latest(runs);
            if (last != null) data.put((String) sp[1], Json.map("rTime", epoch(last.get("startTime")), "cal", num(last.get("cal")), "dist", num(last.get("distance"))));
        }
        return data;
    }

    private static Map<String, Object> latest(List<Map<String, Object>> all) {
        Map<String, Object> last = null;
        for (Map<String, Object> row : all) if (last == null || epoch(row.get("startTime")) >= epoch(last.get("startTime"))) last = row;
        return last;
    }

    private static Map<String, Object> detail(Map<String, Object> w) {
        long max = 0, min = Long.MAX_VALUE, sum = 0;
        List<Object> hearts = list(w.get("heartArray"));
        for (Object o : hearts) {
            long v = num(((Map<?, ?>) o).get("heart")).longValue();
            max = Math.max(max, v); min = Math.min(min, v); sum += v;
        }
        double hi = -1e9, lo = 1e9;
        List<Object> alts = list(w.get("altArray"));
        for (Object o : alts) {
            double v = num(((Map<?, ?>) o).get("alt")).doubleValue();
            hi = Math.max(hi, v); lo = Math.min(lo, v);
        }
        return Json.map("rTime", epoch(w.get("startTime")), "distance", num(w.get("distance")), "duration", num(w.get("duration")),
                "cal", num(w.get("cal")), "avgSpeed", num(w.get("avgSpeed")), "avgPace", num(w.get("avgPace")),
                "altVaria", alts.isEmpty() ? 0 : hi - lo, "avgStep", num(w.get("avgStep")), "step", num(w.get("step")),
                "heart", hearts.isEmpty() ? num(w.get("heatRate")) : sum / hearts.size(), "trackArray", list(w.get("trackArray")),
                "heartArray", hearts, "altArray", alts, "heartInfo", Json.map("maxHeart", max, "minHeart", hearts.isEmpty() ? 0 : min));
    }

    private static List<Object> list(Object o) {
        if (o instanceof List) return new ArrayList<>((List<?>) o);
        if (o instanceof String) {
            try {
                Object p = Json.parse((String) o);
                if (p instanceof List) return new ArrayList<>((List<?>) p);
            } catch (RuntimeException e) {
                // not a list
            }
        }
        return new ArrayList<>();
    }

    static Number num(Object o) {
        if (o instanceof Number) return (Number) o;
        try {
            String s = String.valueOf(o).trim();
            return s.matches("-?\\d+") ? (Number) Long.parseLong(s) : (Number) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A start time as epoch seconds: given as seconds, milliseconds or "yyyy-MM-dd[ HH:mm[:ss]]" (UTC). */
    static long epoch(Object o) {
        String s = String.valueOf(o).trim();
        if (s.matches("\\d+")) {
            long v = Long.parseLong(s);
            return v > 100000000000L ? v / 1000 : v;
        }
        if (s.length() == 10) s += " 00:00:00";
        if (s.length() == 16) s += ":00";
        try {
            return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static LocalDate day(Object time, ZoneOffset zone) {
        return LocalDateTime.ofEpochSecond(epoch(time), 0, zone).toLocalDate();
    }

    /** The caller's zone from the info block's curZone ("+8", "0", "-5"). */
    static ZoneOffset zone(Map<String, Object> info) {
        try {
            return ZoneOffset.ofHours(Integer.parseInt(String.valueOf(info.get("curZone")).replace("+", "")));
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    // ---- data files: weather, dials, firmware ----

    private Map<String, Object> data(String name) throws IOException {
        return Json.obj(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    /** One day's weather from the city's weekly pattern in weather.json (the pattern repeats by day of year). */
    private Res weather(Req r) throws IOException {
        Object c = data("weather.json").get(r.param("city"));
        if (!(c instanceof Map)) return reply("10020", "no weather for " + r.param("city"), null);
        Map<?, ?> city = (Map<?, ?>) c;
        LocalDate d = LocalDate.parse(r.param("startTime"));
        List<?> days = (List<?>) city.get("days");
        Map<?, ?> w = (Map<?, ?>) days.get(d.getDayOfYear() % days.size());
        long hi = num(w.get("cHigh")).longValue(), lo = num(w.get("cLow")).longValue();
        return ok(List.of(Json.map("city", r.param("city"), "country", city.get("country"), "region", city.get("region"),
                "code", String.valueOf(w.get("code")), "date", d.toString(), "cHigh", String.valueOf(hi), "cLow", String.valueOf(lo),
                "fHigh", String.valueOf(Math.round(hi * 9 / 5.0 + 32)), "fLow", String.valueOf(Math.round(lo * 9 / 5.0 + 32)),
                "countryCode", city.get("countryCode"))));
    }

    private Res dials(Req r) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) data("firmware.json").get("dials")) {
            Map<?, ?> d = (Map<?, ?>) o;
            if (!String.valueOf(d.get("watchType")).equals(r.param("watchType"))) continue;
            out.add(Json.map("id", d.get("id"), "name", d.get("name"), "img", FILES + "/dial/" + d.get("id") + ".png",
                    "file", FILES + "/dial/" + d.get("fileName"), "fileName", d.get("fileName")));
        }
        return ok(out);
    }

    /** The newest firmware of the product when it is newer than the version sent; else no data. */
    private Res ota(Req r) throws IOException {
        Map<?, ?> best = null;
        for (Object o : (List<?>) data("firmware.json").get("firmware")) {
            Map<?, ?> f = (Map<?, ?>) o;
            if (String.valueOf(f.get("productId")).equals(r.param("product_id")) && newer(String.valueOf(f.get("version")), r.param("version"))
                    && (best == null || newer(String.valueOf(f.get("version")), String.valueOf(best.get("version"))))) best = f;
        }
        return ok(best == null ? null : Json.map("version", best.get("version"), "download_url", OTA + "/firmware/" + best.get("fileName")));
    }

    static boolean newer(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    // ---- http files, Qiniu, crash reports ----

    /** Stored uploads by path; dial and firmware files and dial/QR images are made from firmware.json's entries. */
    private Res download(Req r) throws IOException {
        byte[] b = stored.get(r.path);
        if (b != null) return new Res(200, r.path.endsWith(".png") ? "image/png" : "image/jpeg", b);
        Map<String, Object> fw = data("firmware.json");
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        for (String list : new String[]{"dials", "firmware"}) {
            for (Object o : (List<?>) fw.get(list)) {
                Map<?, ?> f = (Map<?, ?>) o;
                if (r.path.equals("/dial/" + f.get("id") + ".png")) return new Res(200, "image/png", png(String.valueOf(f.get("name"))));
                if (name.equals(f.get("fileName"))) {
                    byte[] data = fileBytes(name, num(f.get("size")).intValue());
                    return new Res(200, "application/octet-stream", name.endsWith(".hex") ? intelHex(data) : data);
                }
            }
        }
        if (r.path.endsWith(".png")) return new Res(200, "image/png", png(name.replace(".png", "")));
        return new Res(404, "text/plain", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    /** A file's bytes: its name, then a counter pattern, to the size the data file gives. */
    static byte[] fileBytes(String name, int size) {
        byte[] b = new byte[size], n = name.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < size; i++) b[i] = i < n.length ? n[i] : (byte) i;
        return b;
    }

    /** An Intel HEX image of the data (16 bytes a record, an extended address record at each 64K), as the phy OTA reads it. */
    static byte[] intelHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int at = 0; at < data.length; at += 16) {
            if (at > 0 && (at & 0xFFFF) == 0) hexRecord(sb, 0, 4, new byte[]{(byte) (at >>> 24), (byte) (at >>> 16)}, 0, 2);
            hexRecord(sb, at & 0xFFFF, 0, data, at, Math.min(16, data.length - at));
        }
        hexRecord(sb, 0, 1, data, 0, 0);
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static void hexRecord(StringBuilder sb, int address, int type, byte[] b, int from, int n) {
        int sum = n + (address >> 8) + (address & 0xFF) + type;
        sb.append(String.format(":%02X%04X%02X", n, address, type));
        for (int i = from; i < from + n; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
            sum += b[i] & 0xFF;
        }
        sb.append(String.format("%02X\n", -sum & 0xFF));
    }

    /** A 240x240 image: one colour from the name, with the name written on it. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.6f)));
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.WHITE);
        g.drawString(name, 20, 125);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** u-blox AssistNow (KR02 AGPS): with a token, the GPS assistance data of the file agps.ubx (one data set for
     *  the online and the offline service). Its query parts are separated by ';'. */
    private Res assistNow(Req r) throws IOException {
        String q = ";" + r.query + ";";
        // u-blox AssistNow accepts a comma-separated list of systems such as gnss=gps,glo. This
        // stub accepts only gnss=gps standing alone between ';' separators, so a request that
        // names more systems gets 403 here.
        if (!r.path.matches("/Get(On|Off)lineData\\.ashx") || !q.matches(".*[;?&]token=[^;&]+;.*") || !q.contains(";gnss=gps;"))
            return new Res(403, "text/plain", "token and gnss=gps needed".getBytes(StandardCharsets.UTF_8));
        // The online service builds its data for the time of each request and the offline one for
        // the requested period. This stub returns the fixed bytes of agps.ubx for either service,
        // whatever the datatype, period or position parameters are.
        return new Res(200, "application/octet-stream", Files.readAllBytes(new File(dataDir, "agps.ubx").toPath()));
    }

    /** Qiniu SDK 7.3.15 defaults: zone query at uc.qbox.me, form upload to the hosts it names, upload log to uplog.qbox.me. */
    private Res qiniu(Req r) {
        // Qiniu's zone query answers for the ak and bucket it is asked about, so the hosts depend
        // on the bucket's region; this stub returns the same upload hosts whatever is asked.
        if (r.path.equals("/v2/query")) {
            Map<String, Object> up = Json.map("main", List.of("upload.qbox.me"), "backup", List.of("up.qbox.me"));
            return Res.json(Json.write(Json.map("ttl", 86400, "up", Json.map("acc", up, "src", up, "old_acc", up, "old_src", up))));
        }
        if (r.host.startsWith("uplog")) return Res.json(Json.write(Json.map("lines", new String(r.body, StandardCharsets.UTF_8).split("\n").length)));
        // Qiniu checks an upload token's signature against the account's keys and refuses it once
        // the policy's deadline has passed. This stub accepts only tokens that avatarUploadToken
        // put in uploadTokens, checks no signature, and never reads the deadline, so an old token
        // keeps working.
        Long owner = uploadTokens.get(r.param("token"));
        if (owner == null) return new Res(401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
        byte[] file = r.files.get("file");
        // In Qiniu's form upload the key field is optional, and the file's hash is used as the key
        // when it is left out. This stub refuses an upload without a key with 400.
        if (file == null || r.param("key").isEmpty()) return new Res(400, "application/json", "{\"error\":\"file and key needed\"}".getBytes(StandardCharsets.UTF_8));
        String path = "/" + r.param("key");
        // Qiniu keeps the file in the bucket named by the token's scope. This stub keeps it only
        // in memory, under "/" plus the key, so download serves it back by that path and it is
        // lost when the process ends.
        stored.put(path, file);
        Server.log("qiniu stored " + path + " (" + file.length + " bytes)");
        accounts.get(owner).avatar = FILES + path; // as the maker's server does in Qiniu's upload callback
        // When the policy sets no return body or callback, Qiniu answers a form upload with the
        // file's hash and key. This stub always answers with status "200" and data.avatarPath.
        return Res.json(Json.write(Json.map("status", "200", "data", Json.map("avatarPath", FILES + path))));
    }

    // ---- WeChat's OAuth host ----

    /** Auth code -> {appid, openid}, each usable once. */
    private final Map<String, String[]> wxCodes = new HashMap<>();

    private Res weixin(Req r) {
        switch (r.path) {
            // the WeChat app's side: a user (openid) agrees to sign in to an app; the code goes back to that app
            case "/sns/app/authorize": {
                if (r.param("appid").isEmpty() || r.param("openid").isEmpty()) return Res.json(Json.write(Json.map("errcode", 41002, "errmsg", "appid and openid needed")));
                String code = random(32);
                wxCodes.put(code, new String[]{r.param("appid"), r.param("openid")});
                Server.log("weixin code " + r.param("appid") + " " + r.param("openid") + " " + code);
                return Res.json(Json.write(Json.map("code", code)));
            }
            case "/sns/oauth2/access_token": {
                String[] c = wxCodes.remove(r.param("code"));
                // WeChat's code exchange also takes the app's secret and
                // grant_type=authorization_code and refuses a wrong secret. This stub ignores both
                // and checks only that the code was issued to the same appid. Removing the code on
                // lookup keeps each code single-use, as in WeChat, even when the appid then fails
                // to match.
                if (c == null || !c[0].equals(r.param("appid"))) return Res.json(Json.write(Json.map("errcode", 40029, "errmsg", "invalid code")));
                return Res.json(Json.write(Json.map("access_token", random(40), "expires_in", 7200, "refresh_token", random(40),
                        "openid", c[1], "scope", "snsapi_userinfo")));
            }
        }
        return new Res(404, "text/plain", new byte[0]);
    }

    // ---- LinkedIn's OAuth and profile hosts ----

    /** Auth code -> {client_id, redirect_uri, member id}, each usable once; access token -> member id. */
    private final Map<String, String[]> liCodes = new HashMap<>();
    private final Map<String, String> liTokens = new HashMap<>();

    private Res linkedin(Req r) {
        switch (r.path) {
            // the sign-in page's side: a member (id) signs in and allows the app; the page then goes to this address
            case "/oauth/v2/authorization": {
                // LinkedIn's authorization endpoint shows its own sign-in page and sends the
                // browser to redirect_uri with an HTTP redirect. It also refuses a client_id or
                // redirect_uri that is not registered. This stub takes the member from a query
                // parameter, accepts any client_id and redirect_uri, and returns the target
                // address as JSON under "location".
                if (r.param("member").isEmpty()) return Res.json(Json.write(Json.map("location", r.param("redirect_uri")
                        + "?error=user_cancelled_authorize&state=" + r.param("state"))));
                String code = random(32);
                liCodes.put(code, new String[]{r.param("client_id"), r.param("redirect_uri"), r.param("member")});
                Server.log("linkedin code " + r.param("client_id") + " " + r.param("member") + " " + code);
                return Res.json(Json.write(Json.map("location", r.param("redirect_uri") + "?code=" + code + "&state=" + r.param("state"))));
            }
            case "/oauth/v2/accessToken": {
                String[] c = liCodes.remove(r.param("code"));
                // LinkedIn's token exchange also needs grant_type=authorization_code and the app's
                // client_secret. This stub ignores both and checks only that the code, client_id
                // and redirect_uri match what the authorization step stored.
                if (c == null || !c[0].equals(r.param("client_id")) || !c[1].equals(r.param("redirect_uri")))
                    return new Res(400, "application/json", Json.write(Json.map("error", "invalid_request")).getBytes(StandardCharsets.UTF_8));
                String token = random(40);
                liTokens.put(token, c[2]);
                return Res.json(Json.write(Json.map("access_token", token, "expires_in", 5184000)));
            }
            case "/v1/people/~": {
                // LinkedIn's v1 profile call also accepts the token as an oauth2_access_token
                // query parameter. By default it returns the first and last name and headline
                // besides the id, and it answers in XML unless JSON is requested. This stub reads
                // only the Bearer header and always answers JSON with the id alone.
                String auth = r.header("Authorization"), member = auth == null ? null : liTokens.get(auth.replace("Bearer ", ""));
                if (member == null) return new Res(401, "application/json", Json.write(Json.map("status", 401, "message", "Invalid access token")).getBytes(StandardCharsets.UTF_8));
                return Res.json(Json.write(Json.map("id", member)));
            }
        }
        return new Res(404, "text/plain", new byte[0]);
    }

    /** The site's pages the app shows in a web view (path -> title). */
    static final Map<String, String> PAGES = Map.of("/manual/i18n-user-help-index-v2", "Help",
            "/site/i18n-secret-protocol-v2", "Privacy policy", "/site/i18n-register-protocol-v2", "User agreement");

    private Res page(Req r) {
        String title = PAGES.get(r.path);
        if (title == null) return new Res(404, "text/plain", ("no such page: " + r.path).getBytes(StandardCharsets.UTF_8));
        return new Res(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private Res report(Req r) {
        byte[] file = r.files.get("data");
        reports.add(Json.map("platform", r.param("platform"), "size", file == null ? 0 : file.length));
        Server.log("report " + reports.size() + " platform " + r.param("platform") + ": " + (file == null ? 0 : file.length) + " bytes");
        return ok(Json.map("id", reports.size()));
    }
}
