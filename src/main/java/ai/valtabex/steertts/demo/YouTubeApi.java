/*
 * Builds YouTube Data API v3 request URLs, decodes search and videos responses into
 * VideoCache.Item lists, sorts error responses into a few kinds, and keeps a local daily quota
 * ledger. Within Quota, check and spend run before a request, and succeeded or failed run after
 * it, fed by failure(). The ledger's state survives between runs as the JSON from json(), read
 * back by of(). Every parser catches its own exceptions and returns a fallback or the items it has
 * built so far, so malformed bodies never throw to the caller.
 */
package ai.valtabex.steertts.demo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** YouTube URL parsing, response decoding, quota policy and request construction. */
final class YouTubeApi {
    static final String BASE = "https://www.googleapis.com/youtube/v3";
    /**
     * Units charged against Quota.budget for one search call and one videos call. At the default
     * 9,000 a day, at most 90 searches fit.
     */
    static final int SEARCH_COST = 100;
    static final int VIDEOS_COST = 1;

    public YouTubeApi() {}

    /** Local quota bookkeeping with a default daily budget of 9,000 units. */
    public static final class Quota {
        /**
         * day is the Pacific date that used and searches belong to. blockedUntil and nextTry are
         * epoch seconds before which check refuses any request.
         */
        String day = "";
        int used;
        int budget = 9000;
        int failures;
        int searches;
        double blockedUntil;
        double nextTry;

