/*
 * Remembers video search results so that a repeated or similar request can be answered without a
 * new search, and keeps that memory within a byte budget. store, played and like update the item
 * and query maps, then changed evicts low-value entries, drops the cached Index and bumps
 * generation. answer first tries an exact normalised query through lookup, then builds or reuses
 * an Index of title, channel and query trigrams and picks the best hit if it clears the caller's
 * score and gap thresholds. toJson and fromJson carry both maps across sessions under a format
 * number.
 */
package ai.valtabex.steertts.demo;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local memory of video searches: the videos seen and the requests that led to
 * them, kept within a byte budget by evicting the least valuable entries.
 *
 * <p>Only non-empty result lists are remembered as queries.
 */
final class VideoCache {
    /**
     * One remembered video; fetched and used are seconds from the clock, plays counts playbacks
     * and hits counts how often a search returned it, and all of these feed value and the index
     * prior.
     */
    public static final class Item {
        String id, title, channel, thumb;
        Integer seconds;
        double fetched, used;
        int plays = 0, hits = 0;
        boolean liked = false;

        public Item(String id, String title, String channel, Integer seconds, String thumb, double fetched) {
            this.id = id;
            this.title = title;
            this.channel = channel;
            this.seconds = seconds;
            this.thumb = thumb;
            this.fetched = fetched;
            this.used = fetched;
        }

        /**
         * Absent seconds or thumb stay null rather than zero or empty, and a missing used falls
         * back to fetched, so a fresh record does not look older than it is.
         */
        public static Item of(JSONObject o) {
            Item c = new Item(o.optString("id"), o.optString("title"), o.optString("channel"),
                    o.has("seconds") ? o.optInt("seconds") : null,
                    o.has("thumb") ? o.optString("thumb") : null, o.optDouble("fetched", 0));
            c.used = o.optDouble("used", c.fetched);
            c.plays = o.optInt("plays");
            c.hits = o.optInt("hits");
            c.liked = o.optBoolean("liked");
            return c;
        }

        /**
         * seconds and thumb are written only when set, which lets of restore them as null on the
         * way back.
         */
        public JSONObject json() throws JSONException {
            JSONObject o = new JSONObject().put("id", id).put("title", title).put("channel", channel)
                    .put("fetched", fetched).put("used", used).put("plays", plays).put("hits", hits)
                    .put("liked", liked);
            if (seconds != null) o.put("seconds", seconds);
            if (thumb != null) o.put("thumb", thumb);
            return o;
        }

        /**
         * Estimated footprint: a fixed 150 bytes plus the UTF-8 length of each string, so a plain
         * ASCII id of 11 chars with a 40-char title and 10-char channel counts 211 bytes.
         */
        public int size() {
            return 150 + utf8(id) + utf8(title) + utf8(channel) + (thumb == null ? 0 : utf8(thumb));
        }

        public String watchUrl() {
            return "https://www.youtube.com/watch?v=" + id;
        }
    }

    /**
     * A remembered request: ids keeps the result order from store, and uses starts at 1 here but
     * store resets it to 0 before counting.
     */
    public static final class Query {
        List<String> ids = new ArrayList<>();
        double fetched, used;
        int uses = 1;
    }

    /**
     * Result of answer or lookup; via is "query", "channel" or "title", score is 1.0 for an exact
     * lookup, and fresh tells whether the data is within queryTTL.
     */
    public static final class Match {
        final List<Item> items;
        final double score;
        final String via;
        final boolean fresh;

        public Match(List<Item> items, double score, String via, boolean fresh) {
            this.items = items;
            this.score = score;
            this.via = via;
            this.fresh = fresh;
        }
    }

    /**
     * One scored index entry; kind 0 is a title form, 1 a channel name and 2 a remembered query,
     * whose name is the query key.
     */
    public static final class Hit {
        final String id;
        final int kind;
        final String name;
        final double score;

        public Hit(String id, int kind, String name, double score) {
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.score = score;
        }
    }

    /** Inverted trigram index over titles, channel names and remembered queries. */
    public static final class Index {
        /**
         * Parallel lists indexed by entry number; the posting lists store those numbers per
         * trigram, so entries are only ever appended.
         */
        private final List<String> ids = new ArrayList<>();
        private final List<Integer> kinds = new ArrayList<>();
        private final List<String> names = new ArrayList<>();
        private final List<Integer> lgramCounts = new ArrayList<>();
        private final List<Integer> sgramCounts = new ArrayList<>();
        private final List<Double> priors = new ArrayList<>();
        private final Map<Integer, List<Integer>> lgramPostings = new HashMap<>();
        private final Map<Integer, List<Integer>> sgramPostings = new HashMap<>();

