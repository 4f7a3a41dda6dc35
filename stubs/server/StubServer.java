// Stub server standing in for the app's servers on this machine; run from the project root: java stubs/server/StubServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Every port serves every endpoint; state lives in memory, stub data beside this file. */
public class StubServer {

    static final int[] PORTS = {80, 85, 8848, 20102, 20109, 50102}; // 50102 last: the tests wait for it
    static final Path DIR = Paths.get("stubs", "server");
    /** Files served as a zip of a folder of stub data, by lower-case path. */
    static final Map<String, String> ZIPS = Map.of("littleboy2.zip", "pages", "littleboyinitcache.zip", "initcache",
            "littleboy.apk", "apk");
    static final String ALI_APPID = "YOUR_ALIPAY_APP_ID", WX_APPID = "YOUR_WX_APP_ID", WX_MCH_ID = "1900000109";

    static final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    static final List<Map<String, Object>> messages = new ArrayList<>();
    static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    static final AtomicInteger seq = new AtomicInteger();
    static KeyPair aliKey;
    static String wxKey;

    /** Bytes held for one MD5; small is set once the whole file has arrived. */
    static final class Upload {
        byte[] data = new byte[0], small;
        String name;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The Alipay RSA key pair and the WeChat Pay key are made afresh at each start and live
        // only in memory. Alipay checks an app-pay sign against the public key the merchant
        // registered with it, and WeChat Pay checks the MD5 sign against the merchant's API key.
        // So the signs built in aliSign and wxSign follow those services' published formats, but
        // the services themselves would reject them.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        aliKey = gen.generateKeyPair();
        wxKey = uuid();
        var pool = Executors.newCachedThreadPool();
        for (int port : PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress(port), 50);
            server.createContext("/", StubServer::handle);
            server.setExecutor(pool);
            server.start();
        }
        System.out.println("stub server listening on " + Arrays.toString(PORTS));
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String key = path.toLowerCase(Locale.ROOT);
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1");
            if (!"POST".equals(ex.getRequestMethod())) {
                get(ex, key, host);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (query.containsKey("md5")) {
                reply(ex, 200, upload(query, body, ex.getRequestHeaders().getFirst("Content-Type"), host));
                return;
            }
            Map<String, Object> in;
            try {
                in = body.length == 0 ? new HashMap<>() : cast(Json.parse(new String(body, UTF_8)));
            } catch (RuntimeException e) {
                reply(ex, 400, env(-1, "请求不是JSON对象", ""));
                return;
            }
            Map<String, Object> out = api(key, in, host);
            reply(ex, out == null ? 404 : 200, out == null ? env(-1, "接口不存在: " + path, "") : out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, env(-1, e.toString(), ""));
            } catch (IOException ignored) { // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> api(String key, Map<String, Object> in, String host) throws Exception {
        switch (key) {
            case "update/getapplastversion":
                return lastVersion(str(in, "Source"), host);
            case "littleboy/initdatapath":
                return ok("http://" + host + "/LittleBoyInitCache.zip");
            case "order/createorder": {
                String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + String.format("%04d", seq.incrementAndGet() % 10000);
                Map<String, Object> order = new LinkedHashMap<>(in);
                order.put("OrderNo", no);
                order.put("PayStatus", 0); // billing stand-in: an order is never paid
                orders.put(no, order);
                return ok(map("OrderNo", no, "PayStatus", 0));
            }
            case "pay/createalipaysign":
            case "pay/createwechatpaysignbyapp": {
                Map<String, Object> order = orders.get(str(in, "OrderNo"));
                if (order == null) {
                    return env(-1, "订单不存在", "");
                }
                return ok(key.contains("alipay") ? aliSign(order) : wxSign(order));
            }
            case "message/getnoticmsgitmes":
                return listMessages(in);
            case "message/readsinglemsg":
            case "message/delsinglemsg":
            case "message/readbatchmsg":
            case "message/delbatchmsg":
                return markMessages(str(in, key.contains("batch") ? "MsgIDs" : "MsgID"), key.contains("/del"));
            case "message/pushsinglenotic":
                return pushMessage(in);
            case "efficiencynotes/getremotefilesize": {
                String md5 = str(in, "FileMd5").toLowerCase(Locale.ROOT);
                Upload u = uploads.get(md5);
                Map<String, Object> out = ok("");
                out.put("FileSize", u == null ? 0 : u.data.length);
                if (u != null && u.small != null) {
                    fileUrls(out, md5, u, host);
                }
                return out;
            }
            default:
                return null;
        }
    }

