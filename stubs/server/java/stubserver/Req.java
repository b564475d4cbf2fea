/*
 * Stand-in backend for the app (stubs/server): one parsed HTTP request. Parameters come from the
 * query string, an application/x-www-form-urlencoded body, or the text parts of a
 * multipart/form-data body; file parts are kept as Part objects.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    /** Thrown for a request the server cannot read; answered with HTTP 400. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String msg) { super(msg); }
    }

    /** One file part of a multipart body. */
    static final class Part {
        String name, filename;
        byte[] data;
    }

    final String method, path, uri, host;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();

    private Req(String method, String path, String uri, String host) {
        this.method = method;
        this.path = path;
        this.uri = uri;
        this.host = host;
    }

    static Req parse(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        // "/jsApp//user/getGroup.do" and friends: runs of slashes count as one
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        Req r = new Req(ex.getRequestMethod().toUpperCase(), path, ex.getRequestURI().toString(), host);
        r.parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            r.parseMultipart(body, boundary(type));
        } else if (body.length > 0) {
            r.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    boolean isPost() { return "POST".equals(method); }

    /** "http://host:port/jsApp": the root that paths in replies (files, uploads) hang off. */
    String base() { return "http://" + host + "/jsApp"; }

    String p(String key) { return params.get(key); }

    String p(String key, String def) {
        String v = params.get(key);
        return v == null ? def : v;
    }

    /** A trimmed parameter, or "" when absent. */
    String s(String key) { return p(key, "").trim(); }

    int i(String key, int def) {
        String v = s(key);
        if (v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new BadRequest("parameter " + key + " is not a number: " + v);
        }
    }

    /** key=value pairs joined by '&'; keys may be empty ("=") or a space (" =+"). */
    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new BadRequest("bad url encoding: " + s);
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring(9).trim();
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) b = b.substring(1, b.length() - 1);
                if (!b.isEmpty()) return b;
            }
        }
        throw new BadRequest("multipart body without boundary");
    }

    /**
     * Parts are separated by "--boundary" lines; whatever precedes the first one (the app sends a
     * CRLF there) is skipped. Each part: header lines, an empty line, then the content up to the
     * CRLF before the next delimiter. A missing closing delimiter ends the last part at the end.
     */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new BadRequest("multipart body without delimiter");
        while (true) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return; // closing
            int lineEnd = indexOf(body, new byte[]{'\r', '\n'}, pos);
            if (lineEnd < 0) return;
            int headEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, lineEnd);
            if (headEnd < 0) throw new BadRequest("multipart part without header end");
            String head = new String(body, lineEnd + 2, headEnd - lineEnd - 2, StandardCharsets.UTF_8);
            int start = headEnd + 4;
            int end = indexOf(body, next, start);
            int stop = end < 0 ? body.length : end;
            String name = null, filename = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                }
            }
            if (name == null) throw new BadRequest("multipart part without name");
            byte[] data = new byte[stop - start];
            System.arraycopy(body, start, data, 0, data.length);
            if (filename == null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.name = name;
                part.filename = filename;
                part.data = data;
                files.add(part);
            }
            if (end < 0) return;
            pos = end + 2;
        }
    }

    /** Value of name="..." in a Content-Disposition line (not matching inside filename=). */
    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String v = piece.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The request as one console line; password values are masked. */
    String logLine() {
        StringBuilder sb = new StringBuilder(method).append(' ').append(uri);
        if (isPost() && !params.isEmpty()) {
            Map<String, String> shown = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : params.entrySet())
                shown.put(e.getKey(), e.getKey().toLowerCase().contains("pwd") || e.getKey().equals("password") ? "***" : e.getValue());
            sb.append(' ').append(shown);
        }
        for (Part f : files) sb.append(" [").append(f.name).append(": ").append(f.filename).append(", ").append(f.data.length).append(" bytes]");
        return sb.toString();
    }
}