        /** Per title: its written forms and its spoken form; then each channel once and each remembered query. */
        public Index(List<Item> items, Map<String, Query> queries) {
            // Sorting by id makes entry numbers, and which id represents each channel, the same
            // for the same contents; index passes a copy, so the cache map is untouched.
            items.sort((a, b) -> a.id.compareTo(b.id));
            Set<String> seenChannels = new HashSet<>();
            for (Item item : items) {
                // Prior rewards play history: 3 plays give 0.03 * log2(4) = 0.06, and a like adds
                // 0.04, a small nudge on top of a Dice score of at most 1.
                double prior = 0.03 * Math.log(1 + item.plays) / Math.log(2) + (item.liked ? 0.04 : 0);
                List<String> forms = VideoText.forms(item.title);
                String spoken = VideoText.spoken(item.title, 30);
                if (!spoken.isEmpty() && forms.stream().noneMatch(form -> sameForm(spoken, form))) {
                    forms.add(spoken);
                }
                for (String form : forms) {
                    add(item.id, 0, item.title, form, prior);
                }
                // Each channel is indexed once, case-insensitively, under the first item in id
                // order that carries it.
                if (!item.channel.isEmpty() && seenChannels.add(item.channel.toLowerCase(Locale.ROOT))) {
                    add(item.id, 1, item.channel, item.channel, 0);
                }
            }
            List<String> queryKeys = new ArrayList<>(queries.keySet());
            Collections.sort(queryKeys);
            for (String key : queryKeys) {
                if (!queries.get(key).ids.isEmpty()) {
                    // A query entry points at its first result id; answer looks the query up again
                    // by its key to return every result.
                    add(queries.get(key).ids.get(0), 2, key, key, 0);
                }
            }
        }

        /**
         * Entries whose text yields no letter and no sound trigrams are skipped, so they never
         * take an entry number.
         */
        private void add(String id, int kind, String name, String gram, double prior) {
            Set<Integer> lg = lgrams(gram);
            Set<Integer> sg = sgrams(gram);
            if (lg.isEmpty() && sg.isEmpty()) return;
            int idx = ids.size();
            ids.add(id);
            kinds.add(kind);
            names.add(name);
            lgramCounts.add(lg.size());
            sgramCounts.add(sg.size());
            priors.add(prior);
            for (int g : lg) {
                lgramPostings.computeIfAbsent(g, Index::newPostings).add(idx);
            }
            for (int g : sg) {
                sgramPostings.computeIfAbsent(g, Index::newPostings).add(idx);
            }
        }

        // Named bodies of the callbacks above, in the order they are used; the shared callback
        // classes (Digest$$ExternalSyntheticLambda2, Spoken$$ExternalSyntheticLambda9) call them too.
        static boolean sameForm(String spoken, String form) { return form.equalsIgnoreCase(spoken); }
        /**
         * Factories for computeIfAbsent; a score pair holds shared letter trigrams in slot 0 and
         * shared sound trigrams in slot 1.
         */
        static List<Integer> newPostings(Integer gram) { return new ArrayList<>(); }
        static int[] newScores(Integer doc) { return new int[2]; }

