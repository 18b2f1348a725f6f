/*
 * Stands in for the app's own API server (common/UrlConstainer: qasapi.example and its beta/test hosts,
 * and api.app.example for the country list), which can't be had here. It serves the endpoints the app
 * calls, with real in-memory state, over HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (certificate in
 * stubs/server.p12). The app's JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and
 * -Djavax.net.ssl.trustStore=stubs/truststore.p12. Subjects, teachers, countries and their pictures are
 * read from stubs/server/data/. Teachers answer from their own app, played here by teacherAnswers().
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    /** Host of the URLs the stand-in hands out for uploads and data pictures. */
    public static final String HOST = "http://qasapi.example";
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int ERROR = 0;
    public static final int OK = 1;
    public static final int ERROR_OAUTH_TOKEN_BROKEN = 1004;
    public static final int ERROR_SNS_NOT_BOUND = 4002;

    /** Paths that need a signed-in user; an unknown or anonymous token gets code 1004. */
    private static final Set<String> USER_PATHS = Set.of("/storage/uploadImage", "/storage/uploadAudio",
            "/wenda/askQuestion", "/wenda/studentQuestionList", "/wenda/getQuestionDetail", "/wenda/answer",
            "/student_center/info", "/student_center/updateInfo", "/user/setPushInfo");

    /**
     * A system property (shared by every class loader of the JVM) holding a Runnable that stops the
     * running stand-in, so that a copy of this class in another class loader (another Robolectric
     * sandbox) can take over the ports.
     */
    private static final String STOPPER = "stubs.server.ApiServer.stop";
    private static ApiServer instance;

    public static class Account {
        /** UserAccount fields, as the app reads them. */
        public final JSONObject user = new JSONObject(true);
        public String password;
        public String inviteCode;
        public String baiduUid;
        public String baiduCid;

        public long number() {
            return user.getLongValue("number");
        }
    }

    public static class Question {
        public final long owner;
        /** QuestionItem fields; lng and lat are kept here too. */
        public final JSONObject item = new JSONObject(true);
        /** MessageItem objects, oldest first. */
        public final List<JSONObject> messages = new ArrayList<>();

        Question(long owner) {
            this.owner = owner;
        }
    }

    public static class Upload {
        public final byte[] data;
        public final String contentType;
        public final String fileName;
        public final long owner;

        Upload(byte[] data, String contentType, String fileName, long owner) {
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
            this.owner = owner;
        }
    }

    private final Path dataDir;
    private final HttpServer http;
    private final HttpsServer https;
    private final SecureRandom random = new SecureRandom();
    // State, guarded by this. The data files are read again on reset.
    private JSONArray subjects;
    private JSONArray teachers;
    private JSONArray countries;
    public int pageSize = DEFAULT_PAGE_SIZE;
    /** token -> account number; 0 for an anonymous token. */
    public final Map<String, Long> tokens = new HashMap<>();
    public final Map<Long, Account> accounts = new HashMap<>();
    /** mobile -> the last SMS code sent to it. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** "sns_type:openid" -> account number. */
    public final Map<String, Long> snsBindings = new HashMap<>();
    public final Map<Integer, Upload> uploads = new HashMap<>();
    public final Map<String, Question> questions = new HashMap<>();
    /** Feedback rows: content, contact_info, user (number or 0), create_time. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** The paths of the requests served, in order. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    private long nextUser;
    private int nextUpload;
    private int nextQuestion;
    private int nextMessage;

    /**
     * Starts the stand-in once per JVM; later calls return the running one. One started from another
     * class loader is stopped first.
     */
    public static synchronized ApiServer start() {
        if (instance == null) {
            Object other = System.getProperties().get(STOPPER);
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            try {
                instance = new ApiServer(Paths.get(System.getProperty("stubs.dir", "stubs")));
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            System.getProperties().put(STOPPER, (Runnable) ApiServer::stop);
        }
        return instance;
    }

    /** The running stand-in, started if it is not yet. */
    public static ApiServer get() {
        return start();
    }

    /** Stops the stand-in and frees ports 80 and 443. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.https.stop(0);
            instance = null;
            System.getProperties().remove(STOPPER);
        }
    }

    private ApiServer(Path stubsDir) throws Exception {
        dataDir = stubsDir.resolve("server/data");
        reset();

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(stubsDir.resolve("server.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-server-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        log("listening on 127.0.0.1:80 and :443");
    }

    /** Clears all accounts, tokens, codes, uploads, questions and feedback, and reads the data files again. */
    public synchronized void reset() {
        try {
            subjects = JSON.parseArray(Files.readString(dataDir.resolve("subjects.json")));
            teachers = JSON.parseArray(Files.readString(dataDir.resolve("teachers.json")));
            countries = JSON.parseArray(Files.readString(dataDir.resolve("countries.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        tokens.clear();
        accounts.clear();
        smsCodes.clear();
        snsBindings.clear();
        uploads.clear();
        questions.clear();
        feedback.clear();
        requests.clear();
        pageSize = DEFAULT_PAGE_SIZE;
        nextUser = 10001;
        nextUpload = 1;
        nextQuestion = 20001;
        nextMessage = 1;
    }

    // ---- Java API for tests and runs ----

    /** The last SMS code sent to this number, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized Account account(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.user.getString("mobile"))) {
                return a;
            }
        }
        return null;
    }

    /** Creates an account directly, as if it had registered. */
    public synchronized Account addAccount(String mobile, String password) {
        Account a = new Account();
        long number = nextUser++;
        a.password = password;
        a.user.put("number", number);
        // "name" is the name shown for the account (the settings screen): its nickname.
        a.user.put("nickname", "学生" + mobile.substring(Math.max(0, mobile.length() - 4)));
        a.user.put("name", a.user.getString("nickname"));
        a.user.put("realname", "");
        a.user.put("sex", 0);
        a.user.put("avatar_url", "");
        a.user.put("mobile", mobile);
        a.user.put("birthday", "");
        a.user.put("location_addr", "");
        a.user.put("easemob_username", "u" + number);
        a.user.put("userType", 2);
        JSONObject auth = new JSONObject();
        auth.put("is_realname_edit", true);
        a.user.put("user_info_auth", auth);
        a.user.put("realname_locked", false);
        accounts.put(number, a);
        return a;
    }

    public synchronized Question question(String number) {
        return questions.get(number);
    }

    /**
     * Plays a teacher answering a question from the teachers' app: the question gets its teacher
     * (the one it has, else the first of data/teachers.json), a message from_teacher=true is added,
     * and when the owner has set push info the Baidu push stand-in delivers the message to it.
     * Returns the new MessageItem.
     */
    public JSONObject teacherAnswers(String questionNumber, String content) {
        JSONObject message;
        String channelId;
        String push;
        String customContent;
        synchronized (this) {
            Question q = questions.get(questionNumber);
            if (q == null) {
                throw new IllegalArgumentException("no question " + questionNumber);
            }
            JSONObject teacher = q.item.getJSONObject("teacher");
            if (teacher == null) {
                teacher = teacherItem(teachers.getJSONObject(0));
                q.item.put("teacher", teacher);
            }
            message = newMessage(q, teacher.getLongValue("number"), true);
            message.put("content", content);
            q.item.put("status", 1);
            q.item.put("answer_count", q.item.getIntValue("answer_count") + 1);
            q.item.put("answer_users", 1);
            Account owner = accounts.get(q.owner);
            channelId = owner == null ? null : owner.baiduCid;
            JSONObject custom = new JSONObject(true);
            custom.put("f", teacher.getString("number"));
            custom.put("p", questionNumber);
            custom.put("answer", message.toJSONString());
            custom.put("c", 1);
            customContent = custom.toJSONString();
            JSONObject pushMessage = new JSONObject(true);
            pushMessage.put("title", teacher.getString("display_name") + "老师回答了你的问题");
            pushMessage.put("description", content);
            pushMessage.put("notification_basic_style", 7);
            pushMessage.put("open_type", 2);
            pushMessage.put("custom_content", custom);
            push = pushMessage.toJSONString();
        }
        log("teacher answered " + questionNumber + ": " + content);
        if (channelId != null && !channelId.isEmpty()) {
            PushManager.deliverMessage(channelId, push, customContent);
        }
        return message;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/storage/file/")) {
                Upload upload;
                synchronized (this) {
                    upload = uploads.get(Integer.parseInt(path.substring("/storage/file/".length())));
                }
                if (upload == null) {
                    throw new NoSuchFileException(path);
                }
                type = upload.contentType;
                out = upload.data;
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/static/")) {
                // A thumbnail's size suffix ("x.png@150w_150h_1e_1c", the teacher album) gets the picture itself.
                String name = Paths.get(path.substring("/static/".length()).replaceFirst("@.*$", ""))
                        .getFileName().toString();
                out = Files.readAllBytes(dataDir.resolve("static").resolve(name));
                type = name.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, Upload> files = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                byte[] body = ex.getRequestBody().readAllBytes();
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), p, files);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                }
                synchronized (this) {
                    JSONObject reply = dispatch(path, p, files);
                    if (reply == null) {
                        status = 404;
                        reply = envelope(ERROR, "no such api: " + path, null);
                    }
                    log(ex.getRequestMethod() + " " + path + " -> " + reply.getIntValue("code") + " "
                            + reply.getString("message"));
                    out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = e instanceof NoSuchFileException || e instanceof NumberFormatException ? 404 : 500;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private JSONObject dispatch(String path, Map<String, String> p, Map<String, Upload> files) {
        Long tokenUser = tokens.get(p.get("auth_token"));
        Account me = tokenUser == null ? null : accounts.get(tokenUser);
        if (USER_PATHS.contains(path) && me == null) {
            return fail(ERROR_OAUTH_TOKEN_BROKEN, "登录已失效，请重新登录");
        }
        String mobile = p.get("mobile");
        Account byMobile = mobile == null || mobile.isEmpty() ? null : account(mobile);
        switch (path) {
            case "/auth/anonymous":
                return ok("auth_token", newToken(0));
            case "/user/getRegisterSMSCode":
                if (byMobile != null) {
                    return fail(ERROR, "该手机号已注册");
                }
                return sendSms(mobile);
            case "/auth/WendaSignup":
                if (byMobile != null) {
                    return fail(ERROR, "该手机号已注册");
                }
                if (!checkSms(mobile, p.get("verifycode"))) {
                    return fail(ERROR, "验证码错误");
                }
                if (empty(p.get("password"))) {
                    return fail(ERROR, "请输入密码");
                }
                Account created = addAccount(mobile, p.get("password"));
                created.inviteCode = p.get("code");
                return logon(created, p);
            case "/auth/WendaLogin": {
                Account a = empty(p.get("value")) ? null : account(p.get("value"));
                if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                    return fail(ERROR, "用户名或密码错误");
                }
                return logon(a, p);
            }
            case "/auth/sendNormalSMSCode":
                if (byMobile == null) {
                    return fail(ERROR, "该手机号未注册");
                }
                return sendSms(mobile);
            case "/user/setPasswordByMobile":
                if (byMobile == null) {
                    return fail(ERROR, "该手机号未注册");
                }
                if (!checkSms(mobile, p.get("verify_code"))) {
                    return fail(ERROR, "验证码错误");
                }
                if (empty(p.get("password"))) {
                    return fail(ERROR, "请输入密码");
                }
                byMobile.password = p.get("password");
                return ok();
            case "/wenda/snsLogin": {
                Long bound = snsBindings.get(p.get("sns_type") + ":" + p.get("openid"));
                if (empty(p.get("openid")) || bound == null) {
                    return fail(ERROR_SNS_NOT_BOUND, "请绑定手机号");
                }
                return logon(accounts.get(bound), p);
            }
            case "/wenda/snsGetCode": {
                JSONObject reply = sendSms(mobile);
                if (reply.getIntValue("code") == OK) {
                    reply.getJSONObject("result").put("registerd", byMobile != null);
                }
                return reply;
            }
            case "/wenda/snsBinding":
            case "/wenda/snsSignUp": {
                boolean signUp = path.endsWith("snsSignUp");
                if (signUp ? byMobile != null : byMobile == null) {
                    return fail(ERROR, signUp ? "该手机号已注册" : "该手机号未注册");
                }
                if (empty(p.get("openid"))) {
                    return fail(ERROR, "第三方账号信息缺失");
                }
                if (!checkSms(mobile, p.get("verifycode"))) {
                    return fail(ERROR, "验证码错误");
                }
                Account a = signUp ? addAccount(mobile, null) : byMobile;
                snsBindings.put(p.get("sns_type") + ":" + p.get("openid"), a.number());
                return logon(a, p);
            }
            case "/resource/countryMobile":
                return ok("list", countries);
            case "/wenda/allSubject":
                return ok("wenda_subject_list", subjects);
            case "/storage/uploadImage":
            case "/storage/uploadAudio": {
                Upload file = files.get("attachment");
                if (file == null || file.data.length == 0) {
                    return fail(ERROR, "请选择文件");
                }
                int id = nextUpload++;
                uploads.put(id, new Upload(file.data, file.contentType, file.fileName, me.number()));
                return ok("id", id);
            }
            case "/wenda/askQuestion":
                return askQuestion(me, p);
            case "/wenda/studentQuestionList": {
                List<JSONObject> mine = new ArrayList<>();
                for (Question q : questions.values()) {
                    if (q.owner == me.number()) {
                        mine.add(q.item);
                    }
                }
                mine.sort((a, b) -> Integer.compare(b.getIntValue("number"), a.getIntValue("number")));
                int cursor = intParam(p, "next_cursor");
                List<JSONObject> page = new ArrayList<>();
                for (JSONObject q : mine) {
                    if ((cursor <= 0 || q.getIntValue("number") < cursor) && page.size() < pageSize) {
                        page.add(q);
                    }
                }
                int last = page.isEmpty() ? 0 : page.get(page.size() - 1).getIntValue("number");
                boolean more = !page.isEmpty() && mine.indexOf(page.get(page.size() - 1)) < mine.size() - 1;
                return paged("question_list", page, more, last, mine.size());
            }
            case "/wenda/getQuestionDetail": {
                Question q = questions.get(p.get("question_number"));
                if (q == null || q.owner != me.number()) {
                    return fail(ERROR, "问题不存在");
                }
                // Newest page first; a cursor asks for the messages older than that id. Each page
                // is ascending.
                int cursor = intParam(p, "next_cursor");
                int end = q.messages.size();
                while (cursor > 0 && end > 0 && q.messages.get(end - 1).getIntValue("id") >= cursor) {
                    end--;
                }
                int start = Math.max(0, end - pageSize);
                List<JSONObject> page = new ArrayList<>(q.messages.subList(start, end));
                JSONObject reply = paged("list", page, start > 0,
                        page.isEmpty() ? 0 : page.get(0).getIntValue("id"), q.messages.size());
                reply.getJSONObject("result").put("question", q.item);
                return reply;
            }
            case "/wenda/answer":
                return answer(me, p);
            case "/student_center/info":
                return ok("user", me.user);
            case "/student_center/updateInfo":
                return updateInfo(me, p);
            case "/wenda/teacherDetail":
                for (int i = 0; i < teachers.size(); i++) {
                    JSONObject t = teachers.getJSONObject(i);
                    if (t.getString("number").equals(p.get("user_id"))) {
                        t.put("view_times", t.getIntValue("view_times") + 1);
                        return ok("teacher", t);
                    }
                }
                return fail(ERROR, "老师不存在");
            case "/message/feedback": {
                if (empty(p.get("content"))) {
                    return fail(ERROR, "请输入反馈内容");
                }
                JSONObject row = new JSONObject(true);
                row.put("content", p.get("content"));
                row.put("contact_info", p.get("contact_info"));
                row.put("user", me == null ? 0 : me.number());
                row.put("create_time", System.currentTimeMillis());
                feedback.add(row);
                return ok();
            }
            case "/user/setPushInfo":
                if (empty(p.get("baidu_uid")) || empty(p.get("baidu_cid"))) {
                    return fail(ERROR, "推送信息缺失");
                }
                me.baiduUid = p.get("baidu_uid");
                me.baiduCid = p.get("baidu_cid");
                return ok();
            default:
                return null;
        }
    }

    private JSONObject askQuestion(Account me, Map<String, String> p) {
        JSONObject subject = findSubject(intParam(p, "subject_id"));
        if (subject == null) {
            return fail(ERROR, "请选择科目");
        }
        int pic = intParam(p, "pic");
        if (pic > 0 && !uploads.containsKey(pic)) {
            return fail(ERROR, "图片不存在");
        }
        if (empty(p.get("content")) && pic <= 0) {
            return fail(ERROR, "请输入问题内容");
        }
        Question q = new Question(me.number());
        long now = System.currentTimeMillis();
        q.item.put("number", String.valueOf(nextQuestion++));
        q.item.put("subject_id", subject.getIntValue("id"));
        q.item.put("subject_name", subject.getString("name"));
        q.item.put("content", p.get("content"));
        q.item.put("pic", Math.max(pic, 0));
        q.item.put("pic_url", pic > 0 ? fileUrl(pic) : "");
        q.item.put("integral", 0);
        q.item.put("status", 0);
        q.item.put("answer_count", 0);
        q.item.put("answer_users", 0);
        q.item.put("update_time", now);
        q.item.put("create_time", now);
        if (p.containsKey("lng") && p.containsKey("lat")) {
            q.item.put("lng", Double.parseDouble(p.get("lng")));
            q.item.put("lat", Double.parseDouble(p.get("lat")));
        }
        questions.put(q.item.getString("number"), q);
        return ok("data", q.item);
    }

    private JSONObject answer(Account me, Map<String, String> p) {
        Question q = questions.get(p.get("question_number"));
        if (q == null || q.owner != me.number()) {
            return fail(ERROR, "问题不存在");
        }
        int pic = intParam(p, "pic");
        int audio = intParam(p, "audio");
        if ((pic > 0 && !uploads.containsKey(pic)) || (audio > 0 && !uploads.containsKey(audio))) {
            return fail(ERROR, "文件不存在");
        }
        if (empty(p.get("content")) && pic <= 0 && audio <= 0) {
            return fail(ERROR, "请输入回复内容");
        }
        JSONObject teacher = q.item.getJSONObject("teacher");
        long teacherId = teacher != null ? teacher.getLongValue("number") : intParam(p, "teacher_number");
        JSONObject m = newMessage(q, teacherId, false);
        if (!empty(p.get("content"))) {
            m.put("content", p.get("content"));
        }
        if (pic > 0) {
            m.put("pic", pic);
            m.put("pic_url", fileUrl(pic));
        }
        if (audio > 0) {
            m.put("audio", audio);
            m.put("audio_url", fileUrl(audio));
            m.put("audio_length", p.getOrDefault("audio_length", "0"));
        }
        return ok("item", m);
    }

    private JSONObject updateInfo(Account me, Map<String, String> p) {
        boolean changed = false;
        for (String key : new String[]{"nickname", "realname", "birthday", "location_addr"}) {
            if (p.containsKey(key)) {
                me.user.put(key, p.get(key));
                changed = true;
            }
        }
        if (p.containsKey("nickname")) {
            me.user.put("name", p.get("nickname"));
        }
        if (p.containsKey("sex")) {
            me.user.put("sex", intParam(p, "sex"));
            changed = true;
        }
        if (p.containsKey("avatar_id")) {
            int id = intParam(p, "avatar_id");
            if (!uploads.containsKey(id)) {
                return fail(ERROR, "图片不存在");
            }
            me.user.put("avatar_url", fileUrl(id));
            changed = true;
        }
        return changed ? ok("user", me.user) : fail(ERROR, "没有要修改的信息");
    }

    /** Appends a message to the question and makes it the question's lastmsg. */
    private JSONObject newMessage(Question q, long teacherId, boolean fromTeacher) {
        long now = System.currentTimeMillis();
        JSONObject m = new JSONObject(true);
        m.put("id", nextMessage++);
        m.put("question_id", q.item.getString("number"));
        m.put("create_time", now);
        m.put("update_time", now);
        m.put("from_teacher", fromTeacher);
        m.put("teacher_id", teacherId);
        q.messages.add(m);
        q.item.put("lastmsg", m);
        q.item.put("update_time", now);
        return m;
    }

    private JSONObject logon(Account a, Map<String, String> p) {
        if (!empty(p.get("baidu_uid")) && !empty(p.get("baidu_cid"))) {
            a.baiduUid = p.get("baidu_uid");
            a.baiduCid = p.get("baidu_cid");
        }
        return ok("auth_token", newToken(a.number()), "user", a.user);
    }

    private JSONObject sendSms(String mobile) {
        if (empty(mobile)) {
            return fail(ERROR, "请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // No message is sent, unlike a real SMS gateway: the six-digit code is only printed and
        // kept in smsCodes, where tests read it back through lastSmsCode.
        log("SMS code for " + mobile + ": " + code);
        return ok();
    }

    /** A code is good once: the last one sent to that number. */
    private boolean checkSms(String mobile, String code) {
        if (empty(mobile) || empty(code) || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private String newToken(long user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    private JSONObject findSubject(int id) {
        for (int i = 0; i < subjects.size(); i++) {
            JSONObject s = subjects.getJSONObject(i);
            if (s.getIntValue("id") == id) {
                return s;
            }
            JSONArray childs = s.getJSONArray("childs");
            for (int j = 0; childs != null && j < childs.size(); j++) {
                if (childs.getJSONObject(j).getIntValue("id") == id) {
                    return childs.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** TeacherItem (as embedded in a question) from a teachers.json row. */
    private static JSONObject teacherItem(JSONObject t) {
        JSONObject item = new JSONObject(true);
        item.put("number", Long.parseLong(t.getString("number")));
        item.put("realname", t.getString("name"));
        item.put("name", t.getString("name"));
        item.put("display_name", t.getString("name"));
        item.put("usertype", 1);
        item.put("avatar_url", t.getString("avatar"));
        item.put("school_age", t.getIntValue("school_age"));
        item.put("short_introduce", t.getString("slogan"));
        item.put("sex", t.getIntValue("sex"));
        item.put("easemob_username", "t" + t.getString("number"));
        return item;
    }

    private static String fileUrl(int id) {
        return HOST + "/storage/file/" + id;
    }

    // ---- replies ----

    private static JSONObject envelope(int code, String message, JSONObject result) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("message", message);
        reply.put("uuid", UUID.randomUUID().toString());
        reply.put("result", result == null ? new JSONObject() : result);
        return reply;
    }

    private static JSONObject ok(Object... keysAndValues) {
        JSONObject result = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return envelope(OK, "success", result);
    }

    private static JSONObject fail(int code, String message) {
        return envelope(code, message, null);
    }

    private static JSONObject paged(String key, List<JSONObject> page, boolean more, int next, int total) {
        return ok(key, page, "has_more", more ? 1 : 0, "next_cursor", more ? next : 0, "total_number", total);
    }

    // ---- request parsing ----

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CONTENT_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    /** multipart/form-data: text parts go to fields, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       Map<String, Upload> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "").trim();
        int pos = s.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (s.startsWith("--", start)) {
                break;
            }
            start += 2;
            int next = s.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            String part = s.substring(start, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headerEnd);
            byte[] data = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    Matcher type = CONTENT_TYPE.matcher(headers);
                    files.put(name.group(1), new Upload(data, type.find() ? type.group(1).trim()
                            : "application/octet-stream", fileName.group(1), 0));
                } else {
                    fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return (int) Double.parseDouble(p.get(key));
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void log(String line) {
        System.out.println("[server stand-in] " + line);
    }
}
