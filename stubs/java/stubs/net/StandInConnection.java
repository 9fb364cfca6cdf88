// Stand-in: the HttpURLConnection that StandIns hands out for http(s) URLs. It asks the in-JVM
// stand-in services for the answer instead of opening a socket. Not part of the app.
package stubs.net;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Behaves like the JDK's HttpURLConnection where the app looks: codes, headers, bodies, redirects, errors. */
final class StandInConnection extends HttpURLConnection {
    private Reply reply;
    private IOException failure;

    StandInConnection(URL url) { super(url); }

    @Override public void connect() throws IOException {
        if (failure != null) throw failure;
        if (connected) return;
        Map<String, List<String>> headers = getRequestProperties();
        try {
            URL at = url;
            // Same-protocol redirects are followed when asked, like the JDK (which never crosses
            // between http and https), up to 20 hops.
            for (int hop = 0; ; hop++) {
                Reply r = StandIns.serve(method, at, headers);
                String next = r.header("Location");
                if (!getInstanceFollowRedirects() || r.code / 100 != 3 || next == null || hop == 20) {
                    reply = r;
                    url = at;
                    break;
                }
                URL to = new URL(at, next);
                if (!to.getProtocol().equals(at.getProtocol())) { reply = r; url = at; break; }
                at = to;
            }
        } catch (IOException e) {
            failure = e;
            throw e;
        }
        connected = true;
    }

    @Override public int getResponseCode() throws IOException {
        connect();
        return reply.code;
    }

    @Override public String getResponseMessage() throws IOException {
        connect();
        return reply.message;
    }

    @Override public InputStream getInputStream() throws IOException {
        connect();
        if (reply.code >= 400) {
            if (reply.code == 404 || reply.code == 410) throw new FileNotFoundException(url.toString());
            throw new IOException("Server returned HTTP response code: " + reply.code + " for URL: " + url);
        }
        return new ByteArrayInputStream("HEAD".equals(method) ? new byte[0] : reply.body);
    }

    @Override public InputStream getErrorStream() {
        if (!connected || reply.code < 400) return null;
        return new ByteArrayInputStream(reply.body);
    }

    @Override public String getHeaderField(String name) {
        if (!quietConnect()) return null;
        return reply.header(name);
    }

    @Override public String getHeaderField(int n) {
        if (!quietConnect()) return null;
        if (n == 0) return statusLine();
        List<String> keys = new ArrayList<>(reply.headers.keySet());
        return n - 1 < keys.size() ? reply.headers.get(keys.get(n - 1)) : null;
    }

    @Override public String getHeaderFieldKey(int n) {
        if (!quietConnect() || n == 0) return null;
        List<String> keys = new ArrayList<>(reply.headers.keySet());
        return n - 1 < keys.size() ? keys.get(n - 1) : null;
    }

    @Override public Map<String, List<String>> getHeaderFields() {
        if (!quietConnect()) return Collections.emptyMap();
        Map<String, List<String>> all = new LinkedHashMap<>();
        all.put(null, Collections.singletonList(statusLine()));
        for (Map.Entry<String, String> h : reply.headers.entrySet())
            all.put(h.getKey(), Collections.singletonList(h.getValue()));
        return Collections.unmodifiableMap(all);
    }

    @Override public void disconnect() {}

    @Override public boolean usingProxy() { return false; }

    private String statusLine() { return "HTTP/1.1 " + reply.code + " " + reply.message; }

    /** Header getters connect on demand and answer null on failure, as the JDK's do. */
    private boolean quietConnect() {
        try { connect(); return true; } catch (IOException e) { return false; }
    }
}
