// Stands in for the app's backend server, which can't be had. Not part of the app: tests and the
// start command run it on 127.0.0.1 and let the app reach it as an HTTP proxy.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server: POST /content/interface/ answers the encrypted acts; GET or POST /dl/... hands
 * out zips built from stubs/content/content.json; /img/NAME serves a picture of the content folder;
 * /ad is the advert's page. Any host in the request line is ignored.
 */
public class Backend {
    private static final String KEY = "CHANGEME"; // DES key of every req and test.xml
    private static final long ZIP_TIME = 1356998400000L; // fixed entry time: same bytes, same size

    private final HttpServer server;
    private final ExecutorService pool;
    private final File dir;
    private final JSONObject content; // projects > subjects > questions, exams, categories > items

    private final Map<String, String> passwords = new HashMap<>(); // email -> pwd
    private final Map<String, String> tokens = new HashMap<>(); // md5 -> email
    private final Set<String> vips = new HashSet<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, List<Integer>> scores = new HashMap<>(); // "pid/sid/id" -> points
    private final Map<String, List<JSONObject>> requests = new HashMap<>();
    private final Map<String, List<JSONObject>> reports = new HashMap<>();

    public Backend(int port) {
        this(port, new File("stubs/content"));
    }

    public Backend(int port, File contentDir) {
        dir = contentDir;
        try {
            content = new JSONObject(new String(file("content.json"), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad content.json in " + dir, e);
        }
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public int port() { return server.getAddress().getPort(); }

    /** Makes a registered user a paying (VIP) member. */
    public synchronized void makeVip(String email) {
        if (!passwords.containsKey(email)) throw new IllegalArgumentException("no such user: " + email);
        vips.add(email);
    }

    /** Registers a user as act=register does; throws with the server's note when refused. */
    public synchronized void register(String email, String pwd) {
        try {
            JSONObject r = register(new JSONObject().put("email", email).put("pwd", pwd));
            if (!"1".equals(r.getString("res"))) throw new IllegalArgumentException(r.getString("note"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Raises the version of a content item by one and returns the new version. type 0: a project
     * or subject (the pslist version rises too); 1-3: an exam; 4/5: a handout or video category or item.
     */
    public synchronized int bumpVersion(int type, int id) {
        try {
            JSONObject[] hit = find(id);
            if (hit == null || typeOf(hit) != type) throw new IllegalArgumentException("no item " + type + "/" + id);
            JSONObject node = hit[hit.length - 1];
            node.put("ver", node.getInt("ver") + 1);
            if (type == 0) content.put("ver", content.getInt("ver") + 1);
            return node.getInt("ver");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next request of this act is answered res "0" with a note. */
    public synchronized void failNext(String act) { failing.add(act); }

    /** Every decrypted request of this act, in order. */
    public synchronized List<JSONObject> requests(String act) { return copy(requests.get(act)); }

    /** The report[] elements recorded by act "count" or "execount", each with the request's md5 added. */
    public synchronized List<JSONObject> reports(String act) { return copy(reports.get(act)); }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/content"));
        b.start();
        System.out.println("stub backend on http://127.0.0.1:" + b.port() + "/");
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/content/interface")) {
                String req = form(new String(body, StandardCharsets.UTF_8)).get("req");
                JSONObject rq;
                try {
                    rq = new JSONObject(decrypt(req));
                } catch (Exception e) {
                    System.err.println("stub backend: cannot read req (" + e + ")");
                    send(ex, 400, "text/plain", utf8("cannot read req"));
                    return;
                }
                send(ex, 200, "application/json; charset=utf-8", utf8(act(rq).toString()));
            } else if (path.startsWith("/dl/") && path.endsWith(".zip")) {
                byte[] zip = download(path.substring(4, path.length() - 4));
                if (zip == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/zip", zip);
            } else if (path.startsWith("/img/") && path.substring(5).matches("[A-Za-z0-9_-]+\\.(png|jpg)")
                    && new File(dir, path.substring(5)).isFile()) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file(path.substring(5)));
            } else if (path.equals("/ad")) {
                send(ex, 200, "text/html; charset=utf-8", utf8("<html><body><h1>广告</h1></body></html>"));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private String base() { return "http://127.0.0.1:" + port(); }

    // ---- acts

    private synchronized JSONObject act(JSONObject rq) throws Exception {
        String act = rq.optString("act");
        keep(requests, act, rq);
        if (failing.remove(act)) return fail("服务器繁忙，请稍后再试");
        switch (act) {
            case "register": return register(rq);
            case "net_login": {
                String email = rq.optString("email"), pwd = rq.optString("pwd");
                if (!passwords.containsKey(email) || !passwords.get(email).equals(pwd)) return fail("帐号或密码错误");
                return ok().put("md5", login(email)).put("vip", vips.contains(email) ? 1 : 0);
            }
            case "find_pwd":
                return passwords.containsKey(rq.optString("email")) ? ok() : fail("该邮箱尚未注册");
            case "share":
                if (!tokens.containsKey(rq.optString("md5"))) return fail("请先登录");
                return validEmail(rq.optString("email")) ? ok() : fail("邮箱格式不正确");
            case "chpwd": {
                String email = tokens.get(rq.optString("md5")), npwd = rq.optString("npwd");
                if (email == null) return fail("请先登录");
                if (!passwords.get(email).equals(rq.optString("opwd"))) return fail("原密码错误");
                if (npwd.isEmpty()) return fail("新密码不能为空");
                tokens.remove(rq.optString("md5"));
                passwords.put(email, npwd);
                return ok().put("md5", login(email));
            }
            case "pslist": {
                int have;
                try { have = Integer.parseInt(rq.optString("ver").trim()); } catch (NumberFormatException e) { have = 0; }
                return ok().put("lnk", have >= content.getInt("ver") ? "" : base() + "/dl/pslist.zip");
            }
            case "get_ad": return ok().put("pic", base() + "/img/ad.png").put("lnk", base() + "/ad");
            case "examlist": return examList(rq);
            case "materiallist": {
                JSONObject s = subject(rq.optString("pid"), rq.optString("sid"));
                if (s == null) return fail("科目不存在");
                JSONArray out = new JSONArray();
                for (JSONObject c : list(s, "categories"))
                    if (c.optString("type").equals(rq.optString("type")))
                        out.put(new JSONObject().put("id", c.optString("id")).put("name", c.getString("name"))
                                .put("ver", c.optString("ver")).put("prv", base() + "/img/" + c.getString("prv")));
                return ok().put("exam", out);
            }
            case "count": {
                JSONArray rep = rq.optJSONArray("report"), out = new JSONArray();
                if (rep == null) return fail("没有成绩");
                for (int i = 0; i < rep.length(); i++) {
                    JSONObject e = rep.getJSONObject(i);
                    keep(reports, act, e.put("md5", rq.optString("md5")));
                    int points = (int) Math.round(e.optDouble("points", 0));
                    String exam = e.optString("pid") + "/" + e.optString("sid") + "/" + e.optString("id");
                    List<Integer> all = scores.computeIfAbsent(exam, k -> new ArrayList<>());
                    all.add(points);
                    int posi = 1;
                    for (int p : all) if (p > points) posi++;
                    out.put(new JSONObject().put("posi", String.valueOf(posi)).put("all", String.valueOf(all.size())));
                }
                return ok().put("report", out);
            }
            case "execount": {
                JSONArray rep = rq.optJSONArray("report");
                for (int i = 0; rep != null && i < rep.length(); i++)
                    keep(reports, act, rep.getJSONObject(i).put("md5", rq.optString("md5")));
                return ok();
            }
            default: return fail("未知请求：" + act);
        }
    }

    private JSONObject register(JSONObject rq) throws JSONException {
        String email = rq.optString("email").trim(), pwd = rq.optString("pwd").trim();
        if (!validEmail(email)) return fail("邮箱格式不正确");
        if (pwd.isEmpty()) return fail("密码不能为空");
        if (passwords.containsKey(email)) return fail("该邮箱已被注册");
        passwords.put(email, pwd);
        return ok().put("md5", login(email));
    }

    /** Lists a subject's exams (types 1-3; vip 1 = the VIP exams, for VIP users only) or a category's items (4/5). */
    private JSONObject examList(JSONObject rq) throws Exception {
        String pid = rq.optString("pid"), sid = rq.optString("sid"), type = rq.optString("type");
        JSONObject s = subject(pid, sid);
        if (s == null) return fail("科目不存在");
        JSONArray out = new JSONArray();
        if (type.matches("[123]")) {
            boolean vip = rq.optInt("vip", 0) == 1;
            if (vip && !vips.contains(tokens.get(rq.optString("md5")))) return fail("非VIP用户不可用，请注册为VIP用户！");
            for (JSONObject e : list(s, "exams"))
                if (e.optString("type").equals(type) && e.optBoolean("vip") == vip) out.put(entry(pid, sid, type, e, false));
        } else if (type.matches("[45]")) {
            JSONObject c = null;
            for (JSONObject x : list(s, "categories"))
                if (x.optString("type").equals(type) && x.optString("id").equals(rq.optString("cid"))) c = x;
            if (c == null) return fail("分类不存在");
            for (JSONObject it : list(c, "items")) out.put(entry(pid, sid, c.optString("id"), it, true));
        } else {
            return fail("未知类型：" + type);
        }
        return ok().put("exam", out);
    }

    private JSONObject entry(String pid, String sid, String cat, JSONObject it, boolean prv) throws Exception {
        String name = pid + "_" + sid + "_" + cat + "_" + it.optString("id");
        JSONObject o = new JSONObject().put("id", it.optString("id")).put("name", it.getString("name"))
                .put("ver", it.optString("ver")).put("url", base() + "/dl/" + name + ".zip")
                .put("size", String.valueOf(download(name).length));
        return prv ? o.put("prv", base() + "/img/" + it.getString("prv")) : o;
    }

    private String login(String email) throws JSONException {
        String t = md5(email + ":" + passwords.get(email));
        tokens.put(t, email);
        return t;
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("res", "1"); }

    private static JSONObject fail(String note) throws JSONException { return new JSONObject().put("res", "0").put("note", note); }

    private static boolean validEmail(String s) { return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private static void keep(Map<String, List<JSONObject>> m, String act, JSONObject o) throws JSONException {
        m.computeIfAbsent(act, k -> new ArrayList<>()).add(new JSONObject(o.toString()));
    }

    private static List<JSONObject> copy(List<JSONObject> l) {
        List<JSONObject> out = new ArrayList<>();
        try {
            if (l != null) for (JSONObject o : l) out.add(new JSONObject(o.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    // ---- content

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private JSONObject subject(String pid, String sid) throws JSONException {
        JSONObject[] hit = find(Integer.parseInt(sid.matches("\\d{1,9}") ? sid : "0"));
        return hit != null && hit.length == 2 && hit[0].optString("id").equals(pid) ? hit[1] : null;
    }

    /** The path to the node with this id: project[, subject[, exam | category[, item]]]. */
    private JSONObject[] find(int id) throws JSONException {
        for (JSONObject p : list(content, "projects")) {
            if (p.getInt("id") == id) return new JSONObject[] {p};
            for (JSONObject s : list(p, "subjects")) {
                if (s.getInt("id") == id) return new JSONObject[] {p, s};
                for (JSONObject e : list(s, "exams")) if (e.getInt("id") == id) return new JSONObject[] {p, s, e};
                for (JSONObject c : list(s, "categories")) {
                    if (c.getInt("id") == id) return new JSONObject[] {p, s, c};
                    for (JSONObject it : list(c, "items")) if (it.getInt("id") == id) return new JSONObject[] {p, s, c, it};
                }
            }
        }
        return null;
    }

    private static int typeOf(JSONObject[] hit) { return hit.length < 3 ? 0 : hit[2].optInt("type"); }

    private byte[] file(String name) throws IOException { return Files.readAllBytes(new File(dir, name).toPath()); }

    // ---- downloads

    /** The zip named "pslist" or "pid_sid_cat_id" (cat = exam type 1-3, or the category id), or null. */
    private synchronized byte[] download(String name) throws Exception {
        Map<String, byte[]> z = new LinkedHashMap<>();
        if (name.equals("pslist")) {
            JSONArray exam = new JSONArray();
            for (JSONObject p : list(content, "projects")) {
                JSONArray sub = new JSONArray();
                for (JSONObject s : list(p, "subjects"))
                    sub.put(new JSONObject().put("id", s.optString("id")).put("name", s.getString("name"))
                            .put("ver", s.optString("ver")));
                exam.put(new JSONObject().put("id", p.optString("id")).put("name", p.getString("name"))
                        .put("ver", p.optString("ver")).put("prv", p.getString("prv")).put("sub", sub));
                z.put(p.getString("prv"), file(p.getString("prv")));
            }
            z.put("pslist.json", utf8(new JSONObject().put("ver", content.optString("ver")).put("exam", exam).toString()));
            return zip(z);
        }
        String[] f = name.split("_");
        if (f.length != 4 || !f[3].matches("\\d{1,9}")) return null;
        JSONObject[] hit = find(Integer.parseInt(f[3]));
        if (hit == null || hit.length < 3 || !hit[0].optString("id").equals(f[0]) || !hit[1].optString("id").equals(f[1])) return null;
        int type = typeOf(hit);
        String head = " pid=\"" + f[0] + "\" sid=\"" + f[1] + "\"";
        if (hit.length == 3 && type >= 1 && type <= 3 && f[2].equals(String.valueOf(type))) {
            JSONObject e = hit[2];
            StringBuilder x = new StringBuilder("<exam type=\"" + type + "\"" + head + " id=\"" + e.optString("id")
                    + "\" dtype=\"" + e.optInt("dtype", 1) + "\" vid=\"0\" ver=\"" + e.optString("ver") + "\" name=\"" + esc(e.getString("name"))
                    + "\" time=\"" + e.optInt("time", 0) + "\">\n");
            JSONArray pages = e.optJSONArray("pages");
            for (int k = 0; pages != null && k < pages.length(); k++)
                x.append("<page prv=\"").append(pic(z, pages.getString(k))).append("\"/>\n");
            JSONArray qs = e.getJSONArray("q"), bank = hit[1].getJSONArray("questions");
            Map<String, Integer> tags = new HashMap<>(); // stem -> tag id
            for (int i = 0; i < qs.length(); i++) {
                JSONObject q = bank.getJSONObject(qs.getInt(i) - 1);
                JSONArray opts = q.getJSONArray("opts");
                StringBuilder text = new StringBuilder(q.getString("q")), sel = new StringBuilder();
                for (int k = 0; k < opts.length(); k++) {
                    char letter = (char) ('A' + k);
                    sel.append(letter);
                    text.append('\n').append(letter).append(". ").append(opts.getString(k));
                }
                String stem = q.optString("stem"), qt = pic(z, q.getString("q")), et = pic(z, q.getString("exp"));
                if (!stem.isEmpty() && !tags.containsKey(stem)) {
                    tags.put(stem, tags.size() + 1);
                    x.append("<tag id=\"").append(tags.get(stem)).append("\" type=\"").append(pic(z, stem) == null ? 1 : 2)
                            .append("\">").append(esc(stem)).append("</tag>\n");
                }
                x.append("<que num=\"").append(i + 1).append("\" sel=\"").append(sel).append("\" ans=\"").append(q.getString("ans"))
                        .append("\" point=\"").append(q.getInt("point")).append("\" ch=\"").append(esc(q.getString("ch")))
                        .append("\" tag=\"").append(stem.isEmpty() ? 0 : tags.get(stem)).append("\"><question type=\"")
                        .append(qt == null ? "txt\">" + esc(text.toString()) : "png\">" + qt)
                        .append("</question><explain type=\"").append(et == null ? "txt\">" + esc(q.getString("exp")) : "png\">" + et)
                        .append("</explain></que>\n");
            }
            z.put("test.xml", testXml(x.append("</exam>\n").toString()));
        } else if (hit.length == 4 && f[2].equals(hit[2].optString("id"))) {
            JSONObject it = hit[3];
            String attrs = " type=\"" + type + "\"" + head + " id=\"" + it.optString("id") + "\" ver=\"" + it.optString("ver")
                    + "\" vid=\"0\" name=\"" + esc(it.getString("name")) + "\"";
            if (type == 4 && it.getInt("dtype") == 1) {
                String htm = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/><title>"
                        + esc(it.getString("name")) + "</title></head><body>" + it.getString("html") + "</body></html>\n";
                Map<String, byte[]> inner = new HashMap<>();
                inner.put("test.htm", utf8(htm));
                z.put("test.xml", testXml("<book" + attrs + " dtype=\"1\"><ques><word>book.zip</word></ques></book>\n"));
                z.put("book.zip", zip(inner));
            } else if (type == 4) {
                StringBuilder x = new StringBuilder("<book" + attrs + " dtype=\"2\"><ques>");
                JSONArray pages = it.getJSONArray("pages");
                for (int k = 0; k < pages.length(); k++) {
                    x.append("<page var=\"").append(k + 1).append("\">src/").append(pages.getString(k)).append("</page>");
                    z.put("src/" + pages.getString(k), file(pages.getString(k)));
                }
                z.put("test.xml", testXml(x.append("</ques></book>\n").toString()));
            } else {
                z.put("test.xml", testXml("<media" + attrs + "><ques>" + it.getString("file") + "</ques></media>\n"));
                z.put(it.getString("file"), file(it.getString("file")));
            }
            z.put("src/test.jpg", file(it.getString("prv"))); // the cover (a PNG; the app decodes by content)
        } else {
            return null;
        }
        return zip(z);
    }

    /** A name of a *.png of the content folder is a picture: it goes beside test.xml and is returned; text gives null. */
    private String pic(Map<String, byte[]> z, String s) throws IOException {
        if (!s.matches("[A-Za-z0-9_-]+\\.png")) return null;
        z.put(s, file(s));
        return s;
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry ze = new ZipEntry(e.getKey());
                ze.setTime(ZIP_TIME);
                out.putNextEntry(ze);
                out.write(e.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    // ---- crypto: DES/ECB/PKCS5Padding, Base64 with a "\n" every 76 chars and at the end (Android's Base64.DEFAULT)

    private static byte[] testXml(String xml) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
        String b64 = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(c.doFinal(utf8(xml)));
        return (b64 + "\n").getBytes(StandardCharsets.US_ASCII);
    }

    private static String decrypt(String req) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
        return new String(c.doFinal(Base64.getDecoder().decode(req.replaceAll("\\s", ""))), StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(utf8(s))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
