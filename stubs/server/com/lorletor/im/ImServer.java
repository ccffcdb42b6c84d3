// Stand-in for the IM server that the app's chat (com.ixrelor.imkit) talks to (the real one can't be had here):
// its REST part (/launchr/api/..., the upload and the files it serves back) on the JDK's HttpServer and its
// websocket on the served Java-WebSocket, both on this machine, keeping users, sessions and messages in memory.
package com.lorletor.im;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The IM server as the app's IM kit uses it (see the kit's IMNewApi, IMConnectManager, UploadFileTask):
 * <ul>
 * <li>POST {http}/launchr/api/NAME with a JSON body, answered {"result":"success"|"fail","code","message",...}:
 * login (gives the userToken; a login from another device ends the old one's socket with LoginOut),
 * unreadsession, loadRelationGroupInfo, historymessage, readsession, readsessiontag, readsessionlist,
 * removesession, resendmsg, session, loginout, sendNewsMsg;</li>
 * <li>POST {http}/launchr/upload: 4-byte little-endian length, the attachment's JSON, the file's bytes;
 * GET {http}/launchr/files/NAME serves what was uploaded;</li>
 * <li>{ws}: text frames of the kit's MessageItem JSON. Login (content = userToken) is answered LoginIn or
 * LoginOut; every other message is stored, acknowledged to its sender with Rev (same clientMsgId, the
 * server's msgId) and sent on to the other party's open socket, else kept for its next unreadsession.</li>
 * </ul>
 * msgIds are the server's clock in milliseconds (the kit derives its time gap from them), one apart at least.
 * Sessions between a patient and the care team (a team group or a staff member) carry the tag
 * DOCTOR_USER_GROUP, which the message tab lists. A team's chat group is named from the team id,
 * "team&lt;teamId&gt;@SuperGroup", by this server and by the platform stand-in's
 * userService.getUserTeamImGroupId alike, so neither has to ask the other; a user joins the group
 * when opening or writing to it.
 * Start: {@code java -cp <test class path> com.lorletor.im.ImServer [HOST]} (free ports, printed).
 */
public class ImServer {
    public static final String TEAM_TAG = "DOCTOR_USER_GROUP";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final Socket socket;
    private final CountDownLatch socketUp = new CountDownLatch(1);

    private final Map<String, String> tokens = new HashMap<>();          // token -> user
    private final Map<String, String> devices = new HashMap<>();         // user -> device of its token
    private final Map<String, ObjectNode> profiles = new HashMap<>();    // user or group -> {userName, nickName, ...}
    private final Set<String> staff = new LinkedHashSet<>();
    private final Map<String, Set<String>> members = new HashMap<>();    // group -> users
    private final List<ObjectNode> messages = new ArrayList<>();
    private final Map<String, Map<String, ObjectNode>> sessions = new HashMap<>(); // user -> name -> {score, unread}
    private final Map<String, WebSocket> online = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long lastMsgId;

    public ImServer(String host) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, 0), 0);
        http.createContext("/launchr/", this::serve);
        socket = new Socket(new InetSocketAddress(host, 0));
        socket.setReuseAddr(true);
    }

    public ImServer start() {
        http.start();
        socket.start();
        try {
            socketUp.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return this;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        socket.stop(1000);
    }

    /** The REST base the app saves as key_im_http_ip, e.g. http://127.0.0.1:40001. */
    public String httpUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    /** The websocket address the app saves as key_im_ws_ip. */
    public String wsUrl() {
        return "ws://" + http.getAddress().getHostString() + ":" + socket.getPort() + "/";
    }

    /**
     * A message from someone whose client is not this app (the care team's staff, the platform's push
     * account PUSH@SYS): stored and delivered as one from a socket. Returns the message as stored.
     */
    public synchronized ObjectNode post(String from, String nickName, String to, String type, String content) {
        staff.add(from);
        profile(from).put("nickName", nickName);
        ObjectNode m = JSON.createObjectNode();
        m.put("fromLoginName", from);
        m.put("toLoginName", to);
        m.put("type", type);
        m.put("content", content);
        m.put("clientMsgId", Math.max(lastMsgId + 1, System.currentTimeMillis())); // as its client makes them: one a message
        m.put("info", "{\"userName\":\"" + from + "\",\"nickName\":\"" + nickName + "\"}");
        return store(m, from);
    }

    /** The care team ends chatting with this staff member or group (the service is over): its sessions become records. */
    public synchronized void endChat(String name) {
        profile(name).put("extension", profile(name).path("extension").asText().replace("\"canChat\":1", "\"canChat\":0"));
    }

    /** What one user's session with another holds: {score, unread}, or null. */
    public synchronized ObjectNode session(String user, String name) {
        return sessions.getOrDefault(user, new HashMap<>()).get(name);
    }

    /** The messages stored between the two (or in the group), oldest first. */
    public synchronized List<ObjectNode> conversation(String user, String other) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode m : messages) {
            if (between(m, user, other)) {
                list.add(m.deepCopy());
            }
        }
        return list;
    }

    public synchronized Set<String> members(String group) {
        return new LinkedHashSet<>(members.getOrDefault(group, new LinkedHashSet<>()));
    }

    public synchronized boolean isOnline(String user) {
        return online.containsKey(user);
    }

    // ---------------------------------------------------------------- REST

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/launchr/files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring("/launchr/files/".length()));
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    String mime = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, mime != null ? mime : "application/octet-stream", data);
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            ObjectNode answer;
            synchronized (this) {
                answer = path.equals("/launchr/upload") ? upload(body)
                        : api(path.replaceFirst("^/launchr/api/", ""), (ObjectNode) JSON.readTree(body));
            }
            send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private ObjectNode api(String name, ObjectNode p) {
        if (name.equals("login")) {
            return login(p);
        }
        String user = user(p);
        if (user == null) {
            return fail(4001, "userToken无效, 请重新登录");
        }
        switch (name) {
            case "unreadsession": return unreadSession(user, p);
            case "loadRelationGroupInfo": return relations();
            case "historymessage": return history(user, p);
            case "readsession": return readSession(user, p);
            case "readsessiontag": return readSessions(user, null, p.path("tag").asText(null));
            case "readsessionlist": return readSessions(user, p.path("sessionName"), null);
            case "removesession": return removeSession(user, p.path("sessionName").asText());
            case "resendmsg": return resend(user, p);
            case "session": return info(user, p.path("sessionName").asText());
            case "loginout": return loginOut(user, p.path("userToken").asText());
            case "sendNewsMsg": return sendNews(user, p);
            default: return fail(404, "no such api: " + name);
        }
    }

    /** appToken is the app's own "verify-code"; a login from another device replaces the old one. */
    private ObjectNode login(ObjectNode p) {
        String user = p.path("userName").asText("");
        if (user.isEmpty() || !"verify-code".equals(p.path("appToken").asText())) {
            return fail(4002, "登录参数错误");
        }
        String device = p.path("deviceUUID").asText("");
        tokens.values().removeIf(user::equals);
        String old = devices.put(user, device);
        WebSocket conn = online.get(user);
        if (conn != null && old != null && !old.equals(device)) {
            online.remove(user);
            conn.send(frame("LoginOut", user));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        profile(user);
        ObjectNode ok = ok();
        ok.put("userToken", token);
        return ok;
    }

    private String user(ObjectNode p) {
        String user = tokens.get(p.path("userToken").asText(""));
        return user != null && user.equals(p.path("userName").asText()) ? user : null;
    }

    /** Sessions changed since minScore (and up to maxScore when it is not 0), newest first, a page of end - start. */
    private ObjectNode unreadSession(String user, ObjectNode p) {
        long min = p.path("minScore").asLong(0);
        long max = p.path("maxScore").asLong(0);
        int size = Math.max(p.path("end").asInt(100) - p.path("start").asInt(0), 0);
        List<Map.Entry<String, ObjectNode>> list = new ArrayList<>();
        for (Map.Entry<String, ObjectNode> e : sessions.getOrDefault(user, new HashMap<>()).entrySet()) {
            long score = e.getValue().path("score").asLong();
            if (score > min && (max <= 0 || score <= max)) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(b.getValue().path("score").asLong(), a.getValue().path("score").asLong()));
        ObjectNode ok = ok();
        ok.put("msgId", Math.max(lastMsgId, System.currentTimeMillis()));
        ArrayNode out = ok.putArray("sessions");
        for (Map.Entry<String, ObjectNode> e : list.subList(0, Math.min(size, list.size()))) {
            ObjectNode s = out.addObject();
            s.put("sessionName", e.getKey());
            s.put("tag", tag(user, e.getKey()));
            s.put("score", e.getValue().path("score").asLong());
            s.put("unread", e.getValue().path("unread").asInt());
            ObjectNode last = find(e.getValue().path("score").asLong());
            if (last != null) {
                s.set("msg", view(last, user));
            }
        }
        return ok;
    }

    /** This app keeps no friends: nothing changes. */
    private ObjectNode relations() {
        ObjectNode ok = ok();
        ObjectNode data = ok.putObject("data");
        data.putArray("relations");
        data.putArray("removeRelations");
        data.putArray("relationGroups");
        data.putArray("removeRelationGroups");
        return ok;
    }

    /** Messages with "to", newest first: up to endTimestamp (a msgId; -1 from the newest), limit of them. */
    private ObjectNode history(String user, ObjectNode p) {
        String other = p.path("to").asText();
        long end = p.path("endTimestamp").asLong(-1);
        int limit = p.path("limit").asInt(20);
        if (isGroup(other)) {
            join(other, user);
        }
        ObjectNode ok = ok();
        ArrayNode out = ok.putArray("msg");
        for (int i = messages.size() - 1; i >= 0 && out.size() < limit; i--) {
            ObjectNode m = messages.get(i);
            if ((end <= 0 || m.path("msgId").asLong() <= end) && between(m, user, other)) {
                out.add(view(m, user));
            }
        }
        return ok;
    }

    /** The session is read; each message named in content ({msgId, from}) is read, and its sender told so. */
    private ObjectNode readSession(String user, ObjectNode p) {
        String name = p.path("sessionName").asText();
        ObjectNode s = session(user, name);
        if (s != null) {
            s.put("unread", 0);
        }
        for (JsonNode read : p.path("content")) {
            ObjectNode m = find(read.path("msgId").asLong());
            if (m != null && !m.path("read").asBoolean() && between(m, user, name)
                    && !user.equals(m.path("fromLoginName").asText())) {
                m.put("read", true);
                ObjectNode cmd = JSON.createObjectNode();
                cmd.put("cmd", "Read");
                cmd.put("sessionName", user);
                cmd.put("msgId", m.path("msgId").asLong());
                push(m.path("fromLoginName").asText(), command(cmd));
            }
        }
        return ok();
    }

    private ObjectNode readSessions(String user, JsonNode names, String tag) {
        for (Map.Entry<String, ObjectNode> e : sessions.getOrDefault(user, new HashMap<>()).entrySet()) {
            boolean named = false;
            for (JsonNode n : names == null ? JSON.createArrayNode() : names) {
                named |= n.asText().equals(e.getKey());
            }
            if (named || (tag != null && tag.equals(tag(user, e.getKey())))) {
                e.getValue().put("unread", 0);
            }
        }
        return ok();
    }

    /** Gone from the user's list until a new message comes. */
    private ObjectNode removeSession(String user, String name) {
        if (sessions.getOrDefault(user, new HashMap<>()).remove(name) == null) {
            return fail(4004, "会话不存在");
        }
        return ok();
    }

    /** Replaces a message its sender sent (a withdrawal) and tells both sides with ReSend. */
    private ObjectNode resend(String user, ObjectNode p) {
        ObjectNode m = find(p.path("msgId").asLong());
        if (m == null || !user.equals(m.path("fromLoginName").asText())) {
            return fail(4004, "消息不存在");
        }
        m.put("type", p.path("type").asText());
        m.put("content", p.path("content").asText());
        ObjectNode re = JSON.createObjectNode();
        re.put("msgId", m.path("msgId").asLong());
        re.put("clientMsgId", m.path("clientMsgId").asLong());
        re.put("type", m.path("type").asText());
        re.put("content", m.path("content").asText());
        ObjectNode frame = JSON.createObjectNode();
        frame.put("type", "ReSend");
        frame.put("msgId", nextMsgId());
        frame.put("fromLoginName", user);
        frame.put("toLoginName", m.path("toLoginName").asText());
        frame.put("content", re.toString());
        for (String to : parties(m)) {
            push(to, isGroup(m.path("toLoginName").asText()) && !to.equals(user) ? asGroup(frame, to) : frame);
        }
        return ok();
    }

    /** An article (articles: title, description, picUrl, url) sent as a News message to each of "to". */
    private ObjectNode sendNews(String user, ObjectNode p) {
        if (!p.path("articles").isObject() || p.path("to").size() == 0) {
            return fail(4003, "没有要发送的文章或接收人");
        }
        long clientMsgId = p.path("clientMsgId").asLong();
        for (JsonNode to : p.path("to")) {
            ObjectNode m = JSON.createObjectNode();
            m.put("toLoginName", to.asText());
            m.put("type", "News");
            m.put("content", p.path("articles").toString());
            m.put("clientMsgId", clientMsgId++);
            m.put("info", p.path("info").asText(null));
            store(m, user);
        }
        return ok();
    }

    /** The profile of a user or group, with a group's members; asking for one's team group joins it. */
    private ObjectNode info(String user, String name) {
        if (isGroup(name)) {
            join(name, user);
        }
        ObjectNode data = profile(name).deepCopy();
        data.put("tag", tag(user, name));
        if (isGroup(name)) {
            ArrayNode list = data.putArray("memberList");
            for (String m : members.get(name)) {
                ObjectNode member = profile(m).deepCopy();
                member.put("tag", tag(user, m));
                list.add(member);
            }
        }
        ObjectNode ok = ok();
        ok.set("data", data);
        return ok;
    }

    private ObjectNode loginOut(String user, String token) {
        tokens.remove(token);
        WebSocket conn = online.remove(user);
        if (conn != null) {
            conn.close();
        }
        return ok();
    }

    /** Body: 4-byte little-endian length of the attachment JSON, the JSON, then the file. */
    private ObjectNode upload(byte[] body) throws IOException {
        if (body.length < 4) {
            return fail(4003, "上传内容为空");
        }
        int len = ByteBuffer.wrap(body, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (len <= 0 || len > body.length - 4) {
            return fail(4003, "上传内容格式错误");
        }
        ObjectNode detail = (ObjectNode) JSON.readTree(new String(body, 4, len, StandardCharsets.UTF_8));
        if (user(detail) == null) {
            return fail(4001, "userToken无效, 请重新登录");
        }
        byte[] data = java.util.Arrays.copyOfRange(body, 4 + len, body.length);
        if (data.length == 0) {
            return fail(4003, "文件为空");
        }
        String fileName = detail.path("fileName").asText("");
        String ext = fileName.matches(".*\\.\\w+$") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String name = (files.size() + 1) + ext;
        files.put(name, data);
        ObjectNode ok = ok();
        ok.put("fileName", fileName);
        ok.put("fileSize", data.length);
        ok.put("fileUrl", "/files/" + name);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image != null) {
            ok.put("thumbnail", "/files/" + name);
            ok.put("thumbnailWidth", image.getWidth());
            ok.put("thumbnailHeight", image.getHeight());
        }
        return ok;
    }

    // ---------------------------------------------------------------- socket

    private final class Socket extends WebSocketServer {
        Socket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            socketUp.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (ImServer.this) {
                online.values().removeIf(conn::equals);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            try {
                ObjectNode m = (ObjectNode) JSON.readTree(text);
                synchronized (ImServer.this) {
                    received(conn, m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Login binds the socket to the user of the token; a message from a bound socket is stored and acknowledged. */
    private void received(WebSocket conn, ObjectNode m) {
        String type = m.path("type").asText("");
        if (type.equals("Login")) {
            String user = m.path("userName").asText();
            if (!user.equals(tokens.get(m.path("content").asText()))) {
                conn.send(frame("LoginOut", user));
                return;
            }
            WebSocket old = online.put(user, conn);
            if (old != null && old != conn) {
                old.close();
            }
            String nick = infoOf(m).path("nickName").asText(null);
            if (nick != null) {
                profile(user).put("nickName", nick);
            }
            conn.send(frame("LoginIn", user));
            // what came after the msgId that the client last had (it asks for msgId + 1)
            long since = m.path("msgId").asLong() - 1;
            for (ObjectNode stored : messages) {
                if (stored.path("msgId").asLong() > since && parties(stored).contains(user)
                        && !user.equals(stored.path("fromLoginName").asText())) {
                    conn.send(view(stored, user).toString());
                }
            }
            return;
        }
        String user = null;
        for (Map.Entry<String, WebSocket> e : online.entrySet()) {
            if (e.getValue() == conn) {
                user = e.getKey();
            }
        }
        if (user == null) {
            conn.send(frame("LoginOut", m.path("userName").asText()));
            return;
        }
        String to = m.path("toLoginName").asText("");
        if (to.isEmpty() || type.isEmpty() || m.path("content").asText("").isEmpty()) {
            return;
        }
        ObjectNode stored = store(m, user);
        ObjectNode rev = JSON.createObjectNode();
        rev.put("type", "Rev");
        rev.put("msgId", stored.path("msgId").asLong());
        rev.put("clientMsgId", stored.path("clientMsgId").asLong());
        rev.put("fromLoginName", user);
        rev.put("toLoginName", to);
        conn.send(rev.toString());
    }

    /** Gives the message its msgId, keeps it, moves both sides' sessions and sends it to the other side's socket. */
    private ObjectNode store(ObjectNode in, String from) {
        String to = in.path("toLoginName").asText();
        ObjectNode m = JSON.createObjectNode();
        m.put("msgId", nextMsgId());
        m.put("clientMsgId", in.path("clientMsgId").asLong());
        m.put("fromLoginName", from);
        m.put("toLoginName", to);
        m.put("type", in.path("type").asText());
        m.put("content", in.path("content").asText());
        m.put("info", in.path("info").asText(null));
        m.put("createDate", System.currentTimeMillis());
        m.put("appName", in.path("appName").asText(null));
        if (isGroup(to)) {
            join(to, from);
        }
        messages.add(m);
        for (String user : parties(m)) {
            String name = sessionName(m, user);
            ObjectNode s = sessions.computeIfAbsent(user, k -> new HashMap<>())
                    .computeIfAbsent(name, k -> JSON.createObjectNode());
            s.put("score", m.path("msgId").asLong());
            s.put("unread", s.path("unread").asInt() + (user.equals(from) ? 0 : 1));
            if (!user.equals(from)) {
                push(user, view(m, user));
            }
        }
        return m;
    }

    private void push(String user, ObjectNode frame) {
        WebSocket conn = online.get(user);
        if (conn != null && conn.isOpen()) {
            conn.send(frame.toString());
        }
    }

    private ObjectNode command(ObjectNode content) {
        ObjectNode frame = JSON.createObjectNode();
        frame.put("type", "Cmd");
        frame.put("msgId", nextMsgId());
        frame.put("content", content.toString());
        return frame;
    }

    private String frame(String type, String user) {
        ObjectNode frame = JSON.createObjectNode();
        frame.put("type", type);
        frame.put("userName", user);
        frame.put("msgId", Math.max(lastMsgId, System.currentTimeMillis()));
        return frame.toString();
    }

    // ---------------------------------------------------------------- rules

    private long nextMsgId() {
        lastMsgId = Math.max(lastMsgId + 1, System.currentTimeMillis());
        return lastMsgId;
    }

    private static boolean isGroup(String name) {
        return name != null && (name.endsWith("@SuperGroup") || name.endsWith("@ChatRoom"));
    }

    private void join(String group, String user) {
        members.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(user);
    }

    /** Who holds the message: both sides, or the group's members. */
    private Set<String> parties(ObjectNode m) {
        String to = m.path("toLoginName").asText();
        Set<String> set = new LinkedHashSet<>();
        set.add(m.path("fromLoginName").asText());
        if (isGroup(to)) {
            set.addAll(members.getOrDefault(to, new LinkedHashSet<>()));
        } else {
            set.add(to);
        }
        return set;
    }

    private boolean between(ObjectNode m, String user, String other) {
        String from = m.path("fromLoginName").asText();
        String to = m.path("toLoginName").asText();
        if (isGroup(other)) {
            return other.equals(to) && members.getOrDefault(other, new LinkedHashSet<>()).contains(user);
        }
        return (from.equals(user) && to.equals(other)) || (from.equals(other) && to.equals(user));
    }

    private static String sessionName(ObjectNode m, String user) {
        String to = m.path("toLoginName").asText();
        return isGroup(to) || !user.equals(to) ? to : m.path("fromLoginName").asText();
    }

    /** The message as the user receives it: a group's message comes from the group, to the user. */
    private ObjectNode view(ObjectNode m, String user) {
        ObjectNode v = m.deepCopy();
        v.remove("read");
        String to = m.path("toLoginName").asText();
        if (isGroup(to) && !user.equals(m.path("fromLoginName").asText())) {
            v = asGroup(v, user);
        }
        v.put("tag", tag(user, sessionName(m, user)));
        return v;
    }

    private static ObjectNode asGroup(ObjectNode m, String user) {
        ObjectNode v = m.deepCopy();
        v.put("fromLoginName", m.path("toLoginName").asText());
        v.put("toLoginName", user);
        return v;
    }

    /** A patient's session with a group or a staff member is one with the care team. */
    private String tag(String user, String other) {
        return isGroup(other) || staff.contains(other) || (staff.contains(user) && !isGroup(other)) ? TEAM_TAG : null;
    }

    private ObjectNode find(long msgId) {
        for (ObjectNode m : messages) {
            if (m.path("msgId").asLong() == msgId) {
                return m;
            }
        }
        return null;
    }

    /**
     * A user's or group's profile. A patient may chat with staff and groups (canChat 1); a one-doctor
     * session is classify 5, a team group's classify 1.
     */
    private ObjectNode profile(String name) {
        return profiles.computeIfAbsent(name, k -> {
            ObjectNode p = JSON.createObjectNode();
            p.put("userName", k);
            boolean group = isGroup(k);
            p.put("nickName", group ? teamName(k) : k);
            p.put("type", group ? "SuperGroup" : "User");
            p.put("avatar", "");
            p.put("extension", "{\"canChat\":1,\"classify\":" + (group ? 1 : 5) + "}");
            return p;
        });
    }

    /** A team group's name: the team's name in the platform stand-in's catalogue (data/orgs.json), else the group's. */
    private static String teamName(String group) {
        String teamId = group.replaceFirst("^team(\\d+)@SuperGroup$", "$1");
        try (java.io.InputStream in = ImServer.class.getResourceAsStream("/com/lorletor/server/data/orgs.json")) {
            JsonNode orgs = in != null ? JSON.readTree(in)
                    : JSON.readTree(new java.io.File("stubs/server/com/lorletor/server/data/orgs.json"));
            for (JsonNode team : orgs.path("teams")) {
                if (teamId.equals(team.path("teamId").asText())) {
                    return team.path("teamName").asText();
                }
            }
        } catch (IOException e) {
            // no catalogue: the group's own name
        }
        return group;
    }

    private static JsonNode infoOf(ObjectNode m) {
        try {
            return JSON.readTree(m.path("info").asText("{}"));
        } catch (IOException e) {
            return JSON.createObjectNode();
        }
    }

    private static ObjectNode ok() {
        ObjectNode o = JSON.createObjectNode();
        o.put("result", "success");
        o.put("code", 0);
        return o;
    }

    private static ObjectNode fail(int code, String message) {
        ObjectNode o = JSON.createObjectNode();
        o.put("result", "fail");
        o.put("code", code);
        o.put("message", message);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Starts on free ports of the host given (default 127.0.0.1) and runs until killed. */
    public static void main(String[] args) throws IOException {
        ImServer server = new ImServer(args.length > 0 ? args[0] : "127.0.0.1").start();
        System.out.println("[im] REST at " + server.httpUrl() + ", websocket at " + server.wsUrl());
    }
}
