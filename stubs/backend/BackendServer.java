/*
 * Stand-in for the app's backend: the REST API under /api (login with MFA, settings, first-login
 * steps, tasks, comments, attachments, subjects, groups, document types, upload credentials) and
 * the static content (/EULA.html, /user-manual/<file>). Own code written from the app's callers in
 * rules/domain/request and the mappers in rules/domain/mappable; it keeps its state in memory and
 * answers from it. It serves plain HTTP on the loopback address at a free port chosen at start,
 * and on the same address the socket.io monitor channel (MonitorChannel). Not here: S3 and
 * CloudWatch Logs.
 *
 * Errors follow the app's contract (Request.kt handleResponse, mapErrorMessage): a non-2xx status
 * with the body {"code": <status>, "message": ..., "type": ...}.
 */
package backend;

import backend.Records.Attachment;
import backend.Records.Comment;
import backend.Records.Credential;
import backend.Records.DocumentType;
import backend.Records.Group;
import backend.Records.Message;
import backend.Records.Subject;
import backend.Records.Task;
import backend.Records.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    /** The latest app version the backend announces (serverAppVersions, key androidAppVersion). */
    public volatile String appVersion = "1.17.3";
    /** The S3 bucket named with upload credentials. */
    public volatile String bucket = "dictate-uploads";

    private static final int MAX_FAILED_LOGINS = 5;
    private static final long LOCK_MILLIS = 15 * 60 * 1000L;
    private static final long CREDENTIAL_MILLIS = 60 * 60 * 1000L;
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final MonitorChannel monitor;
    private final ExecutorService executor;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final byte[] hashKey = new byte[32];

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Subject> subjects = new ArrayList<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<Integer, Attachment> attachments = new LinkedHashMap<>();
    private final Map<String, Credential> credentials = new LinkedHashMap<>();
    private final List<Message> outbox = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Pending login codes by user id. */
    private final Map<Integer, String> loginCodes = new HashMap<>();
    /** Pending phone verifications by user id: {countryCode, phone, code}. */
    private final Map<Integer, String[]> phoneCodes = new HashMap<>();
    private int nextUserId = 1, nextGroupId = 1, nextTypeId = 1, nextTaskId = 1001, nextCommentId = 1, nextAttachmentId = 1;

    private BackendServer(int port) throws IOException {
        random.nextBytes(hashKey);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        // The monitor channel holds the backend's port and passes the HTTP connections to the server.
        monitor = new MonitorChannel(port, http.getAddress().getPort(), executor, this::userIdOfToken);
        baseUrl = "http://" + monitor.address().getHostAddress() + ":" + monitor.port();
        files.put("/EULA.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>End User License Agreement</title></head>"
            + "<body><h1>End User License Agreement</h1><p>By using this application you agree to use it only for "
            + "dictation within your organisation and to keep patient information confidential.</p></body></html>")
            .getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- start, stop, address

    /** Starts on the loopback address at a free port. */
    public static BackendServer start() {
        return start(0);
    }

    /** Starts on the loopback address at the given port (0: a free one). */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            server.monitor.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** e.g. http://127.0.0.1:41234 (no trailing slash): the API's and the static content's base URL. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        monitor.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs by itself: {@code [port [email password]]}; prints the base URL. */
    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) server.addUser(args[1], args[2]);
        System.out.println(server.baseUrl());
    }

    // ---------------------------------------------------------------- seeding and reading

    /** A user with default settings (EULA not agreed yet, no MFA, no groups). */
    public synchronized User addUser(String email, String password) {
        User u = new User(nextUserId++, email, password);
        users.put(u.id, u);
        return u;
    }

    public synchronized User user(String email) {
        return userByEmail(email);
    }

    /** A bearer token for the user, as a login would give. */
    public synchronized String newToken(int userId) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        return issueToken(u);
    }

    public synchronized Group addGroup(String name, int... memberIds) {
        Group g = new Group(nextGroupId++, name);
        for (int id : memberIds) g.members.add(id);
        groups.put(g.id, g);
        return g;
    }

    /** A document type (template) of the group; the group's first one becomes its default. */
    public synchronized DocumentType addDocumentType(int groupId, String title) {
        Group g = groups.get(groupId);
        if (g == null) throw new IllegalArgumentException("no group " + groupId);
        DocumentType t = new DocumentType(nextTypeId++, title);
        g.documentTypes.add(t);
        if (g.defaultTemplateId < 0) g.defaultTemplateId = t.id;
        return t;
    }

    /** A subject every user sees; restrict it with {@code subject.users}, fill more fields in {@code subject.fields}. */
    public synchronized Subject addSubject(String subjectId, String firstName, String lastName) {
        Subject s = new Subject();
        s.fields.put("subject_id", subjectId);
        s.fields.put("subject_first_name", firstName);
        s.fields.put("subject_middle_name", "");
        s.fields.put("subject_last_name", lastName);
        subjects.add(s);
        return s;
    }

    /** A task of the user in the given status (e.g. "wfa" to wait for the author's approval). */
    public synchronized Task addTask(int userId, String status) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        Task t = new Task(nextTaskId++, userId, status);
        t.fileName = "audio/" + userId + "/" + t.id;
        tasks.put(t.id, t);
        return t;
    }

    public synchronized Task task(int taskId) {
        return tasks.get(taskId);
    }

    public synchronized List<Task> tasksOf(int userId) {
        List<Task> list = new ArrayList<>();
        for (Task t : tasks.values()) if (t.userId == userId) list.add(t);
        return list;
    }

    public synchronized Comment addComment(int taskId, int userId, String text) {
        Comment c = new Comment(nextCommentId++, taskId, userId, text, new Date());
        comments.add(c);
        return c;
    }

    public synchronized List<Comment> commentsOf(int taskId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.taskId == taskId) list.add(c);
        return list;
    }

    /** An attachment of the task, added by the task's user, with its bytes (downloadable). */
    public synchronized Attachment addAttachment(int taskId, String name, byte[] content) {
        Task t = tasks.get(taskId);
        if (t == null) throw new IllegalArgumentException("no task " + taskId);
        Attachment a = newAttachment(t, name);
        a.format = extension(name);
        a.content = content;
        a.md5 = md5(content);
        a.include = true;
        return a;
    }

    public synchronized List<Attachment> attachmentsOf(int taskId) {
        List<Attachment> list = new ArrayList<>();
        for (Attachment a : attachments.values()) if (a.taskId == taskId) list.add(a);
        return list;
    }

    /** Mails and texts sent to an address (an e-mail, or a phone as country code + number). */
    public synchronized List<Message> messagesTo(String address) {
        List<Message> list = new ArrayList<>();
        for (Message m : outbox) if (m.to.equalsIgnoreCase(address)) list.add(m);
        return list;
    }

    /** The code of the latest message to the address that carried one, or null. */
    public synchronized String lastCodeSentTo(String address) {
        String code = null;
        for (Message m : messagesTo(address)) if (m.code != null) code = m.code;
        return code;
    }

    /** The users whose app has the monitor channel open (MonitorWebSocketService), in connection order. */
    public List<Integer> monitorClients() {
        return monitor.clients();
    }

    /** Sends the monitor request "app:ws:send:req" {userId, type} to the user's app; returns to how many sockets. */
    public int sendMonitorRequest(int userId, int type) {
        return monitor.request(userId, type);
    }

    /** What the user's app answered with "app:ws:send:res", one line per element, oldest first. */
    public List<String> monitorAnswers(int userId) {
        return monitor.answers(userId);
    }

    synchronized Integer userIdOfToken(String token) {
        return tokens.get(token);
    }

    /** The upload credential issued with this access key id, or null. */
    public synchronized Credential credential(String accessKeyId) {
        return credentials.get(accessKeyId);
    }

    /** Serves these bytes at GET path (e.g. "/user-manual/guide.pdf", "/files/audio/1001.mp3", "/EULA.html"). */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class ApiError extends Exception {
        final int status;
        final String type;

        ApiError(int status, String message, String type) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object json) {
            return new Reply(200, JSON, json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Call {
        final String method;
        final String path;
        final Map<String, String> query;
        final JSONObject body;
        final String authorization;

        Call(String method, String path, Map<String, String> query, JSONObject body, String authorization) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.authorization = authorization;
        }

        boolean is(String method, String path) {
            return this.method.equals(method) && this.path.equals(path);
        }

        Matcher match(String method, String regex) {
            if (!this.method.equals(method)) return null;
            Matcher m = Pattern.compile(regex).matcher(path);
            return m.matches() ? m : null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JSONObject body;
            try {
                body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw new ApiError(400, "Malformed JSON body", "bad_request");
            }
            Call call = new Call(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(),
                parseQuery(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders().getFirst("Authorization"));
            synchronized (this) {
                reply = route(call);
            }
        } catch (ApiError e) {
            reply = error(e.status, e.getMessage(), e.type);
        } catch (Exception e) {
            reply = error(500, "Internal error: " + e, "internal");
        }
        send(ex, reply);
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply error(int status, String message, String type) {
        JSONObject o = Records.obj("code", status, "message", message, "type", type);
        return new Reply(status, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply route(Call c) throws Exception {
        if (!c.path.startsWith("/api/")) {
            if (!c.method.equals("GET")) throw new ApiError(404, "Not found", "not_found");
            return file(c);
        }
        if (c.is("POST", "/api/mobile/auth/token")) return login(c.body);
        if (c.is("POST", "/api/auth/forgot")) return forgot(c.body);
        User u = authenticate(c.authorization);
        Matcher m;
        if (c.is("GET", "/api/mobile/auth/logout")) return logout(c.authorization);
        if (c.is("POST", "/api/mobile/user/first-time-login-needed")) return acceptEula(u, c.body, c.authorization);
        if (c.is("POST", "/api/mobile/users/getSettings")) return settings(u, c.body);
        if (c.is("POST", "/api/mobile/auth/verify-email")) return verifyEmail(u, c.body);
        if ((m = c.match("POST", "/api/mobile/users/(\\d+)/changePassword")) != null) return changePassword(self(u, m), c.body);
        if ((m = c.match("POST", "/api/mobile/users/(\\d+)/phone")) != null) return phone(self(u, m), c.body);
        if (c.is("POST", "/api/mobile/user/replace-signature")) return signature(u, c.body);
        if (c.is("GET", "/api/mobile/tasks/getCredentials")) return credentialsReply(u);
        if (c.is("GET", "/api/mobile/tasks/getAuthorTasks")) return authorTasks(u);
        if (c.is("GET", "/api/mobile/tasks")) return history(u, c.query);
        if (c.is("POST", "/api/mobile/tasks")) return createTask(u, c.body);
        if (c.is("POST", "/api/mobile/tasks/checkTasks")) return checkTasks(u, c.body);
        if (c.is("GET", "/api/mobile/groups/getAuthorGroups")) return authorGroups(u);
        if (c.is("GET", "/api/mobile/templates/getGroupTemplatesByAuthor")) return templates(u, c.query);
        if (c.is("GET", "/api/mobile/subjects")) return subjectList(u, c.query);
        if (c.is("POST", "/api/mobile/comments")) return addComment(u, c.body);
        if (c.is("GET", "/api/mobile/comments/getCommentsByTask")) return commentList(u, c.query);
        if (c.is("POST", "/api/mobile/tasks/attachments/create")) return createAttachment(u, c.body);
        if (c.is("POST", "/api/mobile/tasks/attachments/delete")) return deleteAttachment(u, c.body);
        if (c.is("PUT", "/api/mobile/tasks/attachments/changeInclude")) return changeInclude(u, c.body);
        if (c.is("POST", "/api/mobile/tasks/attachments/download")) return prepareDownload(u, c.body);
        if ((m = c.match("PUT", "/api/mobile/tasks/(\\d+)")) != null) return taskAction(u, ownTask(u, m), c.body);
        if ((m = c.match("POST", "/api/mobile/tasks/(\\d+)/priority")) != null) return priority(ownTask(u, m), c.body);
        if ((m = c.match("GET", "/api/mobile/tasks/(\\d+)/transcriptionFields")) != null) return Reply.json(ownTask(u, m).transcriptionJson());
        if ((m = c.match("PUT", "/api/mobile/tasks/(\\d+)/transcriptionFields")) != null) return putFields(u, ownTask(u, m), c.body);
        if ((m = c.match("GET", "/api/mobile/tasks/(\\d+)/attachments")) != null) return attachmentList(ownTask(u, m));
        throw new ApiError(404, "Not found", "not_found");
    }

    // ---------------------------------------------------------------- auth and account

    private User authenticate(String authorization) throws ApiError {
        Integer id = null;
        if (authorization != null && authorization.startsWith("Bearer ")) id = tokens.get(authorization.substring(7).trim());
        User u = id == null ? null : users.get(id);
        if (u == null) throw new ApiError(401, "Invalid or expired token", "unauthorized");
        return u;
    }

    private User self(User u, Matcher m) throws ApiError {
        if (Integer.parseInt(m.group(1)) != u.id) throw new ApiError(403, "Not allowed for another user", "forbidden");
        return u;
    }

    private Reply login(JSONObject b) throws Exception {
        String email = str(b, "email"), password = str(b, "password");
        if (email == null || password == null || email.isEmpty() || password.isEmpty()) {
            throw new ApiError(400, "Email and password are required", "bad_request");
        }
        User u = userByEmail(email);
        long now = System.currentTimeMillis();
        if (u != null && u.lockedUntil > now) throw new ApiError(429, "Too many failed attempts, try again later", "too_many_attempts");
        boolean temporary = u != null && password.equals(u.tempPassword);
        if (u == null || !(password.equals(u.password) || temporary)) {
            if (u != null && ++u.failedLogins >= MAX_FAILED_LOGINS) {
                u.failedLogins = 0;
                u.lockedUntil = now + LOCK_MILLIS;
            }
            throw new ApiError(401, "Invalid email or password", "invalid_credentials");
        }
        u.failedLogins = 0;
        if (u.mfa != null) {
            String code = str(b, "mobileVerificationCode");
            if (b.optBoolean("tryAnotherWay")) {
                sendLoginCode(u, "email");
                throw new ApiError(400, "verify-email", "mfa_required");
            }
            if (code == null) {
                String channel = sendLoginCode(u, u.mfa);
                throw new ApiError(400, "verify-" + channel, "mfa_required");
            }
            if (!code.equals(loginCodes.get(u.id))) throw new ApiError(400, "Invalid verification code", "invalid_code");
            loginCodes.remove(u.id);
        }
        if (temporary) {
            u.password = u.tempPassword;
            u.tempPassword = null;
            u.settings.put("isTempPass", true);
        }
        String push = str(b, "pushToken");
        if (push != null) u.pushToken = push;
        return Reply.json(authResponse(u, issueToken(u)));
    }

    /** Sends a login code by text ("sms", to the profile phone) or mail; returns the channel used. */
    private String sendLoginCode(User u, String channel) throws JSONException {
        String code = digits(6);
        loginCodes.put(u.id, code);
        String phone = u.settings.getJSONObject("profile").optString("phone", "");
        if (channel.equals("sms") && !phone.isEmpty()) {
            outbox.add(new Message(phone, "Your verification code is " + code, code));
            return "sms";
        }
        outbox.add(new Message(u.email, "Your verification code is " + code, code));
        return "email";
    }

    private JSONObject authResponse(User u, String token) throws JSONException {
        return Records.obj("userId", u.id, "token", token, "userHash", userHash(u), "userSettings", u.settingsJson(appVersion));
    }

    private Reply forgot(JSONObject b) throws Exception {
        String email = str(b, "email");
        if (email == null || email.isEmpty()) throw new ApiError(400, "Email is required", "bad_request");
        User u = userByEmail(email);
        if (u != null) {
            u.tempPassword = "Tp" + digits(4) + "x!" + digits(2);
            outbox.add(new Message(u.email, "Your temporary password is " + u.tempPassword
                + ". You will be asked to choose a new one when you log in.", u.tempPassword));
        }
        return Reply.json(Records.obj("message", "If an account exists for " + email + ", a temporary password has been sent to it."));
    }

    private Reply logout(String authorization) {
        String token = authorization.substring(7).trim();
        Integer id = tokens.remove(token);
        if (id != null && users.containsKey(id)) users.get(id).tokens.remove(token);
        return Reply.json(new JSONObject());
    }

    private Reply acceptEula(User u, JSONObject b, String authorization) throws Exception {
        if (!b.has("started")) throw new ApiError(400, "started is required", "bad_request");
        if (b.optBoolean("started")) u.settings.put("agreed_at", Records.iso(new Date()));
        return Reply.json(authResponse(u, authorization.substring(7).trim()));
    }

    private Reply settings(User u, JSONObject b) throws Exception {
        String push = str(b, "pushToken");
        if (push != null) u.pushToken = push;
        if (b.has("pushNotification")) u.settings.getJSONObject("notifications").put("push", b.optBoolean("pushNotification"));
        if (b.has("defaultGroupId")) {
            Group g = groups.get(b.optInt("defaultGroupId", -1));
            if (g == null || !g.members.contains(u.id)) throw new ApiError(400, "Unknown group", "bad_request");
            int templateId = b.has("defaultTemplateId") ? b.optInt("defaultTemplateId", -1) : g.defaultTemplateId;
            if (b.has("defaultTemplateId") && documentType(g, templateId) == null) {
                throw new ApiError(400, "Unknown document type for this group", "bad_request");
            }
            u.settings.put("default_group_id", g.id).put("default_template_id", templateId);
        }
        return Reply.json(u.settingsResponse(appVersion));
    }

    private Reply verifyEmail(User u, JSONObject b) throws Exception {
        checkUserId(u, b);
        if (b.optBoolean("skipEmail")) {
            u.settings.put("skipEmail", true);
            return Reply.json(new JSONObject());
        }
        String email = str(b, "userEmail");
        if (email == null) throw new ApiError(400, "userEmail or skipEmail is required", "bad_request");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "Invalid e-mail address", "invalid_email");
        JSONObject n = u.settings.getJSONObject("notifications");
        n.put("contact_email", email).put("emailVerified", false);
        String code = digits(6);
        outbox.add(new Message(email, "Confirm this contact e-mail address with code " + code, code));
        return Reply.json(new JSONObject());
    }

    private Reply changePassword(User u, JSONObject b) throws Exception {
        String current = str(b, "currentPassword"), next = str(b, "newPassword"), verify = str(b, "verifyPassword");
        if (current == null || next == null || verify == null) {
            throw new ApiError(400, "currentPassword, newPassword and verifyPassword are required", "bad_request");
        }
        if (u.settings.optBoolean("activeDirectory")) throw new ApiError(400, "The password is managed by your directory", "not_allowed");
        if (!current.equals(u.password)) throw new ApiError(400, "The current password is incorrect", "invalid_password");
        if (!next.equals(verify)) throw new ApiError(400, "The new passwords do not match", "invalid_password");
        if (next.equals(current)) throw new ApiError(400, "The new password must differ from the current one", "invalid_password");
        String broken = brokenRule(u, next);
        if (broken != null) throw new ApiError(400, broken, "invalid_password");
        u.password = next;
        u.tempPassword = null;
        u.settings.put("isTempPass", false);
        return Reply.json(new JSONObject());
    }

    /** The first of the user's password rules the password breaks, or null. */
    private static String brokenRule(User u, String p) {
        JSONObject s = u.settings;
        int length = s.optInt("passwordLength", 6);
        if (p.length() < length) return "The password must have at least " + length + " characters";
        if (s.optBoolean("passwordLowercase") && !p.matches(".*\\p{Ll}.*")) return "The password must contain a lowercase letter";
        if (s.optBoolean("passwordUppercase") && !p.matches(".*\\p{Lu}.*")) return "The password must contain an uppercase letter";
        if (s.optBoolean("passwordNumbers") && !p.matches(".*\\d.*")) return "The password must contain a number";
        if (s.optBoolean("passwordSymbols") && !p.matches(".*[^\\p{L}\\d].*")) return "The password must contain a symbol";
        return null;
    }

    private Reply phone(User u, JSONObject b) throws Exception {
        String code = str(b, "mobileVerificationCode");
        String countryCode = str(b, "countryCode"), number = str(b, "phone");
        if (code != null) {
            String[] pending = phoneCodes.get(u.id);
            if (pending == null || !pending[2].equals(code) || !pending[0].equals(countryCode) || !pending[1].equals(number)) {
                throw new ApiError(400, "Invalid verification code", "invalid_code");
            }
            phoneCodes.remove(u.id);
            u.settings.getJSONObject("profile").put("phone", countryCode + number);
            u.settings.put("countryCode", countryCode).put("skipPhone", true);
            return Reply.json(new JSONObject());
        }
        if (number != null) {
            if (countryCode == null || !countryCode.matches("\\+\\d{1,4}") || !number.matches("\\d{4,14}")) {
                throw new ApiError(400, "Invalid phone number", "invalid_phone");
            }
            String sent = digits(6);
            phoneCodes.put(u.id, new String[] {countryCode, number, sent});
            outbox.add(new Message(countryCode + number, "Your verification code is " + sent, sent));
            return Reply.json(new JSONObject());
        }
        if (b.optBoolean("skipPhone")) {
            u.settings.put("skipPhone", true);
            return Reply.json(new JSONObject());
        }
        throw new ApiError(400, "phone or skipPhone is required", "bad_request");
    }

    private Reply signature(User u, JSONObject b) throws Exception {
        checkUserId(u, b);
        if (b.optBoolean("skipSignature")) {
            u.settings.put("skipSignature", true);
            return Reply.json(new JSONObject());
        }
        String data = str(b, "signature");
        String prefix = "data:image/png;base64,";
        if (data == null || !data.startsWith(prefix)) throw new ApiError(400, "signature must be a PNG data URL", "bad_request");
        try {
            u.signature = Base64.getMimeDecoder().decode(data.substring(prefix.length()));
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "signature is not valid base64", "bad_request");
        }
        if (u.signature.length == 0) throw new ApiError(400, "signature is empty", "bad_request");
        u.settings.put("skipSignature", true);
        return Reply.json(new JSONObject());
    }

    private static void checkUserId(User u, JSONObject b) throws ApiError {
        if (!b.has("userId")) throw new ApiError(400, "userId is required", "bad_request");
        if (b.optInt("userId", -1) != u.id) throw new ApiError(403, "Not allowed for another user", "forbidden");
    }

    // ---------------------------------------------------------------- credentials and tasks

    private Credential issueCredential(User u) {
        Credential c = new Credential(u.id, "ASIA" + hex(8).toUpperCase(Locale.ROOT), hex(20), hex(64),
            new Date(System.currentTimeMillis() + CREDENTIAL_MILLIS), bucket);
        credentials.put(c.accessKeyId, c);
        return c;
    }

    private Reply credentialsReply(User u) {
        Credential c = issueCredential(u);
        return Reply.json(Records.obj("fileName", "audio/" + u.id + "/" + hex(8), "bucket", c.bucket, "credentials", c.json()));
    }

    private Reply authorTasks(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (Task t : sortedTasks(u)) {
            if (!t.status.equals("completed") && !t.status.equals("deleted")) list.put(taskJson(t));
        }
        return Reply.json(list);
    }

    private Reply history(User u, Map<String, String> q) throws Exception {
        int limit = intParam(q, "limit", 20), offset = intParam(q, "offset", 0);
        String search = q.getOrDefault("searchQuery", "").trim().toLowerCase(Locale.ROOT);
        Date start = q.containsKey("searchStart") ? day(q.get("searchStart"), 0) : null;
        Date finish = q.containsKey("searchFinish") ? day(q.get("searchFinish"), 1) : null;
        List<Task> found = new ArrayList<>();
        for (Task t : sortedTasks(u)) {
            if (start != null && t.createdAt.before(start)) continue;
            if (finish != null && !t.createdAt.before(finish)) continue;
            if (!search.isEmpty() && !taskText(t).contains(search)) continue;
            found.add(t);
        }
        JSONArray rows = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) rows.put(taskJson(found.get(i)));
        return Reply.json(Records.obj("rows", rows, "count", found.size()));
    }

    private static String taskText(Task t) {
        StringBuilder b = new StringBuilder(String.valueOf(t.id));
        for (String v : t.mergeFields.values()) b.append(' ').append(v);
        String first = t.mergeFields.getOrDefault("subject_first_name", ""), last = t.mergeFields.getOrDefault("subject_last_name", "");
        b.append(' ').append(first).append(' ').append(last);
        return b.toString().toLowerCase(Locale.ROOT);
    }

    private Reply createTask(User u, JSONObject b) throws Exception {
        JSONObject properties = b.optJSONObject("properties");
        if (properties == null) properties = new JSONObject();
        String onDevice = properties.optString("fileNameOnDevice", "");
        Task t = null;
        // A repeated request for the same recording (the app retries) gives the same task.
        for (Task old : tasks.values()) {
            if (old.userId == u.id && !onDevice.isEmpty() && onDevice.equals(old.properties.optString("fileNameOnDevice"))) t = old;
        }
        if (t == null) {
            int groupId = b.optInt("authorGroupId", -1), typeId = b.optInt("documentTypeId", -1);
            if (b.has("authorGroupId")) {
                Group g = groups.get(groupId);
                if (g == null || !g.members.contains(u.id)) throw new ApiError(400, "Unknown group", "bad_request");
                if (b.has("documentTypeId") && documentType(g, typeId) == null) {
                    throw new ApiError(400, "Unknown document type for this group", "bad_request");
                }
            }
            t = new Task(nextTaskId++, u.id, "new");
            t.priority = b.optInt("priority", 0);
            t.groupId = groupId;
            t.documentTypeId = typeId;
            t.properties = properties;
            JSONObject meta = b.optJSONObject("audioMeta");
            if (meta != null) {
                t.duration = meta.optInt("duration", 0);
                t.size = meta.optLong("size", 0);
            }
            t.fileName = "audio/" + u.id + "/" + t.id;
            fillSubject(t, b);
            tasks.put(t.id, t);
        }
        JSONObject reply = Records.obj("taskId", t.id, "fileName", t.fileName, "bucket", bucket);
        if (!b.optBoolean("skipCredential")) reply.put("credentials", issueCredential(u).json());
        return Reply.json(reply);
    }

    /** The task's merge fields: from the known subject with that id, else from the request. */
    private void fillSubject(Task t, JSONObject b) {
        String vid = str(b, "vid"), name = str(b, "subjectName");
        if (vid == null && name == null) return;
        for (Subject s : subjects) {
            if (vid != null && vid.equals(s.fields.get("subject_id"))) {
                for (String k : new String[] {"subject_id", "subject_first_name", "subject_middle_name", "subject_last_name", "subject_prefix", "subject_dob"}) {
                    t.mergeFields.put(k, s.fields.getOrDefault(k, ""));
                }
                return;
            }
        }
        String[] parts = name == null ? new String[0] : name.trim().split("\\s+");
        t.mergeFields.put("subject_id", vid == null ? "" : vid);
        t.mergeFields.put("subject_first_name", parts.length > 0 ? parts[0] : "");
        t.mergeFields.put("subject_middle_name", parts.length > 2 ? String.join(" ", Arrays.copyOfRange(parts, 1, parts.length - 1)) : "");
        t.mergeFields.put("subject_last_name", parts.length > 1 ? parts[parts.length - 1] : "");
        t.mergeFields.put("subject_prefix", "");
        t.mergeFields.put("subject_dob", b.optString("date_birth", ""));
    }

    private Reply taskAction(User u, Task t, JSONObject b) throws Exception {
        String action = b.optString("action", "");
        switch (action) {
            case "next":
                awaitingApproval(t);
                t.status = "completed";
                t.approved = true;
                break;
            case "reject":
                awaitingApproval(t);
                t.status = "rejected";
                break;
            case "previous":
                awaitingApproval(t);
                t.status = "edit";
                break;
            case "reset":
                Task replacement = tasks.get(b.optInt("newTaskId", -1));
                if (replacement == null || replacement.userId != u.id) throw new ApiError(404, "Replacement task not found", "not_found");
                t.status = "deleted";
                t.replacedBy = replacement.id;
                break;
            default:
                throw new ApiError(400, "Unknown action: " + action, "bad_request");
        }
        t.touch();
        return Reply.json(taskJson(t));
    }

    private static void awaitingApproval(Task t) throws ApiError {
        if (!t.status.equals("wfa") && !t.status.equals("wfsa")) throw new ApiError(400, "The task is not waiting for approval", "invalid_status");
    }

    private Reply priority(Task t, JSONObject b) throws Exception {
        if (!(b.opt("priority") instanceof Number)) throw new ApiError(400, "priority must be a number", "bad_request");
        if (t.status.equals("completed") || t.status.equals("deleted") || t.status.equals("rejected")) {
            throw new ApiError(400, "The task is closed", "invalid_status");
        }
        t.priority = b.getInt("priority");
        t.touch();
        return Reply.json(Records.obj("id", t.id, "priority", t.priority));
    }

    private Reply checkTasks(User u, JSONObject b) throws Exception {
        boolean transcode = b.optBoolean("checkTranscoding");
        JSONArray ids = b.optJSONArray("tasksOnApp");
        JSONArray reset = new JSONArray(), delete = new JSONArray(), backup = new JSONArray(), transcoded = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int id = ids.optInt(i, -1);
            Task t = tasks.get(id);
            if (t == null || t.userId != u.id) {
                delete.put(id);
            } else if (t.replacedBy >= 0) {
                reset.put(id);
            } else if (t.status.equals("deleted")) {
                delete.put(id);
            } else if (t.status.equals("new")) {
                if (transcode) {
                    // The stand-in transcodes the audio when asked about it.
                    t.status = "pending";
                    t.touch();
                    transcoded.put(Records.obj("taskId", id, "status", t.status));
                } else {
                    backup.put(id);
                }
            } else if (transcode) {
                transcoded.put(Records.obj("taskId", id, "status", t.status));
            }
        }
        return Reply.json(Records.obj("status", "success", "tasksToReset", reset, "tasksToDelete", delete,
            "tasksToBackup", backup, "tasksTranscoded", transcoded));
    }

    private Reply putFields(User u, Task t, JSONObject b) throws Exception {
        JSONObject fields = b.optJSONObject("fields");
        if (fields == null) throw new ApiError(400, "fields is required", "bad_request");
        awaitingApproval(t);
        if (!u.settings.optBoolean("editApprovalEnabled")) throw new ApiError(400, "Editing is not enabled for this user", "not_allowed");
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String k = it.next();
            if (t.staticFields.contains(k) && !fields.optString(k).equals(t.fields.get(k))) {
                throw new ApiError(400, "The field " + k + " can't be edited", "not_allowed");
            }
        }
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String k = it.next();
            t.fields.put(k, fields.optString(k, ""));
        }
        t.touch();
        return Reply.json(t.transcriptionJson());
    }

    // ---------------------------------------------------------------- groups, subjects, comments

    private Reply authorGroups(User u) {
        JSONArray list = new JSONArray();
        for (Group g : groups.values()) if (g.members.contains(u.id)) list.put(g.json());
        return Reply.json(list);
    }

    private Reply templates(User u, Map<String, String> q) throws ApiError {
        Group g = groups.get(intParam(q, "groupId", -1));
        if (g == null || !g.members.contains(u.id)) throw new ApiError(404, "Group not found", "not_found");
        JSONArray list = new JSONArray();
        for (DocumentType t : g.documentTypes) list.put(t.json());
        return Reply.json(list);
    }

    private Reply subjectList(User u, Map<String, String> q) throws Exception {
        int limit = intParam(q, "searchLimit", 20), page = intParam(q, "searchPage", 0);
        boolean all = "true".equals(q.get("allSubjects"));
        String search = q.getOrDefault("searchQuery", "").trim().toLowerCase(Locale.ROOT);
        String listType = q.get("listType");
        Date day = null;
        if (q.containsKey("date")) {
            try {
                day = startOfDay(new Date(Long.parseLong(q.get("date"))));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "date must be milliseconds", "bad_request");
            }
        }
        List<Subject> found = new ArrayList<>();
        for (Subject s : subjects) {
            if (!all && !s.users.isEmpty() && !s.users.contains(u.id)) continue;
            if (listType != null && !listType.equalsIgnoreCase(s.fields.getOrDefault("list_type", ""))) continue;
            if (day != null && s.admitDate != null && !startOfDay(s.admitDate).equals(day)) continue;
            if (!search.isEmpty()) {
                String text = (s.fullName() + " " + String.join(" ", s.fields.values())).toLowerCase(Locale.ROOT);
                if (!text.contains(search)) continue;
            }
            found.add(s);
        }
        found.sort(Comparator.comparing((Subject s) -> s.fields.getOrDefault("subject_last_name", "").toLowerCase(Locale.ROOT))
            .thenComparing(s -> s.fields.getOrDefault("subject_first_name", "").toLowerCase(Locale.ROOT)));
        JSONArray rows = new JSONArray();
        for (int i = page * limit; i < found.size() && i < (page + 1) * limit; i++) rows.put(found.get(i).json());
        return Reply.json(Records.obj("rows", rows, "count", found.size()));
    }

    private Reply addComment(User u, JSONObject b) throws Exception {
        if (!b.has("taskId")) throw new ApiError(400, "taskId is required", "bad_request");
        String text = str(b, "text");
        if (text == null || text.trim().isEmpty()) throw new ApiError(400, "text is required", "bad_request");
        Task t = ownTask(u, b.optInt("taskId", -1));
        Date at = new Date();
        String createdAt = str(b, "created_at");
        if (createdAt != null) {
            at = parseDate(createdAt);
            if (at == null) throw new ApiError(400, "created_at is not a date", "bad_request");
        }
        Comment c = new Comment(nextCommentId++, t.id, u.id, text, at);
        comments.add(c);
        t.touch();
        return Reply.json(c.json(u));
    }

    private Reply commentList(User u, Map<String, String> q) throws ApiError {
        Task t = ownTask(u, intParam(q, "taskId", -1));
        JSONArray list = new JSONArray();
        for (Comment c : comments) if (c.taskId == t.id) list.put(c.json(users.get(c.userId)));
        return Reply.json(list);
    }

    // ---------------------------------------------------------------- attachments

    private Attachment newAttachment(Task t, String name) {
        Attachment a = new Attachment(nextAttachmentId++, t.id, t.userId, hex(16));
        a.name = name;
        a.fileName = "attachments/" + t.id + "/" + a.id + "-" + name;
        attachments.put(a.id, a);
        return a;
    }

    private Reply attachmentList(Task t) {
        JSONArray list = new JSONArray();
        for (Attachment a : attachments.values()) if (a.taskId == t.id) list.put(a.json(users.get(a.userId)));
        return Reply.json(list);
    }

    private Reply createAttachment(User u, JSONObject b) throws Exception {
        Task t = ownTask(u, b.optInt("taskId", -1));
        String name = str(b, "name");
        if (name == null || name.isEmpty()) throw new ApiError(400, "name is required", "bad_request");
        Attachment a = newAttachment(t, name);
        String fileName = str(b, "fileName");
        if (fileName != null && !fileName.isEmpty()) a.fileName = fileName;
        a.format = b.optString("format", extension(name));
        a.include = b.optBoolean("include");
        a.md5 = b.optString("md5", "");
        String modified = str(b, "lastModified");
        if (modified != null) a.lastModified = parseDate(modified);
        // The same file already here needs no second upload.
        boolean skipUpload = false;
        for (Attachment other : attachments.values()) {
            if (other != a && other.content != null && !a.md5.isEmpty() && a.md5.equalsIgnoreCase(other.md5)) {
                a.content = other.content;
                skipUpload = true;
            }
        }
        return Reply.json(Records.obj("id", a.id, "skipUpload", skipUpload));
    }

    private Attachment ownAttachment(User u, JSONObject b) throws ApiError {
        Task t = ownTask(u, b.optInt("taskId", -1));
        Attachment a = attachments.get(b.optInt("attachmentId", -1));
        if (a == null || a.taskId != t.id) throw new ApiError(404, "Attachment not found", "not_found");
        return a;
    }

    private Reply deleteAttachment(User u, JSONObject b) throws ApiError {
        attachments.remove(ownAttachment(u, b).id);
        return Reply.json(new JSONObject());
    }

    private Reply changeInclude(User u, JSONObject b) throws ApiError {
        Attachment a = ownAttachment(u, b);
        if (!(b.opt("include") instanceof Boolean)) throw new ApiError(400, "include must be true or false", "bad_request");
        a.include = b.optBoolean("include");
        return Reply.json(new JSONObject());
    }

    private Reply prepareDownload(User u, JSONObject b) throws Exception {
        Attachment a = ownAttachment(u, b);
        String disposition = URLEncoder.encode("attachment; filename=\"" + a.name + "\"", "UTF-8");
        String url = baseUrl + "/files/attachments/" + a.id + "?signature=" + a.secret + "&response-content-disposition=" + disposition;
        boolean ready = a.content != null;
        return Reply.json(Records.obj("success", ready, "status", ready ? "success" : "unavailable", "url", url, "md5", a.md5));
    }

    // ---------------------------------------------------------------- static content and files

    private Reply file(Call c) throws ApiError {
        Matcher m = Pattern.compile("/files/attachments/(\\d+)").matcher(c.path);
        byte[] content;
        String name = c.path;
        if (m.matches()) {
            Attachment a = attachments.get(Integer.parseInt(m.group(1)));
            if (a == null || !a.secret.equals(c.query.get("signature"))) throw new ApiError(403, "Invalid signature", "forbidden");
            content = a.content;
            name = a.name;
        } else {
            content = files.get(c.path);
        }
        if (content == null) throw new ApiError(404, "Not found", "not_found");
        return new Reply(200, contentType(name), content);
    }

    private static String contentType(String name) {
        switch (extension(name)) {
            case "html": return "text/html; charset=utf-8";
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------- helpers

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private String issueToken(User u) {
        String token = hex(32);
        tokens.put(token, u.id);
        u.tokens.add(token);
        return token;
    }

    private Task ownTask(User u, Matcher m) throws ApiError {
        return ownTask(u, Integer.parseInt(m.group(1)));
    }

    private Task ownTask(User u, int id) throws ApiError {
        Task t = tasks.get(id);
        if (t == null || t.userId != u.id) throw new ApiError(404, "Task not found", "not_found");
        return t;
    }

    private List<Task> sortedTasks(User u) {
        List<Task> list = new ArrayList<>();
        for (Task t : tasks.values()) if (t.userId == u.id) list.add(t);
        list.sort((a, b) -> b.createdAt.compareTo(a.createdAt) != 0 ? b.createdAt.compareTo(a.createdAt) : b.id - a.id);
        return list;
    }

    private JSONObject taskJson(Task t) throws JSONException {
        Comment latestComment = null;
        for (Comment c : comments) if (c.taskId == t.id) latestComment = c;
        Attachment latestAttachment = null;
        for (Attachment a : attachments.values()) if (a.taskId == t.id) latestAttachment = a;
        return t.json(baseUrl, latestComment, latestAttachment);
    }

    private static DocumentType documentType(Group g, int id) {
        for (DocumentType t : g.documentTypes) if (t.id == id) return t;
        return null;
    }

    private String userHash(User u) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hashKey, "HmacSHA256"));
            return toHex(mac.doFinal(String.valueOf(u.id).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }

    private static String md5(byte[] content) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(content));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The string at key, or null when absent or JSON null. */
    private static String str(JSONObject o, String key) {
        if (!o.has(key) || o.isNull(key)) return null;
        return String.valueOf(o.opt(key));
    }

    private static int intParam(Map<String, String> q, String key, int fallback) throws ApiError {
        String v = q.get(key);
        if (v == null) return fallback;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " must be a number", "bad_request");
        }
    }

    /** Y-M-D (unpadded, as the app sends it) in UTC, plus the given number of days. */
    private static Date day(String ymd, int plusDays) throws ApiError {
        String[] p = ymd.split("-");
        if (p.length != 3) throw new ApiError(400, "Dates must be Y-M-D", "bad_request");
        try {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
            c.add(Calendar.DAY_OF_MONTH, plusDays);
            return c.getTime();
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Dates must be Y-M-D", "bad_request");
        }
    }

    private static Date startOfDay(Date d) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Dates the app sends: yyyy-MM-dd'T'HH:mm'Z' (UTC), also with seconds and milliseconds. */
    private static Date parseDate(String s) {
        for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm'Z'"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            try {
                return f.parse(s);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    /** The Intercom user hash (HMAC) the login answer gives this user. */
    public synchronized String userHash(int userId) {
        return userHash(users.get(userId));
    }

    /**
     * Makes the backend refuse {@code method} calls to {@code path} with 503 (as when that service is down)
     * until the returned handle is closed; other calls under the path are answered as usual.
     */
    public AutoCloseable refuse(String method, String path) {
        com.sun.net.httpserver.HttpContext context = http.createContext(path, ex -> {
            if (!ex.getRequestMethod().equalsIgnoreCase(method) || !ex.getRequestURI().getPath().equals(path)) {
                handle(ex);
                return;
            }
            send(ex, error(503, "Service unavailable", "unavailable"));
        });
        return () -> http.removeContext(context);
    }
}