    static Map<String, Object> lastVersion(String source, String host) throws IOException {
        Map<String, Object> best = null;
        for (Object row : (List<?>) Json.parse(Files.readString(DIR.resolve("releases.json")))) {
            Map<String, Object> r = cast(row);
            if (source.equals(r.get("Source")) && (best == null || compareVersions(str(r, "Version"), str(best, "Version")) > 0)) {
                best = r;
            }
        }
        if (best == null) {
            return env(-1, "没有该来源的版本: " + source, "");
        }
        Map<String, Object> out = new LinkedHashMap<>(best);
        String url = str(best, "FileUrl");
        out.put("FileUrl", url.startsWith("http") ? url : "http://" + host + "/" + url);
        return ok(out);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(i < x.length ? x[i] : "0", 0), number(i < y.length ? y[i] : "0", 0));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    static void get(HttpExchange ex, String key, String host) throws IOException {
        String[] part = key.split("/");
        Upload u = part.length > 2 && part[0].equals("files") ? uploads.get(part[1]) : null;
        if (key.equals("config/littleboy_ios_0.90.012.txt")) {
            int c = host.lastIndexOf(':');
            String name = c > host.lastIndexOf(']') ? host.substring(0, c) : host;
            Map<String, Object> release = map("InterfaceAddress", "http://" + name + ":20102",
                    "MrCarPlatformAddress", "http://" + name + ":50102");
            send(ex, 200, Json.write(map("Release", release)).getBytes(UTF_8), "text/plain; charset=utf-8");
        } else if (ZIPS.containsKey(key)) {
            serve(ex, zip(DIR.resolve(ZIPS.get(key))), "application/zip");
        } else if (u != null && u.small != null) {
            serve(ex, part.length > 3 ? u.small : u.data, "application/octet-stream");
        } else {
            send(ex, 404, new byte[0], "text/plain");
        }
    }

