// Stand-in for the YouTube Data API v3 (www.googleapis.com/youtube/v3): search and videos over a
// small made-up video list, with the API's error answers for a missing, invalid or expired key, a
// project without the API and a spent quota. Not part of the app.
package stubs.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Paths served (GET, {@code key=} required):
 * <ul>
 * <li>{@code /youtube/v3/search?part=snippet&q=…&maxResults=N&type=video…}: videos whose title or
 *   channel has a word of the query (ignoring "video(s)", "youtube" and small words), most matched
 *   words first; none matched gives an empty {@code items}.</li>
 * <li>{@code /youtube/v3/videos?part=snippet,contentDetails&id=a,b}: those of the ids that exist,
 *   with ISO 8601 durations.</li>
 * </ul>
 * Keys: {@link #KEY} (and any in the system property {@code stubs.youtube.keys}, comma separated)
 * is accepted. No key gives 403 "forbidden"; {@link #EXPIRED_KEY} 400 "keyExpired";
 * {@link #DISABLED_KEY} 403 "accessNotConfigured"; {@link #QUOTA_KEY} 403 "quotaExceeded"; any
 * other key 400 "keyInvalid". Errors use the API's JSON shape {@code {"error":{"code","message",
 * "errors":[{"domain","reason","message"}],"status"}}}.
 */
public final class YouTube implements StandIns.Service {
    /** A key the stand-in accepts. */
    public static final String KEY = "AIzaStandInYouTubeKey000000000000000000";
    /** A key the stand-in answers as expired. */
    public static final String EXPIRED_KEY = "AIzaStandInExpiredKey00000000000000000";
    /** A key whose project has not enabled the YouTube Data API. */
    public static final String DISABLED_KEY = "AIzaStandInDisabledKey0000000000000000";
    /** A key whose daily quota is spent. */
    public static final String QUOTA_KEY = "AIzaStandInQuotaKey0000000000000000000";

    static final YouTube INSTANCE = new YouTube();

    private static final List<String> SKIP = Arrays.asList("video", "videos", "youtube", "a", "an", "the",
        "of", "on", "in", "and", "for", "to", "some", "me", "my", "with", "clip", "clips");

    /** id, title, channel, ISO duration, liveBroadcastContent, publishedAt. Titles are raw; they are
     *  HTML-escaped in answers as the API does. */
    private static final String[][] VIDEOS = {
        {"c4tCmp1Lq8A", "Funny Cats Compilation - Try Not to Laugh", "Whisker Weekly", "PT10M12S", "none", "2024-03-02T15:00:07Z"},
        {"kT9nSw0wF1r", "Kitten Sees Snow for the First Time", "Whisker Weekly", "PT2M41S", "none", "2023-12-18T09:30:00Z"},
        {"Hw2CatLv7Tq", "How Cats Show Love & Trust", "Pet Science Daily", "PT8M5S", "none", "2024-06-11T12:00:00Z"},
        {"LvKtnCam01x", "Kitten Cam: Six Sleepy Kittens", "Whisker Weekly", "P0D", "live", "2025-01-05T08:00:00Z"},
        {"upCatCafe9z", "Cat Café Grand Opening (Premiere)", "Whisker Weekly", "P0D", "upcoming", "2026-02-01T18:00:00Z"},
        {"gRtPup5wimQ", "Golden Retriever Puppy Learns to Swim", "Good Dog Diaries", "PT4M2S", "none", "2022-07-20T16:45:00Z"},
        {"lOfi24Study", "Lo-fi Beats to Study and Relax", "Quiet Hours Radio", "PT1H2M3S", "none", "2021-10-01T00:00:00Z"},
        {"pNoLull3hrs", "Piano Lullabies for Sleep - 3 Hours", "Quiet Hours Radio", "PT3H", "none", "2020-05-14T21:00:00Z"},
        {"bNnBread7m3", "Easy Banana Bread Recipe", "Kitchen at Noon", "PT7M30S", "none", "2023-02-09T11:15:00Z"},
        {"y0gaMorn10m", "10-Minute Morning Yoga for Beginners", "Stretch Studio", "PT10M", "none", "2022-01-03T06:00:00Z"},
        {"pRdPrjCh1aB", "Pride and Prejudice, Chapter 1 - Audiobook", "Classic Readings", "PT9M14S", "none", "2019-09-09T10:00:00Z"},
        {"lGhtHsWrk6s", "How Do Lighthouses Work?", "Curious Engineering", "PT6M48S", "none", "2024-09-27T14:00:00Z"},
        {"dntStpBr4ss", "Don't Stop: Marching Band Highlights", "Brass Field", "PT5M", "none", "2023-10-21T19:00:00Z"},
    };

