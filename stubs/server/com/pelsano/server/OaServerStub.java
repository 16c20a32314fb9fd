// Stand-in for the OA server (test scope): a small HTTP server on 127.0.0.1 that answers each API method with the
// JSON reply given to it by a test, serves other paths as given pages, and records
// every request so that a test can check what the app sent.
package com.pelsano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests with a parameter {@code method} (or {@code Method}), in the query or in a url-encoded or multipart POST
 * body, get the reply set for that method name with {@link #reply}, else 404 with
 * {"Status":"0","Message":"no reply set for Name"}. Other requests are looked up by path: {@link #reply} or
 * {@link #page} with that path (e.g. "/api/scancode", "/api/html/x.html"), else a small default HTML page. In every reply and page, {@code ${server}} is replaced with the server's
 * address without the trailing slash (e.g. for a login reply's SiteUrl).
 */
public class OaServerStub {

    /** One request as the server received it. */
    public static class Request {
        /** "GET" or "POST". */
        public final String httpMethod;
        /** The URL path, e.g. "/api/APP2.0.aspx". */
        public final String path;
        /** The value of the method/Method parameter, or null. */
        public final String method;
        /** Every text parameter from the query and the body (body values win). */
        public final Map<String, String> params;
        /** Each uploaded file part: part name to size in bytes. */
        public final Map<String, Integer> files;

        Request(String httpMethod, String path, String method, Map<String, String> params, Map<String, Integer> files) {
            this.httpMethod = httpMethod;
            this.path = path;
            this.method = method;
            this.params = Collections.unmodifiableMap(params);
            this.files = Collections.unmodifiableMap(files);
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return httpMethod + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + files);
        }
    }

    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts on 127.0.0.1 at a free port. */
    public OaServerStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Sets the JSON reply for a method name (or for a path starting with '/'). */
    public void reply(String method, String json) {
        replies.put(method, json);
    }

    /** Sets the HTML served at a path, e.g. "/api/html/notice.html". */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    /** Every request so far, oldest first. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The latest request for a method name, or null. */
    public Request last(String method) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (method.equals(requests.get(i).method)) return requests.get(i);
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Integer> files = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String method = params.containsKey("method") ? params.get("method") : params.get("Method");
            requests.add(new Request(ex.getRequestMethod(), path, method, params, files));

            if (method != null) {
                String json = replies.get(method);
                if (json == null) {
                    send(ex, HttpURLConnection.HTTP_NOT_FOUND, "application/json; charset=utf-8",
                            "{\"Status\":\"0\",\"Message\":\"no reply set for " + method + "\"}");
                } else {
                    send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", json);
                }
                return;
            }
            if (replies.containsKey(path)) {
                send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", replies.get(path));
            } else if (pages.containsKey(path)) {
                send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", pages.get(path));
            } else {
                send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8",
                        "<html><body><h3>OA server stand-in</h3><p>" + path + "</p></body></html>");
            }
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int code, String type, String text) throws IOException {
        String base = url();
        sendBytes(ex, code, type, text.replace("${server}", base.substring(0, base.length() - 1))
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body: text parts go to params, file parts to files (name to size). */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Integer> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                if (FILENAME.matcher(headers).find()) {
                    files.put(name.group(1), dataEnd - dataStart);
                } else {
                    params.put(name.group(1), new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