        /**
         * Scores each entry by Dice overlap of its letter trigrams and of its
         * sound trigrams with the probe's; title entries may also score by
         * recall for longer probes.  Returns at most limit hits, best first.
         */
        public List<Hit> search(String text, int limit) {
            // The probe is normalised first, so fillers such as "the" or "video" in a request do
            // not count against a match.
            String probe = VideoCache.normalise(text);
            Set<Integer> lg = lgrams(probe);
            Set<Integer> sg = sgrams(probe);
            if (lg.isEmpty() && sg.isEmpty()) return new ArrayList<>();
            // Only entries sharing at least one trigram are ever scored; LinkedHashMap keeps them
            // in first-seen order before sorting.
            Map<Integer, int[]> scored = new LinkedHashMap<>(); // doc -> [lexicalShared, phoneticShared]
            for (int g : lg) {
                for (int i : lgramPostings.getOrDefault(g, Collections.emptyList())) {
                    scored.computeIfAbsent(i, Index::newScores)[0]++;
                }
            }
            for (int g : sg) {
                for (int i : sgramPostings.getOrDefault(g, Collections.emptyList())) {
                    scored.computeIfAbsent(i, Index::newScores)[1]++;
                }
            }
            List<Hit> hits = new ArrayList<>();
            for (Map.Entry<Integer, int[]> e : scored.entrySet()) {
                int i = e.getKey();
                int[] shared = e.getValue();
                // Dice on letter trigrams: a 4-gram probe sharing 3 with a 6-gram entry scores
                // 2*3/(4+6) = 0.6.
                double lexical = 2 * shared[0] / (double) (lg.size() + lgramCounts.get(i));
                double recall = lg.isEmpty() ? 0 : shared[0] / (double) lg.size();
                double phonetic = sg.isEmpty() || sgramCounts.get(i) == 0
                        ? 0
                        : 2 * shared[1] / (double) (sg.size() + sgramCounts.get(i));
                // Recall lets a long probe that sits inside a longer title still win: 8 probe
                // grams all found in a 20-gram title give lexical 16/28 = 0.57 but 0.9 * 1.0 =
                // 0.9.
                double dice = Math.max(Math.max(lexical, phonetic),
                        kinds.get(i) == 0 && lg.size() >= 6 ? 0.9 * recall : 0);
                hits.add(new Hit(ids.get(i), kinds.get(i), names.get(i), priors.get(i) + dice));
            }
            // Ties on score favour titles over channels over queries, then the smaller id, so
            // results are deterministic.
            hits.sort((a, b) -> a.score != b.score
                    ? Double.compare(b.score, a.score)
                    : a.kind != b.kind ? a.kind - b.kind : a.id.compareTo(b.id));
            return hits.subList(0, Math.min(limit, hits.size()));
        }

        public int size() {
            return ids.size();
        }

        /**
         * Pads with ^ and $ and packs the low 10 bits of each of three chars into one int; "ab"
         * becomes "^ab$" with the two grams ^ab and ab$, and an empty term yields an empty set.
         */
        public static Set<Integer> grams(String term) {
            Set<Integer> result = new HashSet<>();
            String padded = "^" + term + "$";
            for (int i = 0; i + 2 < padded.length(); i++) {
                result.add(((padded.charAt(i) & 0x3ff) << 20)
                        | ((padded.charAt(i + 1) & 0x3ff) << 10)
                        | (padded.charAt(i + 2) & 0x3ff));
            }
            return padded.length() < 3 ? new HashSet<>() : result;
        }

        /**
         * Letters are lowercased, stripped of accents and joined with digits into one run, so
         * spaces and punctuation do not form grams.
         */
        public static Set<Integer> lgrams(String text) {
            String folded = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                    .replaceAll("\\p{M}", "");
            return grams(folded.replaceAll("[^\\p{L}\\p{N}]", ""));
        }

        /** Trigrams of the words' sound codes, joined together. */
        public static Set<Integer> sgrams(String text) {
            StringBuilder spelled = new StringBuilder();
            for (String word : text.split("[^\\p{L}\\p{N}]+")) {
                if (!word.isEmpty()) spelled.append(BookCatalog.sound(word));
            }
            return grams(spelled.toString());
        }
    }

    /**
     * fromJson ignores any saved state whose version differs from this number.
     */
    static final int FORMAT = 1;

    final Map<String, Item> items = new HashMap<>();
    final Map<String, Query> queries = new HashMap<>();
    private Index index;
    /**
     * Byte budget for bytes(); once it is exceeded, evict shrinks the cache to low times the
     * budget, 18874368 bytes with the defaults.
     */
    int maxBytes = 20 * 1024 * 1024;
    double low = 0.9;
    /**
     * Both TTLs are in seconds, matching clock; queryTTL decides the fresh flag of query matches.
     */
    double queryTTL = 259200;
    double videoTTL = 2592000;
    int maxQueries = 2000;
    /**
     * evicted counts every removed item or query; generation rises on every change and on each
     * successful lookup.
     */
    int evicted;
    int generation;
    /**
     * Seconds since the epoch as a double; it is a field so the time source can be replaced.
     */
    DoubleSupplier clock = () -> System.currentTimeMillis() / 1000.0;

