/*
 * Stand-in for the HTTP servers the app talks to: the app maker's (dispatch, registration, the
 * address-book account service, backup, recommendations, files, updates, statistics) and, as
 * plain stand-ins, the third-party SMS gateway and Weibo. It keeps real state in memory and
 * creates or updates each registered account on the local prosody (stubs/xmpp).
 *
 * Run by stubs/start: java -Djdk.net.hosts.file=stubs/hosts StandIn.java <data dir> <prosody config>
 * HTTP on 127.0.0.1:80 for every *.example name (routed by path), HTTPS on 127.0.0.1:443 with the
 * certificate <data dir>/standin.p12 that stubs/start makes. /_admin/* are the runs' hooks.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    static Path data;
    static String prosodyConfig;
    /** Where dispatch sends the app: the local prosody. */
    static String xmppAddress = "127.0.0.1:5222";

    /** An app account: jid (digits), mobile, pwd (the md5 hash the phone sends), nickname. */
    static class Account {
        String jid, mobile, pwd, nickname = "";
        boolean activated;
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    static final Map<String, String> jidByMobile = new ConcurrentHashMap<>();
    static int nextJid = 100100;

    /** The SMS gateway: what phones sent to it, what it texted to phones, the codes it sent. */
    static class Sms {
        final String from, to, text;

        Sms(String from, String to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    static final String UPLINK_NUMBER = "1069000012345678";
    static final List<Sms> inbox = new CopyOnWriteArrayList<>();
    static final List<Sms> outbox = new CopyOnWriteArrayList<>();
    static final Map<String, String> codes = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        data = Path.of(args[0]);
        prosodyConfig = args[1];
        // New jids follow the accounts prosody keeps from earlier runs.
        Path known = data.resolve("xmpp").resolve("chat%2eexample").resolve("accounts");
        if (Files.isDirectory(known)) {
            try (java.util.stream.Stream<Path> files = Files.list(known)) {
                files.map(f -> f.getFileName().toString().replace(".dat", "")).filter(n -> n.matches("\\d+"))
                        .mapToInt(Integer::parseInt).max().ifPresent(max -> nextJid = Math.max(nextJid, max + 1));
            }
        }
        HttpHandler handler = exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
        http.createContext("/", handler);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(data.resolve("standin.p12"))));
        https.createContext("/", handler);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        // The feedback accounts the app writes to.
        for (int i = 0; i < 10; i++) {
            prosodyctl("register", "10000" + i, "feedback.example", "feedback");
        }
        System.out.println("StandIn: listening on 127.0.0.1:80 and :443");
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static void route(HttpExchange ex) throws Exception {
        requestBody.set(ex.getRequestBody().readAllBytes());
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        Map<String, String> q = params(ex);
        if (path.startsWith("/_admin/")) {
            admin(ex, path.substring(8), q);
        } else if (host.equals("dispatch.example")) {
            text(ex, xmppAddress);
        } else if (path.equals("/smsreg/down_sms")) {
            downSms(ex, q);
        } else if (path.equals("/smsreg/down_reg")) {
            downReg(ex, q);
        } else if (path.equals("/smsreg/up_reg")) {
            upReg(ex, q);
        } else if (path.equals("/talk/upload_contacts")) {
            uploadContacts(ex, q);
        } else if (path.equals("/talk/recomm_friend")) {
            recommend(ex, q);
        } else if (path.equals("/talk/block_recomm")) {
            block(ex, q);
        } else if (path.equals("/kx_stat.php")) {
            stats(ex, q);
        } else if (path.startsWith("/service/")) {
            service(ex, path.substring(9), q);
        } else if (path.startsWith("/weibo/")) {
            weibo(ex, path.substring(7), q);
        } else if (path.equals("/checkup/android")) {
            String[] update = updates.getOrDefault(String.valueOf(q.get("jid")), new String[] {"0", ""});
            String info = "{\"v\":" + quote(update[0]) + ",\"tips\":" + quote(update[1])
                    + ",\"url\":" + quote(update[0].equals("0") ? "" : APK_URL + update[0] + ".apk") + "}";
            json(ex, "{\"result\":1,\"msg\":\"\",\"data\":" + quote(info) + "}");
        } else if (path.startsWith("/k2w/app_android_")) {
            String version = path.replaceAll("^/k2w/app_android_|\\.apk$", "");
            reply(ex, 200, "application/vnd.android.package-archive", apk(version));
        } else if (path.equals("/upload_new.php")) {
            upload(ex, q);
        } else if (path.equals("/dl")) {
            download(ex, q);
        } else {
            reply(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- registration ----

    /** Texts a 4-digit code to the mobile; reg tells whether the mobile has an account already. */
    static void downSms(HttpExchange ex, Map<String, String> q) throws IOException {
        String mobile = q.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            json(ex, "{\"result\":0,\"msg\":\"手机号错误\"}");
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        outbox.add(new Sms(UPLINK_NUMBER, mobile, "验证码：" + code));
        int reg = jidByMobile.containsKey(mobile) ? 1 : 0;
        json(ex, "{\"result\":1,\"msg\":\"\",\"data\":{\"mobile\":" + quote(mobile) + ",\"reg\":" + reg + "}}");
    }

    /** Registers the mobile with the code texted to it. */
    static void downReg(HttpExchange ex, Map<String, String> q) throws IOException {
        String mobile = q.getOrDefault("mobile", "");
        String code = codes.get(mobile);
        if (code == null || !code.equals(q.get("authcode")) || q.get("pwd") == null) {
            json(ex, "{\"result\":0,\"msg\":\"验证码错误\"}");
            return;
        }
        codes.remove(mobile);
        registered(ex, saveAccount(null, mobile, q.get("pwd"), q.get("nickname")));
    }

    /** Registers the mobile whose SMS to the uplink number carried this pwd; 2 while none has. */
    static void upReg(HttpExchange ex, Map<String, String> q) throws IOException {
        String pwd = q.get("pwd");
        for (Sms sms : inbox) {
            if (sms.to.equals(UPLINK_NUMBER) && sms.text.equals(pwd)) {
                registered(ex, saveAccount(null, sms.from, pwd, q.get("nickname")));
                return;
            }
        }
        json(ex, "{\"result\":2,\"msg\":\"waiting\"}");
    }

    static void registered(HttpExchange ex, Account a) throws IOException {
        json(ex, "{\"result\":1,\"msg\":\"\",\"data\":{\"jid\":" + quote(a.jid) + ",\"mobile\":" + quote(a.mobile) + "}}");
    }

    // ---- address books and recommendations ----

    /** The numbers each account uploaded from its phone's address book, and whom it blocked. */
    static final Map<String, java.util.Set<String>> addressBooks = new ConcurrentHashMap<>();
    static final Map<String, java.util.Set<String>> blocked = new ConcurrentHashMap<>();

    /** The account the jid and pwd of the query name, or null. */
    static Account caller(Map<String, String> q) {
        Account a = accounts.get(q.getOrDefault("jid", ""));
        return a != null && a.pwd.equals(q.get("pwd")) ? a : null;
    }

    static void uploadContacts(HttpExchange ex, Map<String, String> q) throws IOException {
        Account me = caller(q);
        if (me == null) {
            reply(ex, 403, "text/plain", new byte[0]);
            return;
        }
        java.util.Set<String> book = addressBooks.computeIfAbsent(me.jid, k -> ConcurrentHashMap.newKeySet());
        for (String number : q.getOrDefault("mobiles", "").split(",")) {
            if (!number.isEmpty()) {
                book.add(number);
            }
        }
        json(ex, "{\"result\":1}");
    }

    /** Users whose number is in the caller's address book (2.8), or whose book has the caller's (2.9). */
    static void recommend(HttpExchange ex, Map<String, String> q) throws IOException {
        Account me = caller(q);
        if (me == null) {
            json(ex, "{\"result\":-1,\"msg\":\"auth\",\"data\":[]}");
            return;
        }
        StringBuilder rows = new StringBuilder();
        java.util.Set<String> mine = addressBooks.getOrDefault(me.jid, java.util.Set.of());
        for (Account a : accounts.values()) {
            String path = mine.contains(a.mobile) ? "2.8"
                    : addressBooks.getOrDefault(a.jid, java.util.Set.of()).contains(me.mobile) ? "2.9" : null;
            if (path == null || a == me || blocked.getOrDefault(me.jid, java.util.Set.of()).contains(a.jid)) {
                continue;
            }
            rows.append(rows.length() > 0 ? "," : "").append("{\"jid\":").append(quote(a.jid))
                    .append(",\"path\":").append(quote(path)).append(",\"nickname\":").append(quote(a.nickname))
                    .append(",\"mobile\":").append(quote(a.mobile)).append(",\"face\":\"\"}");
        }
        json(ex, rows.length() > 0 ? "{\"result\":1,\"msg\":\"\",\"data\":[" + rows + "]}"
                : "{\"result\":0,\"msg\":\"none\",\"data\":[]}");
    }

    /** The body names the blocked user's jid, XML-escaped, with its domain. */
    static void block(HttpExchange ex, Map<String, String> q) throws IOException {
        Account me = caller(q);
        String target = new String(body(ex), StandardCharsets.UTF_8).replace("&amp;", "&").replaceFirst("@.*", "").trim();
        if (me == null || target.isEmpty()) {
            json(ex, "{\"result\":0}");
            return;
        }
        blocked.computeIfAbsent(me.jid, k -> ConcurrentHashMap.newKeySet()).add(target);
        json(ex, "{\"result\":1}");
    }

    // ---- statistics ----

    /** The DES key the app and its servers share for the backup and the statistics. */
    static final byte[] DES_KEY = "kouxin88".getBytes(StandardCharsets.US_ASCII);
    /** The statistics each account posted, decrypted: "start-session|jid:..|key:count|...". */
    static final Map<String, List<String>> statistics = new ConcurrentHashMap<>();

    /** message is Base64 of the DES (ECB, PKCS5) of the report. */
    static void stats(HttpExchange ex, Map<String, String> q) throws Exception {
        Account me = caller(q);
        if (me == null) {
            reply(ex, 403, "text/plain", new byte[0]);
            return;
        }
        javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(DES_KEY, "DES"));
        byte[] report = des.doFinal(java.util.Base64.getDecoder().decode(q.getOrDefault("message", "")));
        statistics.computeIfAbsent(me.jid, k -> new CopyOnWriteArrayList<>()).add(new String(report, StandardCharsets.UTF_8));
        json(ex, "{\"result\":1}");
    }

    // ---- the address-book account service and the contacts backup ----

    /** Backup accounts: the phone number and the password as the app sends it (hex of UTF-8). */
    static final Map<String, String> backupPasswords = new ConcurrentHashMap<>();
    /** Each account's backups, oldest first, as uploaded: DES of the gzipped vCards. */
    static final Map<String, List<byte[]>> backups = new ConcurrentHashMap<>();

    /**
     * para is Base64 of "Action=...&User=...", the register and reset queries signed with
     * "&Sign=" + md5("360_" + md5(query) + "_mobile"). Answers are XML, retcode 0 for success.
     */
    static void service(HttpExchange ex, String action, Map<String, String> q) throws IOException {
        String content = new String(java.util.Base64.getDecoder().decode(q.getOrDefault("para", "")), StandardCharsets.UTF_8);
        Map<String, String> p = new LinkedHashMap<>();
        parseInto(p, content);
        String user = p.getOrDefault("User", "");
        String known = backupPasswords.get(user);
        boolean signed = content.endsWith("&Sign=" + md5("360_" + md5(content.replaceFirst("&Sign=[^&]*$", "")) + "_mobile"));
        boolean loggedIn = known != null && known.equalsIgnoreCase(p.getOrDefault("Password", ""));
        if (!action.equals(p.get("Action"))) {
            xml(ex, 9, "bad request", "");
        } else if ((action.equals("Register") || action.equals("ResetPassword")) && !signed) {
            xml(ex, 8, "bad signature", "");
        } else if (action.equals("Register")) {
            if (known != null) {
                xml(ex, 1, "该号码已注册", "");
            } else {
                backupPasswords.put(user, p.get("Password"));
                xml(ex, 0, "注册成功", "");
            }
        } else if (action.equals("Login")) {
            xml(ex, loggedIn ? 0 : 1, loggedIn ? "登录成功" : "手机号或密码错误", "");
        } else if (action.equals("ChangePassword")) {
            if (known != null && known.equalsIgnoreCase(p.getOrDefault("OldPassword", ""))) {
                backupPasswords.put(user, p.get("NewPassword"));
                xml(ex, 0, "密码已修改", "");
            } else {
                xml(ex, 1, "原密码错误", "");
            }
        } else if (action.equals("ResetPassword")) {
            if (known == null) {
                xml(ex, 1, "该号码未注册", "");
            } else {
                String password = String.format("%06d", random.nextInt(1000000));
                backupPasswords.put(user, java.util.HexFormat.of().formatHex(password.getBytes(StandardCharsets.UTF_8)));
                outbox.add(new Sms(UPLINK_NUMBER, user, "您的新密码：" + password));
                xml(ex, 0, "新密码已通过短信发送", "");
            }
        } else if (!loggedIn) {
            xml(ex, 1, "手机号或密码错误", "");
        } else if (action.equals("Backup")) {
            byte[] data = body(ex);
            if (!md5(data).equalsIgnoreCase(p.getOrDefault("Md5", ""))) {
                xml(ex, 2, "数据校验失败", "");
                return;
            }
            List<byte[]> mine = backups.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
            mine.add(data);
            xml(ex, 0, "备份成功", "<rcdid>" + mine.size() + "</rcdid><timestamp>" + System.currentTimeMillis()
                    + "</timestamp><size>" + data.length + "</size>");
        } else if (action.equals("Restore")) {
            List<byte[]> mine = backups.getOrDefault(user, List.of());
            int id = Integer.parseInt(p.getOrDefault("RecordId", "-1"));
            byte[] data = id == -1 && !mine.isEmpty() ? mine.get(mine.size() - 1) : id > 0 && id <= mine.size() ? mine.get(id - 1) : null;
            java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
            byte[] desc = (data == null ? "没有备份" : "").getBytes(StandardCharsets.UTF_8);
            byte[] md5 = (data == null ? "" : md5(data)).getBytes(StandardCharsets.UTF_8);
            littleEndian(frame, data == null ? 3 : 0, 2);
            littleEndian(frame, desc.length, 2);
            frame.write(desc);
            littleEndian(frame, md5.length, 2);
            frame.write(md5);
            if (data != null) {
                littleEndian(frame, data.length, 4);
                frame.write(data);
            }
            reply(ex, 200, "application/octet-stream", frame.toByteArray());
        } else {
            reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    static void littleEndian(java.io.ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    /** The service's XML answer: retcode first, and no empty element, as the app's parser needs. */
    static void xml(HttpExchange ex, int retcode, String desc, String more) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><retcode>" + retcode + "</retcode>"
                + (desc.isEmpty() ? "" : "<desc>" + xmlEscape(desc) + "</desc>") + more + "</response>";
        reply(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ---- Weibo, a third party: a plain stand-in with the users the runs make ----

    static class WeiboUser {
        String uid, name, password, jid = "0";
        final List<String> friends = new CopyOnWriteArrayList<>();
    }

    static final Map<String, WeiboUser> weiboUsers = new ConcurrentHashMap<>();
    static final Map<String, WeiboUser> weiboTokens = new ConcurrentHashMap<>();
    static final List<String> weiboStatuses = new CopyOnWriteArrayList<>();
    static int nextWeiboUid = 9000;

    static void weibo(HttpExchange ex, String what, Map<String, String> q) throws IOException {
        if (what.equals("login")) {
            WeiboUser u = weiboUsers.get(q.getOrDefault("user", ""));
            if (u == null || !u.password.equals(q.get("password"))) {
                json(ex, "{\"code\":2}");
                return;
            }
            String token = newFileId();
            weiboTokens.put(token, u);
            json(ex, "{\"code\":0,\"token\":" + quote(token) + "}");
            return;
        }
        WeiboUser me = weiboTokens.get(q.getOrDefault("token", ""));
        if (me == null) {
            reply(ex, 403, "text/plain", new byte[0]);
        } else if (what.equals("friends")) {
            int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
            int count = Integer.parseInt(q.getOrDefault("count", "20"));
            StringBuilder rows = new StringBuilder();
            for (int i = offset; i < Math.min(me.friends.size(), offset + count); i++) {
                WeiboUser f = weiboUsers.get(me.friends.get(i));
                rows.append(rows.length() > 0 ? "," : "").append("{\"jid\":").append(quote(f.jid))
                        .append(",\"id\":").append(quote(f.uid)).append(",\"avatar\":\"\",\"name\":")
                        .append(quote(f.name)).append("}");
            }
            json(ex, "[" + rows + "]");
        } else if (what.equals("status")) {
            weiboStatuses.add(me.name + ": " + q.get("text"));
            json(ex, "{\"ok\":true}");
        } else {
            reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- updates ----

    /** Where the check says each version's package is: this, the version and ".apk". */
    static final String APK_URL = "http://download.example/k2w/app_android_";
    /** The version and tips the update check offers each account (by jid); "0" says it is up to date. */
    static final Map<String, String[]> updates = new ConcurrentHashMap<>();
    /** A version's package: stand-in bytes, a zip holding one entry that names the version. */
    static byte[] apk(String version) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new java.util.zip.ZipEntry("padding.bin"));
            zip.setLevel(0);
            zip.write(new byte[64 * 1024]);
        }
        return out.toByteArray();
    }

    // ---- files ----

    static final String FILE_SECRET = "standin-files";

    /** Keeps the uploaded file (and a thumbnail of a picture) and answers its download URL. */
    static void upload(HttpExchange ex, Map<String, String> q) throws Exception {
        String uid = q.getOrDefault("uid", "");
        if (!md5("format=json" + "uid=" + uid + "files.example").equals(q.get("sig"))) {
            reply(ex, 403, "text/plain", "bad sig".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] file = multipart(ex).get("file");
        if (file == null) {
            reply(ex, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = newFileId();
        String sig = md5(id + FILE_SECRET);
        saveFile(id, sig, file);
        String url = "http://files.example/dl?fileid=" + id + "&sig=" + sig;
        if (ex.getRequestHeaders().getFirst("X-Image") != null) {
            String thumb = newFileId();
            saveFile(thumb, sig, thumbnail(file));
            url += "&thumbid=" + thumb;
        }
        text(ex, url);
    }

    /** Serves a kept file to a URL with the sig of its upload (a thumbnail has its picture's). */
    static void download(HttpExchange ex, Map<String, String> q) throws IOException {
        Path file = data.resolve("files").resolve(q.getOrDefault("fileid", "").replaceAll("[^0-9a-f]", ""));
        Path sig = file.resolveSibling(file.getFileName() + ".sig");
        if (!Files.exists(sig) || !Files.readString(sig).equals(q.get("sig"))) {
            ex.getResponseHeaders().set("Errno", "1");
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Errno", "0");
        reply(ex, 200, "application/octet-stream", Files.readAllBytes(file));
    }

    static String newFileId() {
        byte[] r = new byte[8];
        random.nextBytes(r);
        return String.format("%016x", new java.math.BigInteger(1, r));
    }

    static void saveFile(String id, String sig, byte[] bytes) throws IOException {
        Files.createDirectories(data.resolve("files"));
        Files.write(data.resolve("files").resolve(id), bytes);
        Files.writeString(data.resolve("files").resolve(id + ".sig"), sig);
    }

    /** A picture scaled to at most 180 pixels a side; what can't be read stays as it is. */
    static byte[] thumbnail(byte[] picture) throws IOException {
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(picture));
        if (image == null) {
            return picture;
        }
        double scale = Math.min(1.0, 180.0 / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        thumb.getGraphics().drawImage(image.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(HttpExchange ex) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(body(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new java.math.BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts ----

    /** Creates or updates the account of a mobile (or of a given jid) and its XMPP account. */
    static synchronized Account saveAccount(String jid, String mobile, String pwd, String nickname) throws IOException {
        if (jid == null && mobile != null) {
            jid = jidByMobile.get(mobile);
        }
        if (jid == null) {
            jid = String.valueOf(nextJid++);
        }
        Account a = accounts.computeIfAbsent(jid, k -> new Account());
        a.jid = jid;
        if (mobile != null) {
            a.mobile = mobile;
            jidByMobile.put(mobile, jid);
        }
        a.pwd = pwd;
        if (nickname != null && !nickname.isEmpty()) {
            a.nickname = nickname;
        }
        a.activated = true;
        prosodyctl("register", jid, "chat.example", pwd);
        setVCard(a);
        return a;
    }

    /** The user's profile on the XMPP server, as registration gives it: nickname and mobile. */
    static void setVCard(Account a) throws IOException {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", 5222)) {
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            String open = "<?xml version='1.0'?><stream:stream to='chat.example' xmlns='jabber:client'"
                    + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
            xmpp(out, in, open, "</stream:features>");
            String plain = java.util.Base64.getEncoder().encodeToString(("\0" + a.jid + "\0" + a.pwd).getBytes(StandardCharsets.UTF_8));
            xmpp(out, in, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>", "<success");
            xmpp(out, in, open, "</stream:features>");
            xmpp(out, in, "<iq type='set' id='b'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
                    + "<resource>standin</resource></bind></iq>", "</iq>");
            xmpp(out, in, "<iq type='set' id='v'><vCard xmlns='vcard-temp'><NICKNAME>" + xmlEscape(a.nickname)
                    + "</NICKNAME>" + (a.mobile == null ? "" : "<TEL><CELL/><HOME/><NUMBER>" + xmlEscape(a.mobile)
                    + "</NUMBER></TEL>") + "</vCard></iq>", "id='v'");
            out.write("</stream:stream>".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sends a piece of the XML stream and reads until the answer holds the marker. */
    static void xmpp(OutputStream out, InputStream in, String send, String marker) throws IOException {
        out.write(send.getBytes(StandardCharsets.UTF_8));
        out.flush();
        StringBuilder got = new StringBuilder();
        byte[] buf = new byte[4096];
        while (got.indexOf(marker) < 0) {
            int n = in.read(buf);
            if (n < 0 || got.indexOf("<failure") >= 0) {
                throw new IOException("xmpp: no " + marker + " in " + got);
            }
            got.append(new String(buf, 0, n, StandardCharsets.UTF_8));
        }
    }

    static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void prosodyctl(String... args) throws IOException {
        List<String> cmd = new ArrayList<>(List.of("prosodyctl", "--config", prosodyConfig));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        try {
            if (p.waitFor() != 0) {
                throw new IOException("prosodyctl " + args[0] + " failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    // ---- the runs' hooks ----

    static void admin(HttpExchange ex, String what, Map<String, String> q) throws Exception {
        switch (what) {
            case "account": {
                Account a = saveAccount(q.get("jid"), q.get("mobile"), q.get("pwd"), q.get("nickname"));
                text(ex, a.jid);
                break;
            }
            case "weibo/user": {
                WeiboUser u = new WeiboUser();
                synchronized (StandIn.class) {
                    u.uid = String.valueOf(nextWeiboUid++);
                }
                u.name = q.get("name");
                u.password = q.get("password");
                u.jid = q.getOrDefault("jid", "0");
                for (String friend : q.getOrDefault("friends", "").split(",")) {
                    if (!friend.isEmpty()) {
                        u.friends.add(friend);
                    }
                }
                weiboUsers.put(u.name, u);
                text(ex, u.uid);
                break;
            }
            case "stats": {
                List<String> posted = statistics.getOrDefault(q.get("jid"), List.of());
                text(ex, posted.isEmpty() ? "" : posted.get(posted.size() - 1));
                break;
            }
            case "backup/account":
                backupPasswords.put(q.get("user"), java.util.HexFormat.of().formatHex(q.get("password").getBytes(StandardCharsets.UTF_8)));
                text(ex, "ok");
                break;
            case "weibo/statuses":
                text(ex, String.join("\n", weiboStatuses));
                break;
            case "update":
                updates.put(q.get("jid"), new String[] {q.getOrDefault("v", "0"), q.getOrDefault("tips", "")});
                text(ex, "ok");
                break;
            case "sms/mo":
                inbox.add(new Sms(q.get("from"), q.get("to"), q.get("text")));
                text(ex, "ok");
                break;
            case "sms/mt": {
                String last = "";
                for (Sms sms : outbox) {
                    if (sms.to.equals(q.get("to"))) {
                        last = sms.text;
                    }
                }
                text(ex, last);
                break;
            }
            default:
                reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- HTTP helpers ----

    /** The query and, for a form POST, the body; values URL-decoded but para, which stays raw. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parseInto(m, ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseInto(m, new String(body(ex), StandardCharsets.UTF_8));
        }
        return m;
    }

    static void parseInto(Map<String, String> m, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(k, k.equals("para") ? v : URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The request's body, read once by route. */
    static final ThreadLocal<byte[]> requestBody = new ThreadLocal<>();

    static byte[] body(HttpExchange ex) {
        return requestBody.get();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    static void json(HttpExchange ex, String s) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, String s) throws IOException {
        reply(ex, 200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