    /** Answers the whole of data, or the one byte range the Range header asks for (206). */
    static void serve(HttpExchange ex, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = Optional.ofNullable(ex.getRequestHeaders().getFirst("Range")).orElse("").trim();
        var m = java.util.regex.Pattern.compile("bytes=(\\d{0,9})-(\\d{0,9})").matcher(range);
        if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            send(ex, 200, data, type);
            return;
        }
        int len = data.length, from, to = len - 1;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, len - Integer.parseInt(m.group(2)));
        } else {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
        }
        boolean fits = from <= to;
        ex.getResponseHeaders().set("Content-Range", "bytes " + (fits ? from + "-" + to : "*") + "/" + len);
        send(ex, fits ? 206 : 416, fits ? Arrays.copyOfRange(data, from, to + 1) : new byte[0], type);
    }

    /** Zips a folder; entries sorted and stamped with file times, so repeated requests get the same bytes. */
    static byte[] zip(Path root) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                ZipEntry entry = new ZipEntry(root.relativize(p).toString().replace('\\', '/'));
                entry.setTime(Files.getLastModifiedTime(p).toMillis());
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static synchronized Map<String, Object> upload(Map<String, String> q, byte[] body, String type, String host) {
        String md5 = q.get("md5").toLowerCase(Locale.ROOT);
        long at = number(q.get("remoteSize"), 0), total = number(q.get("totalSize"), -1);
        byte[] part = filePart(body, type);
        if (part == null) {
            return env(-1, "缺少上传文件uploadFile", "");
        }
        Upload u = uploads.computeIfAbsent(md5, k -> new Upload());
        if (at < 0 || at > u.data.length) {
            return env(-1, "remoteSize超出已收到的字节数 " + u.data.length, "");
        }
        byte[] data = Arrays.copyOf(u.data, (int) at + part.length);
        System.arraycopy(part, 0, data, (int) at, part.length);
        u.data = data;
        u.name = q.getOrDefault("uploadFileName", md5);
        u.small = data.length == total ? thumbnail(data) : null;
        Map<String, Object> out = ok("");
        out.put("FileSize", data.length);
        if (u.small != null) {
            fileUrls(out, md5, u, host);
        }
        return out;
    }

    static void fileUrls(Map<String, Object> out, String md5, Upload u, String host) {
        String name = URLEncoder.encode(u.name, UTF_8).replace("+", "%20");
        out.put("Url", "http://" + host + "/files/" + md5 + "/" + name);
        out.put("SmallUrl", "http://" + host + "/files/" + md5 + "/small/" + name);
    }

    /** The uploadFile part of a multipart body; a body that is not multipart is the file itself. */
    static byte[] filePart(byte[] body, String type) {
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return body;
        }
        String delim = "\r\n--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String all = "\r\n" + new String(body, ISO_8859_1); // one char per byte
        for (int at = all.indexOf(delim), next; at >= 0; at = next) {
            next = all.indexOf(delim, at + delim.length());
            int head = all.indexOf("\r\n\r\n", at + delim.length());
            if (next < 0 || head < 0 || head > next) {
                return null;
            }
            if (all.substring(at, head).contains("name=\"uploadFile\"")) {
                return all.substring(head + 4, next).getBytes(ISO_8859_1);
            }
        }
        return null;
    }

    /** A JPEG at most 200 px on its longer side for an image; other files are their own small form. */
    static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) {
                return data;
            }
            double f = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * f)), h = Math.max(1, (int) (img.getHeight() * f));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            small.getGraphics().drawImage(img, 0, 0, w, h, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return data;
        }
    }

    static String aliSign(Map<String, Object> order) throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", ALI_APPID);
        p.put("biz_content", Json.write(map("out_trade_no", order.get("OrderNo"), "total_amount", order.getOrDefault("Amount", "0.00"),
                "subject", order.getOrDefault("Subject", "订单" + order.get("OrderNo")), "product_code", "QUICK_MSECURITY_PAY")));
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        p.put("version", "1.0");
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(aliKey.getPrivate());
        s.update(join(p, false).getBytes(UTF_8));
        p.put("sign", Base64.getEncoder().encodeToString(s.sign()));
        return join(p, true);
    }

    static Map<String, Object> wxSign(Map<String, Object> order) throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("appid", WX_APPID);
        p.put("noncestr", uuid());
        p.put("package", "Sign=WXPay");
        p.put("partnerid", WX_MCH_ID);
        // WeChat Pay issues a real prepay id through its order API. Here a random one is made
        // locally instead. computeIfAbsent stores it on the order, so repeated sign requests for
        // one order get the same id while the noncestr, timestamp and sign change.
        p.put("prepayid", (String) order.computeIfAbsent("PrepayId", k -> "wx" + uuid().substring(4)));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        p.put("sign", HexFormat.of().formatHex(md5.digest((join(p, false) + "&key=" + wxKey).getBytes(UTF_8))).toUpperCase(Locale.ROOT));
        return new LinkedHashMap<>(p);
    }

    static String join(Map<String, String> p, boolean encode) {
        StringJoiner j = new StringJoiner("&");
        p.forEach((k, v) -> j.add(k + "=" + (encode ? URLEncoder.encode(v, UTF_8) : v)));
        return j.toString();
    }

    static synchronized Map<String, Object> pushMessage(Map<String, Object> in) {
        if (str(in, "Title").isEmpty() && str(in, "Content").isEmpty()) {
            return env(-1, "消息标题和内容都为空", "");
        }
        Object extras = in.get("Extras");
        Map<String, Object> m = map("MsgID", String.valueOf(seq.incrementAndGet()), "MsgType", str(in, "MsgType"),
                "Title", str(in, "Title"), "Content", str(in, "Content"),
                "ExtrasJson", extras == null || extras instanceof String ? extras : Json.write(extras),
                "Read", 0, "CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        messages.add(m);
        return ok(m.get("MsgID"));
    }

    /** Newest first, MsgType "" = every type, MsgStatus 0/1 = unread/read (other values: all). */
    static synchronized Map<String, Object> listMessages(Map<String, Object> in) {
        String type = str(in, "MsgType"), status = str(in, "MsgStatus");
        int page = (int) Math.max(1, number(str(in, "PageNum"), 1)), size = (int) number(str(in, "PageSize"), 10);
        size = size > 0 ? size : 10;
        List<Map<String, Object>> hits = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Map<String, Object> m = messages.get(i);
            if ((type.isEmpty() || type.equals(m.get("MsgType")))
                    && (!status.matches("[01]") || status.equals(String.valueOf(m.get("Read"))))) {
                hits.add(m);
            }
        }
        int from = (int) Math.min((long) (page - 1) * size, hits.size());
        return ok(map("ArrayData", new ArrayList<>(hits.subList(from, Math.min(from + size, hits.size())))));
    }

    /** Marks read or deletes the messages whose MsgID is in the comma-joined ids. */
    static synchronized Map<String, Object> markMessages(String ids, boolean delete) {
        List<String> wanted = Arrays.asList(ids.trim().split("\\s*,\\s*"));
        List<Map<String, Object>> hits = new ArrayList<>();
        messages.stream().filter(m -> wanted.contains(m.get("MsgID"))).forEach(hits::add);
        hits.forEach(m -> m.put("Read", 1));
        if (delete) {
            messages.removeAll(hits);
        }
        return hits.isEmpty() ? env(-1, "消息不存在: " + ids, "") : ok(hits.size());
    }

    static Map<String, Object> env(int code, String desc, Object data) {
        return map("ResCode", code, "ResDesc", desc, "ResData", data);
    }

    static Map<String, Object> ok(Object data) {
        return env(0, "操作成功", data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    static long number(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                q.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }
        return q;
    }

    static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void reply(HttpExchange ex, int code, Map<String, Object> json) throws IOException {
        send(ex, code, Json.write(json).getBytes(UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays (ArrayList), strings, Long/Double, booleans, null. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            if (j.skip() != 0) {
                throw new IllegalArgumentException("text after JSON at " + j.i);
            }
            return v;
        }

        /** Skips white space and answers the next char, 0 at the end. */
        char skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i < s.length() ? s.charAt(i) : 0;
        }

        Object value() {
            char c = skip(), end = c == '{' ? '}' : ']';
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                for (i++; skip() != end; i += c == ',' ? 1 : 0) {
                    if (end == ']') {
                        l.add(value());
                    } else {
                        String k = string();
                        if (skip() != ':') {
                            throw new IllegalArgumentException("expected : at " + i);
                        }
                        i++;
                        m.put(k, value());
                    }
                    if ((c = skip()) != ',' && c != end) {
                        throw new IllegalArgumentException("expected , or " + end + " at " + i);
                    }
                }
                i++;
                return end == '}' ? m : l;
            }
            if (c == '"') {
                return string();
            }
            for (Object word : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(word), i)) {
                    i += String.valueOf(word).length();
                    return word;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        String string() {
            if (skip() != '"') {
                throw new IllegalArgumentException("expected \" at " + i);
            }
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(++i)) != '"'; ) {
                if (c == '\\') {
                    int k = "btnfr".indexOf(c = s.charAt(++i));
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if (k >= 0) {
                        c = "\b\t\n\f\r".charAt(k);
                    }
                }
                b.append(c);
            }
            i++;
            return b.toString();
        }

        static String write(Object v) {
            if (v instanceof Map || v instanceof List) {
                boolean obj = v instanceof Map;
                StringJoiner j = new StringJoiner(",", obj ? "{" : "[", obj ? "}" : "]");
                if (obj) {
                    ((Map<?, ?>) v).forEach((k, x) -> j.add(quote(String.valueOf(k)) + ":" + write(x)));
                } else {
                    ((List<?>) v).forEach(x -> j.add(write(x)));
                }
                return j.toString();
            }
            return v instanceof String ? quote((String) v) : String.valueOf(v);
        }

        static String quote(String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
    }
}