    private YouTube() {}

    @Override public Reply serve(Request r) {
        if (!r.path.startsWith("/youtube/v3/"))
            return error(404, "notFound", "global", "Not Found", "NOT_FOUND");
        String key = r.param("key", "");
        if (key.isEmpty())
            return error(403, "forbidden", "global", "Method doesn't allow unregistered callers (callers without "
                + "established identity). Please use API Key or other form of API consumer identity to call this API.",
                "PERMISSION_DENIED");
        if (key.equals(EXPIRED_KEY))
            return error(400, "keyExpired", "usageLimits", "API key expired. Please renew the API key.", "INVALID_ARGUMENT");
        if (key.equals(DISABLED_KEY))
            return error(403, "accessNotConfigured", "usageLimits", "YouTube Data API v3 has not been used in project "
                + "standin before or it is disabled. Enable it by visiting the API console, then retry.", "PERMISSION_DENIED");
        if (key.equals(QUOTA_KEY))
            return error(403, "quotaExceeded", "youtube.quota", "The request cannot be completed because you have "
                + "exceeded your <a href=\"/youtube/v3/getting-started#quota\">quota</a>.", null);
        if (!known(key))
            return error(400, "keyInvalid", "usageLimits", "API key not valid. Please pass a valid API key.", "INVALID_ARGUMENT");
        if (!r.reads())
            return error(405, "methodNotAllowed", "global", "Method Not Allowed", null);
        String part = r.param("part", "");
        if (part.isEmpty())
            return error(400, "required", "global", "Required parameter: part", "INVALID_ARGUMENT");
        switch (r.path) {
            case "/youtube/v3/search": return search(r);
            case "/youtube/v3/videos": return videos(r);
            default: return error(404, "notFound", "global", "Not Found", "NOT_FOUND");
        }
    }

    private static boolean known(String key) {
        if (key.equals(KEY)) return true;
        for (String k : System.getProperty("stubs.youtube.keys", "").split(","))
            if (!k.trim().isEmpty() && k.trim().equals(key)) return true;
        return false;
    }

    private Reply search(Request r) {
        int max;
        try { max = Integer.parseInt(r.param("maxResults", "5")); } catch (NumberFormatException e) { max = -1; }
        if (max < 0 || max > 50)
            return error(400, "invalidParameter", "youtube.parameter", "Invalid value for parameter maxResults", "INVALID_ARGUMENT");
        List<String> asked = new ArrayList<>();
        for (String w : Gutenberg.words(r.param("q", ""))) if (!SKIP.contains(w)) asked.add(stem(w));
        List<int[]> hits = new ArrayList<>();   // {index in VIDEOS, words matched}
        for (int i = 0; i < VIDEOS.length; i++) {
            List<String> have = new ArrayList<>();
            for (String w : Gutenberg.words(VIDEOS[i][1] + " " + VIDEOS[i][2])) have.add(stem(w));
            int n = 0;
            for (String w : asked) if (have.contains(w)) n++;
            if (n > 0) hits.add(new int[] {i, n});
        }
        // Most words matched first; ties keep the list's order (its "relevance").
        hits.sort((a, b) -> a[1] != b[1] ? b[1] - a[1] : a[0] - b[0]);
        StringBuilder items = new StringBuilder();
        int shown = Math.min(max, hits.size());
        for (int k = 0; k < shown; k++) {
            String[] v = VIDEOS[hits.get(k)[0]];
            if (k > 0) items.append(",\n");
            items.append("    {\"kind\": \"youtube#searchResult\", \"etag\": \"").append(etag(v[0] + "s")).append("\",\n")
                .append("     \"id\": {\"kind\": \"youtube#video\", \"videoId\": \"").append(v[0]).append("\"},\n")
                .append("     \"snippet\": ").append(snippet(v, true)).append("}");
        }
        String body = "{\n  \"kind\": \"youtube#searchListResponse\",\n  \"etag\": \"" + etag(r.param("q", "")) + "\",\n"
            + "  \"regionCode\": \"US\",\n"
            + "  \"pageInfo\": {\"totalResults\": " + hits.size() + ", \"resultsPerPage\": " + max + "},\n"
            + "  \"items\": [\n" + items + "\n  ]\n}\n";
        return Reply.text(200, "application/json; charset=UTF-8", body);
    }

