// Stand-in: one HTTP answer of the in-JVM network stand-ins (status, headers, body). Not part of the app.
package stubs.net;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Status, headers and body of one answer. */
final class Reply {
    final int code;
    final String message;
    final Map<String, String> headers = new LinkedHashMap<>();
    final byte[] body;

    Reply(int code, String type, byte[] body) {
        this.code = code;
        this.message = reason(code);
        this.body = body;
        if (type != null) headers.put("Content-Type", type);
        headers.put("Content-Length", String.valueOf(body.length));
    }

    static Reply ok(String type, byte[] body) { return new Reply(200, type, body); }

    static Reply text(int code, String type, String body) {
        return new Reply(code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static Reply redirect(int code, String location) {
        Reply r = text(code, "text/html; charset=utf-8",
            "<html><body><a href=\"" + location + "\">Moved</a></body></html>");
        r.headers.put("Location", location);
        return r;
    }

    /** A header by name, in any case. */
    String header(String name) {
        if (name == null) return null;
        for (Map.Entry<String, String> h : headers.entrySet())
            if (h.getKey().equalsIgnoreCase(name)) return h.getValue();
        return null;
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Status " + code;
        }
    }
}
