// Stand-in: one HTTP request as the in-JVM network stand-ins see it. Not part of the app.
package stubs.net;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Method, path, decoded query parameters and headers of one request. */
final class Request {
    final String method;
    final URL url;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, List<String>> headers;

    Request(String method, URL url, Map<String, List<String>> headers) {
        this.method = method;
        this.url = url;
        this.path = url.getPath().isEmpty() ? "/" : url.getPath();
        this.headers = headers;
        String q = url.getQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.putIfAbsent(k, v);
            }
        }
    }

    /** A query parameter, or {@code fallback} when it is absent. */
    String param(String name, String fallback) {
        String v = query.get(name);
        return v == null ? fallback : v;
    }

    /** Whether the method may read (GET or HEAD). */
    boolean reads() { return "GET".equals(method) || "HEAD".equals(method); }
}