        /** Calendar day (yyyy-MM-dd) in Pacific time for the given epoch seconds. */
        public static String pacificDay(double seconds) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
            // Casting to long drops fractions below a millisecond, which cannot change the date.
            c.setTimeInMillis((long) (seconds * 1000));
            return String.format(Locale.ROOT, "%04d-%02d-%02d",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Only the daily counters reset here. failures, blockedUntil and nextTry are left alone
         * because they already carry their own expiry times.
         */
        private void roll(double now) {
            String day = pacificDay(now);
            if (!day.equals(this.day)) {
                this.day = day; used = 0; searches = 0;
            }
        }

        /** Returns null, "backoff", "budget" or "quota" before a request. */
        public String check(int cost, double now) {
            roll(now);
            // The order sets precedence: a quota block beats a backoff, which beats the budget
            // test. With used 8950 and cost 100, 9050 > 9000 gives "budget".
            if (now < blockedUntil) return "quota";
            if (now < nextTry) return "backoff";
            return used + cost > budget ? "budget" : null;
        }

        public void spend(int cost, double now, boolean search) {
            roll(now);
            used += cost;
            if (search) searches++;
        }

        /**
         * This clears the backoff but not blockedUntil, so a quota block still lasts until the
         * Pacific reset.
         */
        public void succeeded() { failures = 0; nextTry = 0; }

        public void failed(String kind, double now) {
            // A "quota" failure blocks until the next Pacific midnight. For "transient",
            // failures++ uses the old count, so the waits run 30, 60, 120 seconds and so on,
            // capped at 3600 from the eighth failure (3840 > 3600). Any other kind waits a fixed
            // 60 seconds but still raises failures, which lengthens a later transient backoff.
            if ("quota".equals(kind)) blockedUntil = nextReset(now);
            else if ("transient".equals(kind))
                nextTry = now + Math.min(3600, 30 * Math.pow(2, failures++));
            else { failures++; nextTry = now + 60; }
        }

        public boolean mayRefresh(int cost, double now) {
            // Background refreshes may only use the first half of the budget, by integer division.
            // With budget 9000, used 4400 plus cost 100 reaches exactly 4500 and is allowed.
            return check(cost, now) == null && used + cost <= budget / 2;
        }

        public String json() {
            try {
                return new JSONObject().put("day", day).put("used", used).put("budget", budget)
                    .put("failures", failures).put("searches", searches)
                    .put("blockedUntil", blockedUntil).put("nextTry", nextTry).toString();
            } catch (Exception e) { return "{}"; }
        }

        /**
         * A body that does not parse as JSON yields a fresh Quota. Missing fields fall back to
         * zero, the default budget of 9000, or an empty day.
         */
        public static Quota of(String body) {
            Quota q = new Quota();
            try {
                JSONObject j = new JSONObject(body);
                q.day = j.optString("day"); q.used = j.optInt("used"); q.budget = j.optInt("budget", 9000);
                q.failures = j.optInt("failures"); q.searches = j.optInt("searches");
                q.blockedUntil = j.optDouble("blockedUntil", 0); q.nextTry = j.optDouble("nextTry", 0);
            } catch (Exception ignored) {}
            return q;
        }

        /** Epoch seconds of the next midnight in Pacific time. */
        public static double nextReset(double seconds) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
            c.setTimeInMillis((long) (seconds * 1000));
            // Truncating to midnight and then adding a calendar day keeps local wall time. Across
            // a daylight-saving change the result can be 23 or 25 hours after that midnight.
            c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DATE, 1);
            return c.getTimeInMillis() / 1000.0;
        }
    }

    public static String videoId(String query) {
        String q = query.trim();
        if (q.matches("^[A-Za-z0-9_-]{11}$")) return q;
        Matcher m = Pattern.compile(
            "^https?://(?:www\\.|m\\.)?(?:youtu\\.be/|(?:youtube\\.com|youtube-nocookie\\.com)/"
            + "(?:watch\\?(?:.*&)?v=|embed/|shorts/|live/|v/))([A-Za-z0-9_-]{11})").matcher(q);
        return m.find() ? m.group(1) : null;
    }

    public static String browserSearchUrl(String query) {
        return "https://www.youtube.com/results?search_query=" + enc(query);
    }

    public static String searchUrl(String query, String key, int limit, String safeSearch) {
        // The limit is clamped to 1..50, so 0 becomes 1 and 80 becomes 50.
        int n = Math.max(1, Math.min(50, limit));
        return BASE + "/search?part=snippet&type=video&videoEmbeddable=true&maxResults=" + n
            + "&safeSearch=" + enc(safeSearch) + "&q=" + enc(query) + "&key=" + enc(key);
    }

    public static String videosUrl(List<String> ids, String key) {
        // Only the first 50 ids are joined into the request, and the rest are not sent.
        return BASE + "/videos?part=snippet,contentDetails&id="
            + enc(String.join(",", ids.subList(0, Math.min(50, ids.size())))) + "&key=" + enc(key);
    }

    public static List<VideoCache.Item> parseSearch(String body, double cachedAt) {
        List<VideoCache.Item> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONObject(body).optJSONArray("items");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                JSONObject id = item.optJSONObject("id");
                JSONObject s = item.optJSONObject("snippet");
                // Entries with no videoId are skipped, and so are upcoming broadcasts. Search
                // snippets carry no duration, so the item's duration is null.
                if (id == null || s == null || !id.has("videoId")
                    || "upcoming".equals(s.optString("liveBroadcastContent"))) continue;
                out.add(new VideoCache.Item(id.getString("videoId"), VideoText.decode(s.optString("title")),
                    VideoText.decode(s.optString("channelTitle")), null, thumb(s), cachedAt));
            }
        } catch (Exception ignored) {}
        return out;
    }

    public static List<VideoCache.Item> parseVideos(String body, double cachedAt) {
        List<VideoCache.Item> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONObject(body).optJSONArray("items");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                JSONObject s = item.optJSONObject("snippet");
                JSONObject details = item.optJSONObject("contentDetails");
                if (s == null) continue;
                // getString throws when "id" is absent, which stops parsing at that item.
                out.add(new VideoCache.Item(item.getString("id"), VideoText.decode(s.optString("title")),
                    VideoText.decode(s.optString("channelTitle")),
                    details == null ? null : seconds(details.optString("duration")), thumb(s), cachedAt));
            }
        } catch (Exception ignored) {}
        return out;
    }

    /** Classifies an error response; null for success, else "quota", "transient", "notEnabled", "badKey" or "other". */
    public static String failure(int status, String body) {
        // Statuses 1..399 count as success. Status 0 and negatives fall through to classification.
        // The reason comes from error.errors[0].reason, or else from error.status.
        if (status > 0 && status < 400) return null;
        String reason = "";
        try {
            JSONObject e = new JSONObject(body == null ? "{}" : body).optJSONObject("error");
            if (e != null) {
                JSONArray errors = e.optJSONArray("errors");
                if (errors != null && errors.length() > 0) reason = errors.getJSONObject(0).optString("reason");
                if (reason.isEmpty()) reason = e.optString("status");
            }
        } catch (Exception ignored) {}
        String normalized = reason.toLowerCase(Locale.ROOT);
        // Matching substrings of the lowercased reason catches both camelCase reasons and
        // UPPER_SNAKE statuses. Because reason checks come before status checks, a 403 whose
        // reason is quotaExceeded becomes "quota". A 403 with no reason becomes "badKey", a 503
        // becomes "transient" and a 404 becomes "other".
        if (normalized.contains("quotaexceeded") || normalized.contains("dailylimitexceeded")) return "quota";
        if (normalized.contains("ratelimitexceeded")) return "transient";
        if (normalized.contains("accessnotconfigured") || normalized.contains("service_disabled")) return "notEnabled";
        if (normalized.contains("keyinvalid") || normalized.contains("api_key_invalid")
            || normalized.contains("keyexpired") || normalized.contains("ipreferer")
            || normalized.contains("forbidden")) return "badKey";
        if (status == 0 || status == 429 || status >= 500) return "transient";
        if (status == 400 || status == 403) return reason.isEmpty() ? "badKey" : "other";
        return "other";
    }

    /** Parses an ISO 8601 duration (e.g. PT1H2M3S) into seconds; null unless positive. */
    public static Integer seconds(String iso) {
        if (iso == null || !iso.startsWith("P")) return null;
        // Digits build up until a unit letter consumes them. For P1DT2H3M4S that gives 86400 +
        // 7200 + 180 + 4 = 93784. Year units and M before T (months) are ignored, and a zero total
        // such as PT0S returns null.
        int total = 0; StringBuilder number = new StringBuilder(); boolean time = false;
        for (char c : iso.substring(1).toCharArray()) {
            if (c == 'T') { time = true; continue; }
            if (Character.isDigit(c)) { number.append(c); continue; }
            int n = number.length() == 0 ? 0 : Integer.parseInt(number.toString());
            number.setLength(0);
            if (c == 'D') total += n * 86_400;
            else if (c == 'W' && !time) total += n * 604_800;
            else if (c == 'H' && time) total += n * 3_600;
            else if (c == 'M' && time) total += n * 60;
            else if (c == 'S' && time) total += n;
        }
        return total > 0 ? total : null;
    }

    private static String thumb(JSONObject s) {
        JSONObject ts = s.optJSONObject("thumbnails");
        if (ts == null) return null;
        // Prefers the medium thumbnail and falls back to default. It returns null if neither has a
        // url.
        JSONObject t = ts.optJSONObject(ts.optJSONObject("medium") == null ? "default" : "medium");
        return t == null ? null : t.optString("url", null);
    }

    public static String enc(String v) {
        // URLEncoder writes spaces as '+', which this turns into %20. A literal plus was already
        // encoded as %2B, so the replace leaves it alone.
        try { return URLEncoder.encode(v, "UTF-8").replace("+", "%20"); }
        catch (UnsupportedEncodingException ex) { return v; }
    }
}
