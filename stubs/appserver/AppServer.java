/*
 * Stand-in for the app's own back end (BuildConfig.BASE_URL, https://app-server.example), which cannot
 * run here: a small working server on the JDK's HttpServer and Gson. State lives in memory, seeded
 * from /appserver/seed.json. It takes plain requests and absolute-URI (proxy) requests alike on
 * getPort(), and HTTPS through the proxy port getProxyPort(): a "CONNECT host:port" there is joined
 * to its HTTPS side, whose self-signed key for app-server.example lies in keyStore() (password
 * KEY_STORE_PASSWORD) for clients to trust.
 *
 * Besides the app's endpoints it takes the pay gateway's notice, POST /api/notify/pay with the form
 * field orderid, which marks the order paid and credits the user's rebate. SMS codes are printed as
 * "SMS to <mobile>: <code>" (the SMS gateway's stand-in) and kept for lastCode(mobile).
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A refused call; its message is what the user reads. */
    private static class Refusal extends Exception {
        Refusal(String msg) {
            super(msg);
        }
    }

    /** One parsed request: form fields, the uploaded file if any, and the base URL the client used. */
    private static class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileName;
        String base;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private interface Api {
        Object call(Req r) throws Refusal;
    }

    private static class User {
        String id, mobile, password, token, cardNum, nickname;
        String words = "", pic = "/img/avatar.png";
        String zhifubaoName = "", zhifubao = "", isZhifubao = "1", isWeixin = "1", wxCode = "";
        BigDecimal fanli = BigDecimal.ZERO.setScale(2);
    }

    private static class Card {
        int id;
        String uid, card, type, name, phone, createTime;
    }

    private static class Order {
        String id, orderNum, uid, supplierId, way, createTime;
        BigDecimal total, fanli;
        int status;
    }

    private static class Rebate {
        int id;
        String uid, orderNum, createTime;
        BigDecimal total, fanli;
    }

    public static final String KEY_STORE_PASSWORD = "appserver";
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket proxy;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Api> apis = new HashMap<>();

    private final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Card> cards = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Rebate> rebates = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUser = 1001, nextCard = 1, nextOrder = 1, nextRebate = 1, nextFile = 1;

    private AppServer(int port) throws IOException {
        InputStream in = AppServer.class.getResourceAsStream("/appserver/seed.json");
        if (in == null) {
            throw new IOException("/appserver/seed.json is not on the classpath");
        }
        try {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        String i = "/api/index/";
        apis.put(i + "sendMsg", this::sendMsg);
        apis.put(i + "register", this::register);
        apis.put(i + "login", this::login);
        apis.put(i + "forget", this::forget);
        apis.put(i + "userdetail", this::userdetail);
        apis.put(i + "userupdate", this::userupdate);
        apis.put(i + "zhuxiao", this::zhuxiao);
        apis.put(i + "bangding", this::bangding);
        apis.put(i + "jiebang", this::jiebang);
        apis.put(i + "banner", r -> withFullPics("banners", r));
        apis.put(i + "gonggao", r -> withFullPics("notices", r));
        apis.put(i + "getys", this::getys);
        apis.put(i + "diqu", r -> seed.get("areas"));
        apis.put(i + "supplier", this::supplier);
        apis.put(i + "supplierdetail", r -> shopJson(supplier(r.get("supplier_id")), r.base));
        apis.put(i + "upload", this::upload);
        apis.put(i + "card", this::card);
        apis.put(i + "addcard", this::addcard);
        apis.put(i + "jiebangcard", this::jiebangcard);
        apis.put(i + "orderinsert", this::orderinsert);
        apis.put(i + "getPayStatus", this::getPayStatus);
        apis.put(i + "orderlist", this::orderlist);
        apis.put(i + "orderdetail", r -> orderJson(order(r.get("id")), r.base));
        apis.put(i + "orderlists", this::orderlists);
        apis.put(i + "tixian", this::tixian);
        apis.put("/api/llianpay/openacct_apply", r -> gateway(r.base + "/gateway/openacct?uid=" + user(r.get("uid")).id));
        apis.put("/api/llianpay/pap_agree_apply", r -> gateway(r.base + "/gateway/papagree?uid=" + user(r.get("uid")).id));
        apis.put("/api/notify/pay", this::notifyPay);

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream key = new FileInputStream(keyStore())) {
                store.load(key, KEY_STORE_PASSWORD.toCharArray());
            }
            keys.init(store, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (Exception e) {
            throw new IOException(e);
        }
        tls.createContext("/", this::handle);
        tls.setExecutor(executor);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** The key store of the HTTPS side, made once with the JDK's keytool in the temp folder. */
    public static synchronized File keyStore() throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), "appserver-tls.p12");
        if (!file.exists()) {
            File made = new File(file.getPath() + System.nanoTime());
            try {
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "app-server", "-keyalg", "RSA", "-validity", "3650",
                        "-dname", "CN=app-server.example", "-ext", "SAN=dns:app-server.example",
                        "-storetype", "PKCS12", "-keystore", made.getPath(), "-storepass", KEY_STORE_PASSWORD)
                        .inheritIO().start();
                if (keytool.waitFor() != 0 || !made.renameTo(file) && !file.exists()) {
                    throw new IOException("keytool could not make " + file);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return file;
    }

    /** Joins each "CONNECT host:port" on the proxy port to the HTTPS side. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                final Socket client = proxy.accept();
                executor.execute(() -> {
                    try {
                        InputStream in = client.getInputStream();
                        // Skips the request head, up to its blank line.
                        int matched = 0;
                        for (int b; matched < 4 && (b = in.read()) >= 0; ) {
                            matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
                        }
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        Socket side = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
                        executor.execute(() -> pipe(side, client));
                        pipe(client, side);
                    } catch (IOException e) {
                        close(client);
                    }
                });
            } catch (IOException e) {
                // the proxy port was closed
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side went away
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Closeable socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free one). */
    public static AppServer start(int port) throws IOException {
        AppServer s = new AppServer(port);
        s.server.start();
        s.tls.start();
        s.executor.execute(s::acceptTunnels);
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getProxyPort() {
        return proxy.getLocalPort();
    }

    public HttpsServer getHttpsServer() {
        return tls;
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        close(proxy);
        executor.shutdownNow();
    }

    /** The last SMS code sent to the number and not used yet, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The id of the user's last order, or null: what a pay gateway knows of the order it takes money for. */
    public synchronized String lastOrderId(String uid) {
        String id = null;
        for (Order o : orders.values()) {
            if (o.uid.equals(uid)) {
                id = o.id;
            }
        }
        return id;
    }

    public static void main(String[] args) throws Exception {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server on 127.0.0.1:" + s.getPort() + ", HTTPS proxy on 127.0.0.1:" + s.getProxyPort());
        new CountDownLatch(1).await();
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Req r = new Req();
            String host = uri.getHost() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
            r.base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host != null ? host : "127.0.0.1:" + getPort());
            parseForm(uri.getRawQuery(), r.p);
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                serveGet(ex, path, r);
                return;
            }
            Api api = apis.get(path);
            if (api == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            JsonObject reply = new JsonObject();
            try {
                Object data;
                synchronized (this) {
                    data = api.call(r);
                }
                reply.addProperty("code", 1);
                reply.addProperty("msg", "操作成功");
                reply.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            } catch (Refusal e) {
                reply.addProperty("code", 0);
                reply.addProperty("msg", e.getMessage());
                reply.add("data", JsonNull.INSTANCE);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Seeded images, uploaded files and the pages of the pay and bank gateways. */
    private void serveGet(HttpExchange ex, String path, Req r) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = null;
        String html = null;
        if (path.startsWith("/img/") && name.matches("[\\w.-]+")) {
            InputStream in = AppServer.class.getResourceAsStream("/appserver/img/" + name);
            if (in != null) {
                data = readAll(in);
            }
        } else if (path.startsWith("/uploads/")) {
            synchronized (this) {
                data = files.get(name);
            }
        } else if (path.equals("/pay/h5")) {
            synchronized (this) {
                Order o = orders.get(r.get("orderid"));
                if (o != null) {
                    String link = "alipays://platformapi/startapp?appId=20000125&orderSuffix="
                            + enc(alipayOrder(o, r.base));
                    html = "<h3>支付宝支付</h3><p>订单 " + o.orderNum + "，应付 ¥" + o.total.toPlainString()
                            + "</p><p><a id=\"pay\" href=\"" + esc(link) + "\">打开支付宝付款</a></p>";
                }
            }
        } else if (path.startsWith("/gateway/")) {
            html = gatewayPage(name, r);
        }
        if (html != null) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>app-server</title></head><body>"
                    + html + "</body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (data != null) {
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
                    : ext.equals("webp") ? "image/webp"
                    : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
            send(ex, 200, type, data);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String gatewayPage(String kind, Req r) {
        if (kind.equals("bindcard")) {
            Card c = cards.get(toInt(r.get("id")));
            return c == null ? null : "<h3>银行卡绑定</h3><p>" + esc(c.type) + "（**** " + esc(lastDigits(c.card))
                    + "），持卡人 " + esc(c.name) + "，预留手机 " + esc(c.phone) + "</p><p>绑定申请已受理。</p>";
        }
        User u = users.get(r.get("uid"));
        if (u == null) {
            return null;
        }
        if (kind.equals("openacct")) {
            return "<h3>开户申请</h3><p>账户 " + esc(u.mobile) + " 的开户申请已受理。</p>";
        }
        if (kind.equals("papagree")) {
            return "<h3>提现签约</h3><p>账户 " + esc(u.mobile) + " 的协议签约申请已受理。</p>";
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go to the fields (a JSON string part, as Retrofit's Gson converter sends it, is unquoted). */
    private static void parseMultipart(byte[] body, String type, Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            return;
        }
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // A leading CRLF lets the first delimiter match like the others.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(all, delim, start);
            int headEnd = indexOf(all, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
            Matcher name = PART_NAME.matcher(head);
            Matcher file = PART_FILE.matcher(head);
            if (file.find()) {
                r.file = content;
                r.fileName = file.group(1);
            } else if (name.find()) {
                String text = new String(content, StandardCharsets.UTF_8);
                if (head.toLowerCase().contains("application/json")) {
                    JsonElement e = new JsonParser().parse(text);
                    text = e.isJsonPrimitive() ? e.getAsString() : text;
                }
                r.p.put(name.group(1), text);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- accounts

    private Object sendMsg(Req r) throws Refusal {
        String mobile = r.get("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal("请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return new JsonObject();
    }

    private void useCode(String mobile, String code) throws Refusal {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            throw new Refusal("验证码错误");
        }
        codes.remove(mobile);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private User user(String id) throws Refusal {
        User u = users.get(id);
        if (u == null) {
            throw new Refusal("用户不存在，请重新登录");
        }
        return u;
    }

    private Object register(Req r) throws Refusal {
        String mobile = r.get("mobile");
        if (byMobile(mobile) != null) {
            throw new Refusal("该手机号已注册");
        }
        useCode(mobile, r.get("code"));
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.mobile = mobile;
        u.password = sha256(r.get("password"));
        u.token = hex(16);
        u.cardNum = r.get("card_num");
        u.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        users.put(u.id, u);
        return new JsonObject();
    }

    private Object login(Req r) throws Refusal {
        User u = byMobile(r.get("mobile"));
        if (u == null) {
            throw new Refusal("该手机号未注册");
        }
        if (!u.password.equals(sha256(r.get("password")))) {
            throw new Refusal("密码错误");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("token", u.token);
        o.addProperty("mobile", u.mobile);
        return o;
    }

    private Object forget(Req r) throws Refusal {
        User u = byMobile(r.get("mobile"));
        if (u == null) {
            throw new Refusal("该手机号未注册");
        }
        useCode(u.mobile, r.get("code"));
        u.password = sha256(r.get("password"));
        return new JsonObject();
    }

    private Object userdetail(Req r) throws Refusal {
        User u = user(r.get("membe_id"));
        JsonObject o = new JsonObject();
        o.addProperty("membe_id", u.id);
        o.addProperty("user_nickname", u.nickname);
        o.addProperty("words", u.words);
        o.addProperty("pic", abs(u.pic, r.base));
        o.addProperty("fanli", u.fanli.toPlainString());
        o.addProperty("is_zhifubao", u.isZhifubao);
        o.addProperty("zhifubao", u.zhifubao);
        o.addProperty("is_weixin", u.isWeixin);
        return o;
    }

    private Object userupdate(Req r) throws Refusal {
        User u = user(r.get("membe_id"));
        if (!r.get("pic").isEmpty()) {
            u.pic = r.get("pic");
        }
        if (!r.get("user_nickname").isEmpty()) {
            u.nickname = r.get("user_nickname");
        }
        if (!r.get("words").isEmpty()) {
            u.words = r.get("words");
        }
        if (!r.get("zhifubao").isEmpty()) {
            u.zhifubaoName = r.get("zhifubao_name");
            u.zhifubao = r.get("zhifubao");
            u.isZhifubao = "2";
        }
        return new JsonObject();
    }

    private Object zhuxiao(Req r) throws Refusal {
        User u = user(r.get("uid"));
        users.remove(u.id);
        for (Iterator<Card> it = cards.values().iterator(); it.hasNext(); ) {
            if (it.next().uid.equals(u.id)) {
                it.remove();
            }
        }
        return new JsonObject();
    }

    private Object bangding(Req r) throws Refusal {
        User u = user(r.get("membe_id"));
        if (r.get("code").isEmpty()) {
            throw new Refusal("微信授权失败");
        }
        u.wxCode = r.get("code");
        u.isWeixin = "2";
        return new JsonObject();
    }

    private Object jiebang(Req r) throws Refusal {
        User u = user(r.get("membe_id"));
        if (r.get("type").equals("1")) {
            u.wxCode = "";
            u.isWeixin = "1";
        } else if (r.get("type").equals("2")) {
            u.zhifubaoName = "";
            u.zhifubao = "";
            u.isZhifubao = "1";
        } else {
            throw new Refusal("解绑类型错误");
        }
        return new JsonObject();
    }

    private Object upload(Req r) throws Refusal {
        User owner = null;
        for (User u : users.values()) {
            if (u.token.equals(r.get("token"))) {
                owner = u;
            }
        }
        if (owner == null) {
            throw new Refusal("请先登录");
        }
        if (r.file == null) {
            throw new Refusal("请选择图片");
        }
        String ext = r.fileName.substring(r.fileName.lastIndexOf('.') + 1).toLowerCase();
        String name = "f" + (nextFile++) + (ext.matches("[a-z0-9]{1,5}") ? "." + ext : "");
        files.put(name, r.file);
        JsonObject o = new JsonObject();
        o.addProperty("file_url", r.base + "/uploads/" + name);
        return o;
    }

    // ---- seeded content

    /** The seeded list under the key, each entry's pic made a full URL. */
    private JsonArray withFullPics(String key, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("pic", abs(o.get("pic").getAsString(), r.base));
            out.add(o);
        }
        return out;
    }

    private Object getys(Req r) {
        JsonObject p = seed.getAsJsonObject("privacy");
        JsonObject o = new JsonObject();
        o.addProperty("editor_id", p.get("editor_id").getAsInt());
        o.addProperty("title", p.get("title").getAsString());
        o.addProperty("wangeditor", p.get("html").getAsString());
        o.addProperty("tinymce", p.get("html").getAsString());
        o.add("markdown", JsonNull.INSTANCE);
        return o;
    }

    /** Adds the area with that id and all areas under it. */
    private static void collectAreas(JsonArray level, String id, boolean inside, Set<String> into) {
        for (JsonElement e : level) {
            JsonObject a = e.getAsJsonObject();
            boolean here = inside || a.get("class_id").getAsString().equals(id);
            if (here) {
                into.add(a.get("class_id").getAsString());
            }
            if (a.has("data")) {
                collectAreas(a.getAsJsonArray("data"), id, here, into);
            }
        }
    }

    private Object supplier(Req r) {
        Set<String> areas = null;
        if (!r.get("class_id").isEmpty()) {
            areas = new HashSet<>();
            collectAreas(seed.getAsJsonArray("areas"), r.get("class_id"), false, areas);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("suppliers")) {
            JsonObject s = e.getAsJsonObject();
            if ((areas == null || areas.contains(s.get("area_id").getAsString()))
                    && s.get("supplier_name").getAsString().contains(r.get("name"))) {
                out.add(shopJson(s, r.base));
            }
        }
        return out;
    }

    private JsonObject supplier(String id) throws Refusal {
        for (JsonElement e : seed.getAsJsonArray("suppliers")) {
            if (e.getAsJsonObject().get("supplier_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal("商家不存在");
    }

    private static JsonObject shopJson(JsonObject s, String base) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"supplier_id", "supplier_name", "address", "phone", "huodong"}) {
            o.addProperty(k, s.get(k).getAsString());
        }
        o.addProperty("logo", abs(s.get("logo").getAsString(), base));
        o.addProperty("background", abs(s.get("background").getAsString(), base));
        BigDecimal percent = rate(s).movePointRight(2).stripTrailingZeros();
        o.addProperty("money", "返利" + percent.toPlainString() + "%");
        return o;
    }

    private static BigDecimal rate(JsonObject supplier) {
        return new BigDecimal(supplier.get("rate").getAsString());
    }

    // ---- bank cards and withdrawal

    private Object card(Req r) throws Refusal {
        User u = user(r.get("uid"));
        JsonArray out = new JsonArray();
        for (Card c : cards.values()) {
            if (c.uid.equals(u.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("uid", Integer.parseInt(c.uid));
                o.addProperty("card", c.card);
                o.addProperty("type", c.type);
                o.addProperty("name", c.name);
                o.addProperty("phone", c.phone);
                o.addProperty("create_time", c.createTime);
                o.addProperty("last_card", lastDigits(c.card));
                out.add(o);
            }
        }
        return out;
    }

    private Object addcard(Req r) throws Refusal {
        User u = user(r.get("uid"));
        Card c = new Card();
        c.id = nextCard++;
        c.uid = u.id;
        c.name = r.get("name");
        c.card = r.get("card").replace(" ", "");
        c.type = r.get("type");
        c.phone = r.get("mobile");
        c.createTime = now("yyyy-MM-dd HH:mm:ss");
        cards.put(c.id, c);
        return gateway(r.base + "/gateway/bindcard?id=" + c.id);
    }

    /** The card with that id if it is the user's. */
    private Card card(User u, String id) throws Refusal {
        Card c = cards.get(toInt(id));
        if (c == null || !c.uid.equals(u.id)) {
            throw new Refusal("银行卡不存在");
        }
        return c;
    }

    private Object jiebangcard(Req r) throws Refusal {
        cards.remove(card(user(r.get("uid")), r.get("id")).id);
        return new JsonObject();
    }

    private Object tixian(Req r) throws Refusal {
        User u = user(r.get("uid"));
        BigDecimal money = money(r.get("money"));
        card(u, r.get("bank_id"));
        if (money.compareTo(u.fanli) > 0) {
            throw new Refusal("可提现金额不足");
        }
        u.fanli = u.fanli.subtract(money);
        return new JsonObject();
    }

    private static JsonObject gateway(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("gateway_url", url);
        return o;
    }

    // ---- orders, payment and rebates

    private Object orderinsert(Req r) throws Refusal {
        User u = user(r.get("uid"));
        JsonObject s = supplier(r.get("supplier_id"));
        Order o = new Order();
        o.total = money(r.get("total_money"));
        o.way = r.get("way");
        if (!o.way.matches("[1-4]")) {
            throw new Refusal("请选择支付方式");
        }
        o.id = String.valueOf(nextOrder++);
        o.orderNum = now("yyyyMMddHHmmss") + String.format("%04d", Integer.parseInt(o.id) % 10000);
        o.uid = u.id;
        o.supplierId = s.get("supplier_id").getAsString();
        o.fanli = o.total.multiply(rate(s)).setScale(2, RoundingMode.HALF_UP);
        o.createTime = now("yyyy-MM-dd HH:mm:ss");
        orders.put(o.id, o);

        Map<String, String> p = new TreeMap<>();
        JsonObject pay = seed.getAsJsonObject("pay");
        String paystr;
        if (o.way.equals("1")) {
            p.put("appid", pay.get("wx_appid").getAsString());
            p.put("partnerid", pay.get("wx_partnerid").getAsString());
            // The prepay id is made locally from the order number and random hex; in WeChat Pay
            // the prepayid is issued by WeChat's unified order API.
            p.put("prepayid", "wx" + o.orderNum + hex(6));
            p.put("package", "Sign=WXPay");
            p.put("noncestr", hex(16));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("sign", sign(p));
            paystr = GSON.toJson(p);
        } else if (o.way.equals("2")) {
            paystr = alipayOrder(o, r.base);
        } else if (o.way.equals("3")) {
            paystr = r.base + "/pay/h5?orderid=" + o.id;
        } else {
            p.put("appid", pay.get("wx_appid").getAsString());
            p.put("gh_appid", pay.get("gh_appid").getAsString());
            p.put("token", hex(16));
            paystr = GSON.toJson(p);
        }
        JsonObject out = new JsonObject();
        out.addProperty("orderid", o.id);
        out.addProperty("paytype", Integer.parseInt(o.way));
        out.addProperty("paystr", paystr);
        return out;
    }

    /** An Alipay app-pay order string for the order, signed with the merchant key. */
    private String alipayOrder(Order o, String base) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", o.orderNum);
        biz.addProperty("total_amount", o.total.toPlainString());
        biz.addProperty("subject", supplierName(o.supplierId));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", seed.getAsJsonObject("pay").get("alipay_appid").getAsString());
        p.put("biz_content", GSON.toJson(biz));
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("notify_url", base + "/api/notify/pay");
        // Here the order string is signed with MD5 over the sorted fields plus a shared key;
        // Alipay's open platform signs alipay.trade.app.pay with the merchant's RSA or RSA2
        // private key.
        p.put("sign_type", "MD5");
        p.put("timestamp", o.createTime);
        p.put("version", "1.0");
        p.put("sign", sign(p));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(enc(e.getValue()));
        }
        return sb.toString();
    }

    private String supplierName(String id) {
        try {
            return supplier(id).get("supplier_name").getAsString();
        } catch (Refusal e) {
            return "";
        }
    }

    private Order order(String id) throws Refusal {
        Order o = orders.get(id);
        if (o == null) {
            throw new Refusal("订单不存在");
        }
        return o;
    }

    private Object getPayStatus(Req r) throws Refusal {
        JsonObject o = new JsonObject();
        o.addProperty("order_status", order(r.get("id")).status == 1 ? "1" : "0");
        return o;
    }

    /** The pay gateway's notice that an order was paid: marks it paid and credits the rebate once. */
    private Object notifyPay(Req r) throws Refusal {
        // This notice takes only the order id as the field orderid, with no signature or trade
        // status checked; Alipay's asynchronous notice posts out_trade_no, trade_status and a sign
        // that the receiver verifies.
        Order o = order(r.get("orderid"));
        User u = users.get(o.uid);
        if (o.status == 0) {
            o.status = 1;
            if (u != null) {
                u.fanli = u.fanli.add(o.fanli);
                Rebate b = new Rebate();
                b.id = nextRebate++;
                b.uid = u.id;
                b.orderNum = o.orderNum;
                b.total = o.total;
                b.fanli = o.fanli;
                b.createTime = now("yyyy-MM-dd HH:mm:ss");
                rebates.add(b);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("orderid", o.id);
        out.addProperty("order_status", "1");
        return out;
    }

    /** The user's paid orders, newest first. */
    private Object orderlist(Req r) throws Refusal {
        User u = user(r.get("uid"));
        JsonArray out = new JsonArray();
        for (Order o : orders.values()) {
            if (o.uid.equals(u.id) && o.status == 1) {
                out.add(orderJson(o, r.base));
            }
        }
        return reversed(out);
    }

    private JsonObject orderJson(Order o, String base) throws Refusal {
        JsonObject s = supplier(o.supplierId);
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("order_num", o.orderNum);
        j.addProperty("uid", o.uid);
        j.addProperty("supplier_id", o.supplierId);
        j.addProperty("name", s.get("supplier_name").getAsString());
        j.addProperty("address", s.get("address").getAsString());
        j.addProperty("phone", s.get("phone").getAsString());
        j.addProperty("logo", abs(s.get("logo").getAsString(), base));
        j.addProperty("total_money", o.total.toPlainString());
        j.addProperty("fanli", o.fanli.toPlainString());
        j.addProperty("way", o.way);
        j.addProperty("status", o.status);
        j.addProperty("create_time", o.createTime);
        return j;
    }

    /** The user's rebate records, newest first. */
    private Object orderlists(Req r) throws Refusal {
        User u = user(r.get("uid"));
        JsonArray out = new JsonArray();
        for (Rebate b : rebates) {
            if (b.uid.equals(u.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", b.id);
                o.addProperty("order_num", b.orderNum);
                o.addProperty("total_money", b.total.toPlainString());
                o.addProperty("fanli", b.fanli.toPlainString());
                o.addProperty("create_time", b.createTime);
                out.add(o);
            }
        }
        return reversed(out);
    }

    // ---- small helpers

    private static JsonArray reversed(JsonArray a) {
        JsonArray out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) {
            out.add(a.get(i));
        }
        return out;
    }

    private static BigDecimal money(String s) throws Refusal {
        try {
            BigDecimal m = new BigDecimal(s);
            if (m.signum() > 0 && m.scale() <= 2) {
                return m.setScale(2);
            }
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new Refusal("请输入正确的金额");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String lastDigits(String card) {
        return card.substring(Math.max(0, card.length() - 4));
    }

    /** A server path made into a full URL on the base the client used; empty and full URLs stay. */
    private static String abs(String path, String base) {
        return path.startsWith("/") ? base + path : path;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String digest(String algorithm, String s) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        return digest("SHA-256", s);
    }

    /** MD5 over the sorted fields and the merchant key, as the pay gateways sign. */
    private String sign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(seed.getAsJsonObject("pay").get("sign_key").getAsString());
        return digest("MD5", sb.toString()).toUpperCase();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