    public VideoCache() {
    }

    /**
     * Every mutation ends here: the Index is rebuilt lazily on the next answer because entries may
     * have been added or evicted.
     */
    private void changed(double now) {
        evict(now);
        index = null;
        generation++;
    }

    private void evict(double now) {
        // First cap the query count by removing those least recently used, independent of the byte
        // budget.
        if (queries.size() > maxQueries) {
            List<Map.Entry<String, Query>> stale = new ArrayList<>(queries.entrySet());
            stale.sort(VideoCache::compareQueryUse);
            for (int i = 0; i < stale.size() - maxQueries; i++) {
                queries.remove(stale.get(i).getKey());
                evicted++;
            }
        }
        int used = bytes();
        if (used <= maxBytes) return;
        // Evicting down to a lower target rather than just under maxBytes leaves headroom, so the
        // next store does not evict again at once.
        int target = (int) (maxBytes * low);
        final class Candidate {
            String key;
            boolean query;
            double used;
            double value;
        }
        List<Candidate> candidates = new ArrayList<>();
        for (Item item : items.values()) {
            Candidate c = new Candidate();
            c.key = item.id;
            c.value = value(item, now);
            c.used = item.used;
            candidates.add(c);
        }
        for (Map.Entry<String, Query> q : queries.entrySet()) {
            double anchor = 0;
            for (String id : q.getValue().ids) {
                Item item = items.get(id);
                if (item != null) anchor = Math.max(anchor, value(item, now));
            }
            Candidate c = new Candidate();
            Query query = q.getValue();
            c.key = q.getKey();
            c.query = true;
            c.used = query.used;
            // A query is worth at most its best surviving video, minus 0.25 so it goes before a
            // video of equal value; with 3 uses just made and anchor 3, min(2 + 2, 3) - 0.25 =
            // 2.75.
            c.value = Math.min(anchor, Math.log(query.uses + 1) / Math.log(2)
                    + 2.0 * Math.pow(0.5, Math.max(0, now - query.used) / 1209600.0)) - 0.25;
            candidates.add(c);
        }
        // Lowest value goes first, then the least recently used, then by key, so eviction order is
        // deterministic.
        candidates.sort((a, b) -> a.value != b.value
                ? Double.compare(a.value, b.value)
                : a.used != b.used ? Double.compare(a.used, b.used) : a.key.compareTo(b.key));
        Set<String> passing = new HashSet<>();
        for (Candidate c : candidates) {
            if (used <= target) break;
            if (c.query) {
                Query query = queries.remove(c.key);
                if (query != null) {
                    // Subtracts the same per-query size that bytes() adds, keeping the running
                    // total consistent with it.
                    used -= 70 + utf8(c.key) + query.ids.size() * 14;
                    evicted++;
                }
            } else {
                Item item = items.remove(c.key);
                if (item != null) {
                    used -= item.size();
                    passing.add(c.key);
                    evicted++;
                }
            }
        }
        // Removed videos are dropped from every query's id list, and a query left with no ids is
        // removed too.
        if (!passing.isEmpty()) {
            Iterator<Map.Entry<String, Query>> it = queries.entrySet().iterator();
            while (it.hasNext()) {
                Query query = it.next().getValue();
                query.ids.removeIf(passing::contains);
                if (query.ids.isEmpty()) it.remove();
            }
        }
    }

    /** A match for a request already seen; null means nothing to offer. */
    public synchronized Match lookup(String request) {
        // An empty normalised key never matches, and ids whose items were evicted are skipped; if
        // none remain, null is returned.
        String key = normalise(request);
        Query query = key.isEmpty() ? null : queries.get(key);
        if (query == null) return null;
        List<Item> result = new ArrayList<>();
        for (String id : query.ids) {
            Item item = items.get(id);
            if (item != null) result.add(item);
        }
        if (result.isEmpty()) return null;
        query.used = clock.getAsDouble();
        query.uses++;
        // Only generation changes here, not the index, because the query set is unchanged.
        generation++;
        return new Match(result, 1.0, "query", query.used - query.fetched < queryTTL);
    }

