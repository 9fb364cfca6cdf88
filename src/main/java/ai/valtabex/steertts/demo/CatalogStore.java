package ai.valtabex.steertts.demo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * The book catalog, downloaded once and then cached in app storage. A file is only
 * used if its SHA-256 matches {@link #SHA256}; otherwise {@link #catalog} stays null.
 *
 * {@link #catalog} is the read side: null means no catalog is available yet.
 */
final class CatalogStore {

    /** Where the catalog is published. */
    static final String CATALOG_URL = "https://downloads.example/downloads/catalog/books.cat";
    /** The expected SHA-256 of the catalog file. */
    static final String SHA256 = "b15492e08d0fa0a8d87ba489d8b4ce8c792ede51bd7583102709379cdc7e036a";

    /** The loaded catalog, or null while none is available. */
    static volatile BookCatalog catalog;
    /** Turns text into a vector for catalog lookups. */
    static volatile BookCatalog.Embed embed;

    /**
     * Guarded by the class lock: set by start() and cleared again after a failed load, so at most
     * one load runs at a time.
     */
    private static boolean started;

    /** Starts loading the catalog on a background thread. Does nothing while a load is
     *  running or after one has succeeded. */
    public static synchronized void start(Context ctx) {
        if (started) return;
        started = true;
        Context app = ctx.getApplicationContext();
        new Thread(() -> loadCatalog(app), "steertts-catalog").start();
    }

    static void lambdaFetch(Context ctx) { loadCatalog(ctx); }

    private static void loadCatalog(Context ctx) {
        // The embedder is optional; a failure here leaves it unset.
        try { embed = Gist.get(ctx)::embed; } catch (Exception ignored) {}
        File dir = new File(ctx.getFilesDir(), "catalog");
        File cat = new File(dir, "books.cat");
        byte[] bytes = null;
        boolean readFailed = false;
        try {
            if (cat.exists()) {
                bytes = Files.readAllBytes(cat.toPath());
                // A cached file with the wrong hash is treated as absent and triggers a fresh
                // download.
                if (!SHA256.equals(sha(bytes))) bytes = null;
            }
        } catch (Exception e) {
            bytes = null;
            // Marks an I/O failure, as distinct from a missing or mismatched file, so the download
            // below is skipped.
            readFailed = true;
        }
        // A cached file that couldn't be read is not replaced by a download.
        if (bytes == null && !readFailed) {
            // Not cached or not matching: fetch it and keep it only if the hash matches.
            try {
                byte[] got = download();
                if (got != null && SHA256.equals(sha(got))) {
                    dir.mkdirs();
                    // Written to a side file and renamed into place, so books.cat never holds a
                    // partial write. If the rename fails, bytes stays null and a later start()
                    // retries.
                    File part = new File(cat.getPath() + ".part");
                    try (FileOutputStream out = new FileOutputStream(part)) { out.write(got); }
                    if (part.renameTo(cat)) bytes = got;
                }
            } catch (Exception ignored) {}
        }
        BookCatalog c = bytes == null ? null : BookCatalog.packed(bytes);
        if (c != null) {
            // Done before publishing, so readers of catalog never see an index that hasn't been
            // touched yet.
            c.title("warm up", null, 1); // warm up the index before first use
            catalog = c;
        } else {
            // No catalog: let a later start() try again.
            synchronized (CatalogStore.class) { started = false; }
        }
    }

    private static byte[] download() throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(CATALOG_URL).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(60000);
        con.setRequestProperty("User-Agent", "Steer (Android; book catalog)");
        try {
            // Any status other than 200 counts as "no catalog" rather than an error.
            if (con.getResponseCode() != 200) return null;
            try (InputStream in = con.getInputStream()) {
                // Starts at 3 MiB (3,145,728 bytes), reads 64 KiB at a time, and stops once past
                // 16 MiB (16,777,216 bytes). The cap is checked after each write, so the buffer
                // can exceed it by up to one read.
                ByteArrayOutputStream out = new ByteArrayOutputStream(3 << 20);
                byte[] buf = new byte[1 << 16];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    if (out.size() > 16 << 20) return null; // too large: give up
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on every exit, including the early null returns.
            con.disconnect();
        }
    }

    /**
     * Lowercase hex, 64 characters. It must stay lowercase, because it is compared with SHA256 by
     * case-sensitive equals().
     */
    public static String sha(byte[] b) throws java.security.NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("SHA-256").digest(b)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
