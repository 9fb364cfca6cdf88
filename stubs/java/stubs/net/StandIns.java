// Stand-in: routing for the network services the app fetches from (Project Gutenberg, the YouTube
// Data API, one test host for shared links). Not part of the app; tests and the start command use
// it because this machine has no network. Nothing here opens a socket.
package stubs.net;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers http(s) requests for a few named hosts inside this JVM.
 *
 * <ul>
 * <li>{@code www.gutenberg.org}: {@link Gutenberg}, OPDS search and shelves, book feeds, EPUBs, covers.</li>
 * <li>{@code www.googleapis.com}: {@link YouTube}, {@code /youtube/v3/search} and {@code /youtube/v3/videos}.</li>
 * <li>{@code pages.example}: {@link Pages}, HTML pages for shared links.</li>
 * </ul>
 * Plain http to these hosts gets a 301 to https, as the real sites send. Every other host (and
 * {@code downloads.example}, whose catalogue stays absent) fails with {@link ConnectException}, as a
 * refused connection does.
 *
 * <p>{@link #install()} sets the JVM-wide {@link URL#setURLStreamHandlerFactory} once. The flag, the
 * lock and the request log live in {@link System#getProperties()}, so several Robolectric sandboxes
 * (each loads its own copy of this class) share them.
 */
public final class StandIns {
    private static final String INSTALLED = "stubs.net.installed";
    private static final String OFFLINE = "stubs.net.offline";
    private static final String LOCK = "stubs.net.lock";
    private static final String LOG = "stubs.net.requests";

    private StandIns() {}

    /** Routes http and https through the stand-ins. Safe to call any number of times, from any class loader. */
    public static void install() {
        Object lock = System.getProperties().computeIfAbsent(LOCK, k -> new Object());
        synchronized (lock) {
            if (System.getProperty(INSTALLED) != null) return;
            System.getProperties().putIfAbsent(LOG, Collections.synchronizedList(new ArrayList<String>()));
            try {
                URL.setURLStreamHandlerFactory(new Factory());
            } catch (Error taken) {
                throw new IllegalStateException("Another URLStreamHandlerFactory is set; the network stand-ins cannot be routed", taken);
            }
            System.setProperty(INSTALLED, "true");
        }
    }

    /** While on, every host fails as if the phone were offline. */
    public static void offline(boolean on) {
        if (on) System.setProperty(OFFLINE, "true"); else System.clearProperty(OFFLINE);
    }

    /** The requests answered or refused so far, oldest first, as "GET https://host/path?query". */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        Object log = System.getProperties().get(LOG);
        if (!(log instanceof List)) return new ArrayList<>();
        List<String> list = (List<String>) log;
        synchronized (list) { return new ArrayList<>(list); }
    }

    /** Forgets the logged requests. */
    @SuppressWarnings("unchecked")
    public static void clearRequests() {
        Object log = System.getProperties().get(LOG);
        if (log instanceof List) ((List<String>) log).clear();
    }

    @SuppressWarnings("unchecked")
    private static void log(String line) {
        Object log = System.getProperties().get(LOG);
        if (log instanceof List) ((List<String>) log).add(line);
    }

    /** One exchange: the answer for a request to {@code url}, with no redirect followed. */
    static Reply serve(String method, URL url, Map<String, List<String>> headers) throws IOException {
        String host = url.getHost().toLowerCase(Locale.ROOT);
        log(method + " " + url);
        if (System.getProperty(OFFLINE) != null)
            throw new ConnectException("Connection refused (stand-in network is offline): " + host);
        Service service;
        switch (host) {
            case "www.gutenberg.org": service = Gutenberg.INSTANCE; break;
            case "www.googleapis.com": service = YouTube.INSTANCE; break;
            case Pages.HOST: service = Pages.INSTANCE; break;
            default: service = null;
        }
        if (service == null || (url.getPort() != -1 && url.getPort() != url.getDefaultPort()))
            throw new ConnectException("Connection refused: " + host + " (no stand-in serves this host)");
        if ("http".equals(url.getProtocol()))
            return Reply.redirect(301, "https://" + host + url.getFile());
        Request request;
        try {
            request = new Request(method, url, headers);
        } catch (IllegalArgumentException badEscape) {
            return Reply.text(400, "text/plain; charset=utf-8", "Bad Request");
        }
        return service.serve(request);
    }

    /** A served host. */
    interface Service {
        Reply serve(Request request) throws IOException;
    }

    private static final class Factory implements URLStreamHandlerFactory {
        @Override public URLStreamHandler createURLStreamHandler(String protocol) {
            // Other protocols (file, jar, jrt…) keep the JDK's own handlers.
            return "http".equals(protocol) || "https".equals(protocol) ? new Handler(protocol) : null;
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final int port;
        Handler(String protocol) { port = "https".equals(protocol) ? 443 : 80; }
        @Override protected int getDefaultPort() { return port; }
        @Override protected URLConnection openConnection(URL u) { return new StandInConnection(u); }
        @Override protected URLConnection openConnection(URL u, Proxy p) { return new StandInConnection(u); }
    }
}
