package com.google.android.gms.common.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The versions of the libraries in the app, read once each from the "version" key of
 * {@code /<library>.properties} on the class path; "UNKNOWN" when there is none.
 */
public final class LibraryVersion {
    public static final LibraryVersion zzb = new LibraryVersion();
    private final ConcurrentHashMap<String, String> versions = new ConcurrentHashMap<>();

    private LibraryVersion() {
    }

    public String getVersion(String libraryName) {
        return versions.computeIfAbsent(libraryName, name -> {
            Properties properties = new Properties();
            try (InputStream in = LibraryVersion.class.getResourceAsStream("/" + name + ".properties")) {
                if (in != null) {
                    properties.load(in);
                }
            } catch (IOException ignored) {
            }
            return properties.getProperty("version", "UNKNOWN");
        });
    }
}
