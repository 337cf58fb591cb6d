// Stand-in web server for the hosts the app calls (the maker's API, Qiniu upload, file and image hosts): a plain JDK
// program serving HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80. The app's URLs stay as written; the JVM hosts
// file maps their hosts here (README "Web server stand-in"). Sockets are read by hand, not with
// com.sun.net.httpserver, because the app sends its "info" query as raw JSON, which that server refuses with 400.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class Server {

    /** One request as received. */
    public static class Req {
        public String method, host, path, query = "";
        public final Map<String, String> headers = new HashMap<>(), params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public byte[] body = new byte[0];
        public boolean https;

        public String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }
        public String param(String name) { String v = params.get(name); return v == null ? "" : v; }
    }

    /** One reply. */
    public static class Res {
        final int code; final String type; final byte[] body;
        public Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        public static Res json(String s) { return new Res(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    private static Api api;
    private static PrintStream log;

    /** Starts both listeners on the loopback address once per JVM; later calls do nothing. */
    public static synchronized void start(File keystore, String password, File dataDir, File logFile, String address) throws Exception {
        if (api != null) return;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, password.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getByName(address);
        ServerSocket https = ctx.getServerSocketFactory().createServerSocket(443, 50, lo), http;
        try {
            http = new ServerSocket(80, 50, lo);
        } catch (IOException e) {
            https.close();
            throw e;
        }
        logFile.getParentFile().mkdirs();
        log = new PrintStream(new FileOutputStream(logFile, false), true, "UTF-8");
        api = new Api(dataDir);
        listen(https, true);
        listen(http, false);
        log("started: https " + address + ":443, http " + address + ":80");
    }

    /** Writes one line to the log (the tests read it; verification codes appear here). */
    public static void log(String line) {
        log.println(line);
    }

    private static void listen(ServerSocket server, boolean https) {
        ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
        pool.execute(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s, https));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void serve(Socket socket, boolean https) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                Req req = read(in, https);
                if (req == null) return;
                Res res;
                try {
                    res = api.handle(req);
                } catch (Exception e) {
                    e.printStackTrace(log);
                    res = new Res(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
                log((https ? "https " : "http ") + req.method + " " + req.host + req.path
                        + (req.query.isEmpty() ? "" : "?" + req.query) + " -> " + res.code + " "
                        + (res.type.startsWith("application/json") ? new String(res.body, StandardCharsets.UTF_8) : res.body.length + " bytes"));
                // Every code other than 200 is sent with the reason phrase Error.
                String head = "HTTP/1.1 " + res.code + " " + (res.code == 200 ? "OK" : "Error") + "\r\nContent-Type: " + res.type
                        + "\r\nContent-Length: " + res.body.length + "\r\nX-Reqid: standin" + System.nanoTime() + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(res.body);
                out.flush();
                // The connection stays open unless the client sends Connection: close. This also
                // holds for HTTP/1.0 requests, which by default close after one reply.
                if ("close".equalsIgnoreCase(req.header("Connection"))) return;
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString("UTF-8");
    }

    private static Req read(InputStream in, boolean https) throws IOException {
        String first = line(in);
        if (first == null || first.isEmpty()) return null;
        Req req = new Req();
        req.https = https;
        // the target may hold spaces (raw JSON), so the method and version are cut off at the ends
        req.method = first.substring(0, first.indexOf(' '));
        String target = first.substring(first.indexOf(' ') + 1, first.lastIndexOf(' '));
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int i = h.indexOf(':');
            if (i > 0) req.headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
        }
        String host = req.header("Host");
        req.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        int q = target.indexOf('?');
        req.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            req.query = target.substring(q + 1);
            // "info" is raw JSON, so it runs to the end of the query; the fields before it are split on '&'
            String rest = req.query;
            int info = rest.indexOf("info=");
            if (info >= 0) {
                // The first "info=" anywhere in the query is taken, even inside another field's
                // name or value, and everything after it becomes that one value.
                req.params.put("info", decode(rest.substring(info + 5)));
                rest = rest.substring(0, info);
            }
            for (String p : rest.split("&")) {
                int e = p.indexOf('=');
                if (e > 0) req.params.put(p.substring(0, e), decode(p.substring(e + 1)));
            }
        }
        String len = req.header("Content-Length");
        if (len != null) {
            // Content-Length is checked first, so it wins over Transfer-Encoding: chunked, the
            // reverse of the HTTP/1.1 rule.
            req.body = in.readNBytes(Integer.parseInt(len));
        } else if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(line(in).trim().split(";")[0], 16)) > 0; line(in)) b.write(in.readNBytes(n));
            // Only one line after the last chunk is read, so trailer fields sent with a request
            // are left to be read as the start of the next request.
            line(in);
            req.body = b.toByteArray();
        }
        body(req);
        return req;
    }

    /** Form fields, a JSON object's fields, or multipart parts go into params (files for parts with a file name). */
    private static void body(Req req) {
        String type = req.header("Content-Type");
        if (type == null || req.body.length == 0) return;
        if (type.startsWith("multipart/")) {
            multipart(req, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.contains("json")) {
            req.params.put("body", new String(req.body, StandardCharsets.UTF_8));
            try {
                Map<?, ?> o = (Map<?, ?>) Json.parse(new String(req.body, StandardCharsets.UTF_8));
                for (Map.Entry<?, ?> e : o.entrySet())
                    req.params.put((String) e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : Json.write(e.getValue()));
            } catch (RuntimeException x) {
                // not an object: kept whole in "body"
            }
        } else {
            for (String p : new String(req.body, StandardCharsets.ISO_8859_1).split("&")) {
                int e = p.indexOf('=');
                if (e > 0) req.params.put(URLDecoder.decode(p.substring(0, e), StandardCharsets.UTF_8),
                        URLDecoder.decode(p.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(Req req, String boundary) {
        byte[] b = req.body, delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2, next = indexOf(b, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) req.files.put(name, data);
                else req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        i += key.length() + 4;
        return head.substring(i, head.indexOf('"', i));
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Undoes %XX escapes only; the app sends '+' and other characters raw. */
    static String decode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** java standin.Server [keystore [data dir [log file]]]: runs on 127.0.0.1 until killed. */
    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "target/standin.p12"), "changeit",
                new File(args.length > 1 ? args[1] : "stubs/standin"), new File(args.length > 2 ? args[2] : "target/standin.log"), "127.0.0.1");
        System.out.println("stand-in running; log in " + (args.length > 2 ? args[2] : "target/standin.log"));
        Thread.currentThread().join();
    }
}