    /**
     * titleAt is the minimum score for a title or channel hit and gap the lead it needs over the
     * best hit with another id; query and title matches both look at the top 12 hits.
     */
    public Match answer(String request, double titleAt, double gap) {
        Match exact = lookup(request);
        if (exact != null) return exact;
        List<Hit> hits = index().search(request, 12);
        if (hits.isEmpty()) return null;
        Hit top = hits.get(0);
        synchronized (this) {
            // A confident query match carries the whole request.
            if (top.kind == 2 && top.score >= 0.82) {
                Query query = queries.get(top.name);
                if (query != null) {
                    List<Item> result = new ArrayList<>();
                    for (String id : query.ids) {
                        Item item = items.get(id);
                        if (item != null) result.add(item);
                    }
                    if (!result.isEmpty()) {
                        return new Match(result, top.score, "query",
                                clock.getAsDouble() - query.fetched < queryTTL);
                    }
                }
            }
            // second is the next non-query hit with a different video id, so several forms of the
            // same title do not count as their own runner-up.
            Hit title = null;
            Hit second = null;
            for (Hit hit : hits) {
                if (hit.kind == 2) continue;
                if (title == null) title = hit;
                else if (second == null && !hit.id.equals(title.id)) second = hit;
            }
            if (title == null || items.get(title.id) == null) return null;
            // Channel hits need no gap over the runner-up.
            if (title.score < titleAt
                    || (title.score - (second == null ? 0 : second.score) < gap && title.kind != 1)) return null;
            List<Item> result = new ArrayList<>();
            if (title.kind == 1) {
                // A channel's name: offer what we have seen from that channel.
                String channel = items.get(title.id).channel.toLowerCase(Locale.ROOT);
                // The channel answer collects every stored item on that channel ignoring case, not
                // only indexed hits, ordered by answerOrder and capped at 10.
                for (Item item : items.values()) {
                    if (item.channel.toLowerCase(Locale.ROOT).equals(channel)) result.add(item);
                }
                result.sort(VideoCache::answerOrder);
                return new Match(result.subList(0, Math.min(10, result.size())), title.score, "channel", true);
            }
            result.add(items.get(title.id));
            // A title answer leads with the top title and fills up to 10 with other hit videos in
            // score order, each once.
            for (Hit hit : hits) {
                if (hit.kind == 2 || hit.id.equals(title.id) || items.get(hit.id) == null) continue;
                if (result.size() >= 10) break;
                if (!result.contains(items.get(hit.id))) result.add(items.get(hit.id));
            }
            return new Match(result, title.score, "title", true);
        }
    }

    /** Estimated size of the stored items and queries, in bytes. */
    public synchronized int bytes() {
        // Must use the same per-item and per-query sizes as evict, which subtracts them as it
        // removes entries.
        int total = 0;
        for (Item item : items.values()) total += item.size();
        for (Map.Entry<String, Query> e : queries.entrySet()) {
            total += 70 + utf8(e.getKey()) + 14 * e.getValue().ids.size();
        }
        return total;
    }

    public synchronized void clear() {
        items.clear();
        queries.clear();
        index = null;
        generation++;
    }

    /**
     * Built lazily from a copy of the items, because the Index constructor sorts the list it
     * receives.
     */
    public synchronized Index index() {
        if (index == null) index = new Index(new ArrayList<>(items.values()), queries);
        return index;
    }

    /**
     * Only a video already in the cache can be liked; unknown ids are ignored.
     */
    public synchronized void like(String videoId) {
        Item item = items.get(videoId);
        if (item == null) return;
        item.liked = true;
        item.used = clock.getAsDouble();
        changed(item.used);
    }

    /**
     * Example: "The Beatles & Queen – Videos" becomes "beatles and queen"; letters outside a to z
     * after accent removal turn into spaces, so an all non-Latin request normalises to empty.
     */
    public static String normalise(String text) {
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .replace("&", " and ")
                .replaceAll("[^a-z0-9 ]+", " ")
                .replaceAll("\\b(?:the|a|an|video|videos|on youtube|youtube)\\b", " ")
                .replaceAll(" +", " ")
                .trim();
    }

    /**
     * An unseen video is stored as the passed object itself, with its own fetched time and hits
     * left as they are.
     */
    public synchronized void played(Item title) {
        Item item = items.get(title.id);
        if (item == null) {
            item = title;
            items.put(title.id, item);
        }
        item.plays++;
        item.used = clock.getAsDouble();
        changed(item.used);
    }