    private Reply videos(Request r) {
        String ids = r.param("id", "");
        if (ids.isEmpty())
            return error(400, "missingRequiredParameter", "youtube.parameter",
                "No filter selected. Expected one of: id, myRated, chart", "INVALID_ARGUMENT");
        StringBuilder items = new StringBuilder();
        int n = 0;
        for (String id : ids.split(",")) {
            for (String[] v : VIDEOS) {
                if (!v[0].equals(id.trim())) continue;
                if (n++ > 0) items.append(",\n");
                items.append("    {\"kind\": \"youtube#video\", \"etag\": \"").append(etag(v[0] + "v")).append("\",\n")
                    .append("     \"id\": \"").append(v[0]).append("\",\n")
                    .append("     \"snippet\": ").append(snippet(v, false)).append(",\n")
                    .append("     \"contentDetails\": {\"duration\": \"").append(v[3])
                    .append("\", \"dimension\": \"2d\", \"definition\": \"hd\", \"caption\": \"false\",")
                    .append(" \"licensedContent\": true, \"contentRating\": {}, \"projection\": \"rectangular\"}}");
            }
        }
        String body = "{\n  \"kind\": \"youtube#videoListResponse\",\n  \"etag\": \"" + etag(ids) + "\",\n"
            + "  \"items\": [\n" + items + "\n  ],\n"
            + "  \"pageInfo\": {\"totalResults\": " + n + ", \"resultsPerPage\": " + n + "}\n}\n";
        return Reply.text(200, "application/json; charset=UTF-8", body);
    }

    private static String snippet(String[] v, boolean search) {
        String channelId = "UC" + Integer.toHexString(v[2].hashCode() & 0x7fffffff) + "StandIn";
        String thumbs = "{\"default\": {\"url\": \"https://i.ytimg.com/vi/" + v[0] + "/default.jpg\", \"width\": 120, \"height\": 90},"
            + " \"medium\": {\"url\": \"https://i.ytimg.com/vi/" + v[0] + "/mqdefault.jpg\", \"width\": 320, \"height\": 180},"
            + " \"high\": {\"url\": \"https://i.ytimg.com/vi/" + v[0] + "/hqdefault.jpg\", \"width\": 480, \"height\": 360}}";
        return "{\"publishedAt\": \"" + v[5] + "\", \"channelId\": \"" + channelId + "\", \"title\": \"" + html(v[1]) + "\","
            + " \"description\": \"" + html(v[1]) + " from " + html(v[2]) + ".\", \"thumbnails\": " + thumbs + ","
            + " \"channelTitle\": \"" + html(v[2]) + "\", \"liveBroadcastContent\": \"" + v[4] + "\""
            + (search ? ", \"publishTime\": \"" + v[5] + "\"" : ", \"categoryId\": \"22\"") + "}";
    }

    /** The API HTML-escapes titles inside its JSON strings. */
    private static String html(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String stem(String w) {
        return w.length() > 3 && w.endsWith("s") && !w.endsWith("ss") ? w.substring(0, w.length() - 1) : w;
    }

    private static String etag(String seed) {
        return "StandIn" + Integer.toHexString(seed.hashCode());
    }

    private static Reply error(int code, String reason, String domain, String message, String status) {
        String m = message.replace("\\", "\\\\").replace("\"", "\\\"");
        String body = "{\n  \"error\": {\n    \"code\": " + code + ",\n    \"message\": \"" + m + "\",\n"
            + "    \"errors\": [\n      {\"message\": \"" + m + "\", \"domain\": \"" + domain + "\", \"reason\": \"" + reason + "\"}\n    ]"
            + (status == null ? "" : ",\n    \"status\": \"" + status + "\"") + "\n  }\n}\n";
        return Reply.text(code, "application/json; charset=UTF-8", body);
    }
}
