// Stand-in for the meeting app's own HTTP API: a loopback server over users and meetings read from a
// JSON file, keeping its state in memory and pushing control messages through the in-process IM stand-in.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.ImCloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MeetingApiServer {
    static final int PAGE_SIZE = 5;
    private static final Pattern ROUTE = Pattern.compile("/api/(meeting/join_meeting_list|meeting/enter|meeting/show"
            + "|meeting/change_member|meeting/send_sys_msg|meeting/share|meeting/end|time_record)(?:/(\\d+))?(?:/(\\d+))?/?");

    static class User { int id; String phone, name, avatar, work_place, username; }

    static class Member {
        int id, user_id; String meeting_id, phone, name; int role; String work_place, stream_name;
        int stream_status, video_status = 1; String created_at, updated_at;
    }

    static class Meeting { int id; String name, start_at; int status; String group_id, share_name; List<Member> meeting_users; }

    static class Data { List<User> users; List<Meeting> meetings; }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Meeting> meetings = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, String> sigs = new HashMap<>();
    /** "meetingId:userId" -> {time of the previous record in ms, total recorded ms}. */
    private final Map<String, long[]> timeRecords = new HashMap<>();
    private int nextRecordId = 1;
    private HttpServer server;

    public static MeetingApiServer start(int port, File dataFile) {
        MeetingApiServer s = new MeetingApiServer();
        try {
            s.load(dataFile);
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /**
     * Lets a caller read the most recent code for a phone, because no SMS is ever sent.
     */
    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    public static void main(String[] args) {
        MeetingApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/standin/api/data.json"));
        System.out.println(s.baseUrl());
    }

    private void load(File file) throws IOException {
        Data data;
        try (Reader r = new InputStreamReader(new FileInputStream(file), UTF_8)) {
            data = gson.fromJson(r, Data.class);
        }
        for (User u : data.users) {
            if (u.avatar == null) u.avatar = "";
            if (u.work_place == null) u.work_place = "";
            users.put(u.id, u);
        }
        for (Meeting m : data.meetings) {
            if (m.share_name == null) m.share_name = "";
            List<Member> listed = m.meeting_users;
            m.meeting_users = new ArrayList<>();
            for (Member x : listed) addMember(m, Objects.requireNonNull(users.get(x.user_id), "unknown user " + x.user_id), x.role);
            meetings.put(m.id, m);
            ImCloud.createGroup(m.group_id, m.name, memberIds(m));
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            body = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), params(ex),
                    ex.getRequestHeaders().getFirst("Authorization"));
        } catch (Fail f) {
            code = f.code;
            body = reply(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = reply(500, "服务器错误");
        }
        byte[] bytes = gson.toJson(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String method, String path, Map<String, String> q, String auth) {
        switch (path) {
            case "/api/auth/checkcode": requireMethod(method, "POST"); return checkCode(q.get("phone"));
            case "/api/auth/phone_login": requireMethod(method, "POST"); return phoneLogin(q.get("phone"), q.get("code"));
            case "/api/auth/guest_login": requireMethod(method, "POST"); return guestLogin(q);
        }
        Matcher m = ROUTE.matcher(path);
        if (!m.matches()) throw new Fail(404, "接口不存在");
        String name = m.group(1), id = m.group(2);
        int ids = (id == null ? 0 : 1) + (m.group(3) == null ? 0 : 1);
        int wanted = name.equals("meeting/share") ? 2 : name.endsWith("list") || name.endsWith("enter") ? 0 : 1;
        if (ids != wanted) throw new Fail(404, "接口不存在");
        Integer uid = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (uid == null) throw new Fail(401, "未登录");
        boolean get = name.endsWith("list") || name.equals("meeting/show") || name.equals("time_record");
        requireMethod(method, get ? "GET" : "POST");
        switch (name) {
            case "meeting/join_meeting_list": return list(uid, q.get("status"), q.get("page"));
            case "meeting/enter": return enter(uid, meeting(q.get("meeting_id")));
            case "meeting/show": return show(uid, meeting(id));
            case "meeting/change_member": return changeMember(uid, meeting(id), q);
            case "meeting/send_sys_msg": return sendSysMsg(uid, meeting(id), q.get("content"));
            case "meeting/share": return share(uid, meeting(id), number(m.group(3), "status"));
            case "meeting/end": return end(uid, meeting(id));
            default: return timeRecord(uid, meeting(id));
        }
    }

    private Object checkCode(String phone) {
        if (blank(phone)) throw new Fail(422, "手机号不能为空");
        phone = phone.trim();
        if (byPhone(phone) == null) throw new Fail(404, "该手机号未注册");
        // The code is printed to standard output instead of being sent by SMS. It is six digits,
        // zero-padded, so a draw of 42 becomes 000042.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": 您的验证码是 " + code);
        return reply(200, "ok");
    }

    private Object phoneLogin(String phone, String code) {
        String p = phone == null ? "" : phone.trim();
        String expected = codes.get(p);
        if (expected == null || !expected.equals(code == null ? null : code.trim())) throw new Fail(422, "验证码错误");
        codes.remove(p);
        return login(byPhone(p));
    }

    private Object guestLogin(Map<String, String> q) {
        for (String k : new String[]{"roomid", "username", "realName", "appName"}) {
            if (blank(q.get(k))) throw new Fail(422, "会议链接参数不完整");
        }
        Meeting m = meeting(q.get("roomid"));
        String username = q.get("username").trim();
        User u = null;
        for (User x : users.values()) if (username.equals(x.username)) u = x;
        if (u == null) {
            u = new User();
            u.id = Collections.max(users.keySet()) + 1;
            u.username = username;
            u.phone = username;
            u.avatar = "";
            u.work_place = "";
            users.put(u.id, u);
        }
        u.name = q.get("realName").trim();
        if (member(m, u.id) == null) {
            addMember(m, u, 1);
            ImCloud.createGroup(m.group_id, m.name, memberIds(m));
        }
        return login(u);
    }

    private Object login(User u) {
        String token = hex(16);
        tokens.put(token, u.id);
        return object("status_code", 200, "message", "ok", "data", object("token", token),
                "meta", object("sign", sig(u.id), "user", object("id", u.id, "phone", u.phone, "name", u.name, "avatar", u.avatar)));
    }

    private Object list(int uid, String status, String page) {
        Set<String> wanted = new HashSet<>();
        for (String s : (status == null ? "1,2,3" : status).split(",")) wanted.add(s.trim());
        List<Meeting> all = new ArrayList<>();
        for (Meeting m : meetings.values()) {
            if (wanted.contains(String.valueOf(m.status)) && member(m, uid) != null) all.add(m);
        }
        all.sort(Comparator.comparing(m -> m.start_at));
        int current = page == null ? 1 : Math.max(1, number(page, "page"));
        int total = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(all.size(), (current - 1) * PAGE_SIZE);
        List<Meeting> data = new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
        return object("status_code", 200, "message", "ok", "data", data,
                "meta", object("pagination", object("current_page", current, "total_pages", total)));
    }

    private Object enter(int uid, Meeting m) {
        Member me = requireMember(m, uid);
        if (m.status == 3) throw new Fail(422, "会议已结束");
        if (m.status == 1) m.status = 2;
        return object("status_code", 200, "message", "ok", "privateMapKey", hex(16), "userSig", sig(uid),
                "meeting", m, "user_info", me);
    }

    private Object show(int uid, Meeting m) {
        Member me = requireMember(m, uid);
        return object("status_code", 200, "message", "ok", "data", object("meeting_users", m.meeting_users, "my_info", me));
    }

    private Object changeMember(int uid, Meeting m, Map<String, String> q) {
        Member me = requireMember(m, uid);
        int recordId = number(q.get("meeting_user_id"), "meeting_user_id");
        Member target = null;
        for (Member x : m.meeting_users) if (x.id == recordId) target = x;
        if (target == null) throw new Fail(404, "成员不存在");
        int role = q.get("role") == null ? target.role : number(q.get("role"), "role");
        if (role < 1 || role > 3) throw new Fail(422, "角色参数错误");
        boolean allowed = me.role == 3 || (me.role == 2 && target.role != 3 && role != 3) || (me == target && role == target.role);
        if (!allowed) throw new Fail(403, "没有权限");
        if (target.role == 3 && role != 3) throw new Fail(422, "请先指定新的主持人");
        String name = q.get("name");
        if (name != null && name.trim().isEmpty()) throw new Fail(422, "姓名不能为空");
        int video = q.get("video_status") == null ? target.video_status : number(q.get("video_status"), "video_status");
        List<Member> changed = new ArrayList<>();
        changed.add(target);
        if (role == 3 && target.role != 3) {
            for (Member x : m.meeting_users) if (x.role == 3) { x.role = 1; x.updated_at = now(); changed.add(x); }
        }
        target.role = role;
        if (name != null) target.name = name.trim();
        if (q.get("work_place") != null) target.work_place = q.get("work_place").trim();
        target.video_status = video;
        target.updated_at = now();
        for (Member x : changed) {
            push(m, gson.toJson(object("msgtype", 5, "sender", String.valueOf(uid), "reciver", String.valueOf(x.user_id),
                    "action", gson.toJson(x), "is_public", true)));
        }
        return reply(200, "ok");
    }

    private Object sendSysMsg(int uid, Meeting m, String content) {
        Member me = requireMember(m, uid);
        JsonObject msg;
        try {
            msg = content == null ? null : gson.fromJson(content, JsonObject.class);
        } catch (RuntimeException e) {
            msg = null;
        }
        if (msg == null || !msg.has("msgtype")) throw new Fail(422, "消息内容错误");
        JsonElement to = msg.get("reciver");
        String receiver = to == null || to.isJsonNull() ? "" : to.getAsString();
        if (!receiver.equals(String.valueOf(uid)) && me.role < 2) throw new Fail(403, "没有权限");
        push(m, content);
        return reply(200, "ok");
    }

    private Object share(int uid, Meeting m, int status) {
        requireMember(m, uid);
        String mine = "share_" + m.id + "_" + uid;
        switch (status) {
            case 1:
                if (!m.share_name.isEmpty() && !m.share_name.equals(mine)) throw new Fail(409, "其他成员正在共享屏幕");
                m.share_name = mine;
                break;
            case 3:
                push(m, shareMessage(uid, "on_main"));
                break;
            case 2:
                if (m.share_name.equals(mine)) m.share_name = "";
                push(m, shareMessage(uid, "off"));
                break;
            default:
                throw new Fail(422, "共享状态参数错误");
        }
        return reply(200, "ok");
    }

    private Object end(int uid, Meeting m) {
        if (requireMember(m, uid).role < 2) throw new Fail(403, "只有主持人或管理员可以结束会议");
        m.status = 3;
        m.share_name = "";
        return reply(200, "ok");
    }

    private Object timeRecord(int uid, Meeting m) {
        requireMember(m, uid);
        long now = System.currentTimeMillis();
        long[] record = timeRecords.get(m.id + ":" + uid);
        if (record == null) {
            timeRecords.put(m.id + ":" + uid, new long[]{now, 0});
        } else {
            record[1] += now - record[0];
            record[0] = now;
        }
        return reply(200, "ok");
    }

    private String shareMessage(int uid, String action) {
        return gson.toJson(object("msgtype", 6, "sender", String.valueOf(uid), "reciver", "all", "action", action));
    }

    private void push(Meeting m, String json) {
        ImCloud.sendGroupSystemMessage(m.group_id, json.getBytes(UTF_8));
    }

    private Member addMember(Meeting m, User u, int role) {
        Member x = new Member();
        x.id = nextRecordId++;
        x.user_id = u.id;
        x.meeting_id = String.valueOf(m.id);
        x.phone = u.phone;
        x.name = u.name;
        x.role = role;
        x.work_place = u.work_place;
        x.stream_name = "stream_" + m.id + "_" + u.id;
        x.created_at = x.updated_at = now();
        m.meeting_users.add(x);
        return x;
    }

    private static List<String> memberIds(Meeting m) {
        List<String> ids = new ArrayList<>();
        for (Member x : m.meeting_users) ids.add(String.valueOf(x.user_id));
        return ids;
    }

    private Meeting meeting(String id) {
        Meeting m = id != null && id.trim().matches("\\d{1,9}") ? meetings.get(Integer.parseInt(id.trim())) : null;
        if (m == null) throw new Fail(404, "会议不存在");
        return m;
    }

    private static Member member(Meeting m, int uid) {
        for (Member x : m.meeting_users) if (x.user_id == uid) return x;
        return null;
    }

    private static Member requireMember(Meeting m, int uid) {
        Member x = member(m, uid);
        if (x == null) throw new Fail(403, "您不是该会议成员");
        return x;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.username == null && phone.equals(u.phone)) return u;
        return null;
    }

    /**
     * A random hex string, not a real TRTC UserSig, which is signed with the application's secret
     * key. It can only work with the TRTCCloud stub, which never checks it.
     */
    private String sig(int uid) { return sigs.computeIfAbsent(uid, k -> "sig_" + k + "_" + hex(16)); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static int number(String s, String field) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(422, field + " 参数错误");
        }
    }

    private static void requireMethod(String method, String wanted) {
        if (!wanted.equals(method)) throw new Fail(405, "请求方法错误");
    }

    private static Map<String, Object> reply(int code, String message) { return object("status_code", code, "message", message); }

    private static Map<String, Object> object(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, UTF_8), q);
        }
        return q;
    }

    private static void parseForm(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
            q.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }
}