    /**
     * New videos are stored as the passed objects and get at least one hit; known ones keep their
     * record and take only the non-empty fields of the new copy.
     */
    public synchronized void store(String request, List<Item> videos) {
        double now = clock.getAsDouble();
        for (Item video : videos) {
            Item item = items.get(video.id);
            if (item == null) {
                item = video;
                item.fetched = now;
                item.used = now;
                item.hits = Math.max(1, item.hits);
                items.put(item.id, item);
            } else {
                if (!video.title.isEmpty()) item.title = video.title;
                if (!video.channel.isEmpty()) item.channel = video.channel;
                if (video.seconds != null) item.seconds = video.seconds;
                if (video.thumb != null) item.thumb = video.thumb;
                item.fetched = now;
                item.used = now;
                item.hits++;
            }
        }
        String key = request == null ? "" : normalise(request);
        // A request is remembered only with a non-empty key and at least one video; its ids are
        // replaced with this result list, not merged.
        if (!key.isEmpty() && !videos.isEmpty()) {
            Query query = queries.get(key);
            if (query == null) {
                query = new Query();
                query.uses = 0;
                queries.put(key, query);
            }
            query.ids = new ArrayList<>();
            for (Item item : videos) query.ids.add(item.id);
            query.fetched = now;
            query.used = now;
            query.uses++;
        }
        changed(now);
    }

    /**
     * Any JSON error gives "{}", which fromJson reads as a wrong version and so as an empty cache.
     */
    public synchronized String toJson() {
        try {
            JSONObject root = new JSONObject();
            JSONObject itemsJson = new JSONObject();
            JSONObject queriesJson = new JSONObject();
            for (Item item : items.values()) itemsJson.put(item.id, item.json());
            for (Map.Entry<String, Query> e : queries.entrySet()) {
                Query query = e.getValue();
                queriesJson.put(e.getKey(), new JSONObject()
                        .put("ids", new JSONArray(query.ids))
                        .put("fetched", query.fetched)
                        .put("used", query.used)
                        .put("uses", query.uses));
            }
            return root.put("version", FORMAT).put("items", itemsJson).put("queries", queriesJson).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Most played first, then most recently used.
     */
    static int answerOrder(Item a, Item b) {
        return a.plays != b.plays ? b.plays - a.plays : Double.compare(b.used, a.used);
    }

    public static int utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Worth grows with plays, counted four times, hits and a like worth 8; recency adds up to 2,
     * halving every 1209600 seconds since last use. Plays 1 and hits 3 give log2(8) = 3, plus 2
     * just after use.
     */
    public double value(Item item, double now) {
        double worth = Math.log(1 + item.plays * 4.0 + item.hits + (item.liked ? 8 : 0)) / Math.log(2);
        return worth + 2.0 * Math.pow(0.5, Math.max(0, now - item.used) / 1209600.0);
    }

    /**
     * Earliest used first, so the oldest queries are trimmed first.
     */
    private static int compareQueryUse(Map.Entry<String, Query> a, Map.Entry<String, Query> b) {
        return Double.compare(a.getValue().used, b.getValue().used);
    }

    /**
     * A version mismatch returns an empty cache; a parse error midway keeps whatever was read
     * before it. Items are keyed by their own id field, not the JSON key.
     */
    public static VideoCache fromJson(String json) {
        VideoCache cache = new VideoCache();
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("version") != FORMAT) return cache;
            JSONObject itemsJson = root.optJSONObject("items");
            JSONObject queriesJson = root.optJSONObject("queries");
            if (itemsJson != null) {
                Iterator<String> it = itemsJson.keys();
                while (it.hasNext()) {
                    Item item = Item.of(itemsJson.getJSONObject(it.next()));
                    cache.items.put(item.id, item);
                }
            }
            if (queriesJson != null) {
                Iterator<String> it = queriesJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject q = queriesJson.getJSONObject(key);
                    Query query = new Query();
                    JSONArray ids = q.optJSONArray("ids");
                    if (ids != null) {
                        for (int i = 0; i < ids.length(); i++) query.ids.add(ids.getString(i));
                    }
                    query.fetched = q.optDouble("fetched");
                    query.used = q.optDouble("used");
                    query.uses = q.optInt("uses", 1);
                    cache.queries.put(key, query);
                }
            }
        } catch (JSONException ignored) {
        }
        return cache;
    }
}
