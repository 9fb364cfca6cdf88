package ai.valtabex.steertts.demo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pull the readable text out of an HTML page with a few heuristics, so that a
 * shared link can be read aloud as plain text.
 */
final class Article {
    /** Advice given when a page cannot be fetched or read here: the user can Read this screen in a browser instead. */
    static final String BROWSER = "Open it in Chrome and use Read this screen.";
    /** Honest answer for pages we fetched but could not find text in, such as a paywall or a cookie wall behind an HTTP 200. */
    static final String THIN = "I found only a line or two on that page. " + BROWSER;
    /** Upper bounds on the downloaded page and on the text kept from it. */
    private static final int MAX_BYTES = 8 << 20;
    private static final int MAX_CHARS = 2_000_000;
    private static final Pattern URL_RE = Pattern.compile("https?://\\S+");

    final String title;
    final String text;
    final boolean found;

    private Article(String title, String text) {
        this(title, text, true);
    }

    private Article(String title, String text, boolean found) {
        this.title = title;
        this.text = text;
        this.found = found;
    }

    /**
     * Without a URL no host is known, so only og:site_name can trim the title.
     */
    public static Article extract(String html) { return extract(html, null); }

    public static Article extract(String html, String url) {
        // Strip the page's own furnishing so we do not hear the menus
        html = html.replaceAll("(?is)<(script|style|noscript|svg|nav|header|footer|aside|form|figure)\\b.*?</\\1>", " ");

        // The pattern needs property before content inside the meta tag; otherwise <title> is
        // used.
        String og = first(html, "(?is)<meta[^>]+property=[\"']og:title[\"'][^>]+content=[\"']([^\"']+)");
        String bodyTitle = first(html, "(?is)<title[^>]*>(.*?)</title>");
        String title = og != null ? og : bodyTitle;

        // The <article> body is tried first. With under 500 characters of paragraphs, or no
        // <article> at all, the whole page is used.
        String body = first(html, "(?is)<article\\b[^>]*>(.*?)</article>");
        body = paragraphs(body);
        if (body.length() < 500) body = paragraphs(html);
        if (body.length() > MAX_CHARS) {
            // Cut at the last sentence end before the limit when there is one.
            int cut = body.lastIndexOf(". ", MAX_CHARS);
            // cut + 1 keeps the full stop. With no ". " before the limit, the text is cut at
            // MAX_CHARS.
            body = body.substring(0, cut > 0 ? cut + 1 : MAX_CHARS);
        }

        // The title is said first, without the site's name; og:site_name and the host tell which part that is.
        String site = first(html, "(?is)<meta[^>]+property=[\"']og:site_name[\"'][^>]+content=[\"']([^\"']+)");
        String hint = null;
        if (url != null) try { hint = new URL(url).getHost(); } catch (MalformedURLException e) { /* keep null */ }
        // Title and site name are cleaned before they are compared, so tags and entities do not
        // keep them apart. A null title gives no header.
        String header = title == null ? null : siteless(clean(title), site == null ? null : clean(site), hint);

        if (body.isEmpty()) {
            // No paragraphs found: say so rather than read nothing.
            String spoken = (header != null ? header + ". " : "") + "I couldn't find an article on that page.";
            // found is false, so thin() reports true and resolve answers with THIN.
            return new Article(header, spoken, false);
        }
        // The header goes on its own first line so thin() can skip it when counting the article's
        // words.
        return new Article(header, (header != null ? header + ".\n" : "") + body);
    }

    /** Tags become spaces, since a run-together word reads aloud worse than one space too many, and entities
     are decoded so that "&amp;" is not read out word for word. */
    private static String clean(String html) {
        String s = html.replaceAll("(?s)<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
                .replace("&rsquo;", "'").replace("&lsquo;", "'").replace("&ldquo;", "\"").replace("&rdquo;", "\"")
                .replace("&mdash;", ", ").replace("&ndash;", "-").replace("&hellip;", "...");
        // Numeric entities are decimal without x and hex with it, so "&#8217;" and "&#x2019;" both
        // give U+2019. Digits that do not parse in base 10, or that name no code point, become a
        // space.
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String one;
            try { one = new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16))); }
            catch (IllegalArgumentException bad) { one = " "; }
            // quoteReplacement keeps a decoded "$" or "\" from being read as a group reference.
            m.appendReplacement(out, Matcher.quoteReplacement(one));
        }
        m.appendTail(out);
        // "&amp;" goes last, so "&amp;lt;" stays "&lt;" rather than being decoded twice.
        return out.toString().replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection c = null;
        // Follow redirects by hand: HttpURLConnection will not cross from
        // http to https on its own.
        for (int hops = 0; hops < 5; hops++) {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(8_000);
            c.setReadTimeout(8_000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 16) SteerTTS");
            int code = c.getResponseCode();
            String next = c.getHeaderField("Location");
            // Anything but a 3xx carrying a Location ends the loop, and that response is the one
            // read below.
            if (code / 100 != 3 || next == null) break;
            // Each redirect connection is closed before the next opens; the last one is closed in
            // the finally block below.
            c.disconnect();
            // A relative Location is resolved against the current URL, and each hop is moved to
            // https.
            url = new URL(new URL(url), next).toString().replaceFirst("^http://", "https://");
        }
        // Only the status is judged here; the body is checked once it has been read.
        String refuse = refusal(c.getResponseCode(), null);
        if (refuse != null) { c.disconnect(); throw new Extract.Unsupported(refuse); }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            // The size is checked before each read, so up to 65,535 bytes past MAX_BYTES (8 << 20
            // = 8,388,608) can be kept. A read of -1 or 0 ends the loop.
            int n;
            while (out.size() < MAX_BYTES && (n = in.read(buf)) > 0) out.write(buf, 0, n);

            Charset charset = StandardCharsets.UTF_8;
            String ctype = c.getContentType();
            // The charset comes from Content-Type. Without one, or with a name the platform does
            // not know, UTF-8 is used.
            Matcher m = ctype == null ? null : Pattern.compile("charset=([\\w-]+)").matcher(ctype);
            if (m != null && m.find()) {
                try { charset = Charset.forName(m.group(1)); }
                catch (Exception unknown) { /* keep UTF-8 */ }
            }
            String page = out.toString(charset.name());
            // Challenge walls arrive over HTTP 200 with their own markup, so
            // the body is checked as well.
            refuse = refusal(200, page);
            if (refuse != null) throw new Extract.Unsupported(refuse);
            return page;
        } finally { c.disconnect(); }
    }

    /**
     * Group 1 of the first match, or null when html is null or nothing matches.
     */
    private static String first(String html, String re) {
        if (html == null) return null;
        Matcher m = Pattern.compile(re).matcher(html);
        return m.find() ? m.group(1) : null;
    }

    /** A link alone or with a few words around it; longer text that merely contains a URL is read as text. */
    public static boolean isLink(String text) {
        Matcher m = URL_RE.matcher(text);
        // Only the first URL counts. A 40-character link in 139 characters of text leaves 99 and
        // is a link; in 140 characters it is text.
        return m.find() && text.length() - m.group().length() < 100;
    }

    /** Concatenate <p> bodies that survived the boilerplate pass. */
    private static String paragraphs(String html) {
        if (html == null) return "";
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("(?is)<p\\b[^>]*>(.*?)</p>").matcher(html);
        while (m.find()) {
            // Markers are removed before the 40-character test, so a paragraph of markers alone is
            // dropped.
            String p = uncited(clean(m.group(1)));
            if (p.length() < 40) continue; // nav crumbs, captions, button labels
            out.append(p).append('\n');
        }
        return out.toString().trim();
    }

    /** Removes citation and footnote markers such as "[12]" or "[citation needed]"; other bracketed text stays. */
    public static String uncited(String text) {
        // Leading whitespace goes with the marker, so "word [12]." becomes "word.". A single
        // lowercase letter such as "[a]" also counts as a marker.
        return text.replaceAll("\\s*\\[\\s*(?:\\d{1,3}|[a-z]|citation needed|note \\d+|nb \\d+|clarification needed)\\s*\\]", "");
    }

    /** Whether the text is too little to be the article: fewer than 60 words after the title and no long line
     in CJK or other scripts at U+3000 and above, which are not separated by spaces. */
    public boolean thin() {
        if (!found) return true;
        String[] lines = text.split("\n");
        int words = 0, mass = 0;
        for (int i = title == null ? 0 : 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (!line.isEmpty()) words += line.split("\\s+").length;
            // One long line in a script at U+3000 or above is enough, as its words are not split
            // by spaces.
            if (line.length() >= 160 && line.codePoints().anyMatch(cp -> cp >= 0x3000)) mass = 1;
        }
        return words < 60 && mass == 0;
    }

    /** Why a response with this status and body must not be read aloud, or null when it may. */
    public static String refusal(int status, String body) {
        if (status == 401 || status == 402 || status == 403 || status == 429 || status == 451)
            return "That site doesn't let apps fetch its pages. " + BROWSER;
        if (status == 404 || status == 410)
            return "That page doesn't exist any more (the site says it was not found).";
        // Every other 4xx and 5xx. Codes below 400, including a 3xx, pass.
        if (status >= 400) return "That site didn't send the page (error " + status + "). " + BROWSER;
        if (body == null) return null;
        // Only the front of the document is checked.
        if (body.length() > 60_000) body = body.substring(0, 60_000);
        String t = first(body, "(?is)<title[^>]*>(.*?)</title>");
        t = t == null ? "" : clean(t).toLowerCase();
        String[] english = {
            "just a moment", "attention required", "access denied", "are you a robot",
            "are you human", "verify you are human", "security check",
            "please wait while we verify", "pardon our interruption", "bot verification",
            "one more step", "ddos-guard",
        };
        for (String marker : english) {
            // The place that names a wall is the start or end of a title; an
            // interior occurrence is more likely an article about the wall.
            if (t.startsWith(marker) || t.endsWith(marker) || t.contains(marker + " |"))
                return "That site showed Steer a check for robots instead of the page. " + BROWSER;
        }
        // A short page that asks for JavaScript or carries a challenge script is a wall too.
        if (body.length() < 3_000
            && Pattern.compile("(?i)please enable (?:js|javascript)|enable javascript and cookies|captcha-delivery|cf-chl")
                .matcher(body).find())
            return "That site showed Steer a check for robots instead of the page. " + BROWSER;
        return null;
    }

    /** The text itself, or, when it is a link, the article fetched from it. Pages that cannot be read end in
     Extract.Unsupported with a message meant to be spoken. */
    public static Article resolve(String text) throws Extract.Unsupported {
        // Plain text is kept as it is, with no title, and counts as found.
        if (!isLink(text)) return new Article(null, text);
        Matcher m = URL_RE.matcher(text);
        // isLink has already found a match, so this find succeeds.
        m.find();
        // Some sites still serve some pages over plain http
        String link = m.group().replaceFirst("^http://", "https://");
        // Unsupported is rethrown as it is, so its spoken message is not replaced by the generic
        // one below.
        try {
            Article a = extract(fetch(link), link);
            if (a.thin()) throw new Extract.Unsupported(THIN);
            return a;
        }
        catch (Extract.Unsupported refused) { throw refused; }
        catch (Exception e) {
            // Captive portal, airplane mode, DNS, timeout.
            throw new Extract.Unsupported("Couldn't open that link. Check the connection, or share the article's text instead.");
        }
    }

    /** Drop the site's own name from the end of the page title: "Some Story | Example News" becomes "Some Story".
     Only when the last part matches og:site_name or a part of the host; a hyphen inside the title survives. */
    public static String siteless(String title, String site, String host) {
        // The lazy first part and a last part with no separator characters split the title at its
        // last spaced separator: "Some Story - Example News" gives "Some Story" and "Example
        // News". "Spider-Man" has no spaces round its hyphen, so it is no separator.
        Matcher m = Pattern.compile("^(.{3,}?)\\s+[-–—|·:]\\s+([^-–—|·:]{2,40})$").matcher(title);
        if (!m.find()) return title;
        // A site name of punctuation alone squashes to empty and would prefix every part, hence
        // the isEmpty guard below. With site "Example", "Example News" (two words) is dropped too.
        String part = squash(m.group(2));
        // The site's own name, or a short part that starts with it.
        if (site != null && (squash(site).equals(part)
                || (!squash(site).isEmpty() && part.startsWith(squash(site)) && m.group(2).trim().split("\\s+").length <= 3)))
            return m.group(1);
        // A part that is one label of the page's host, however it is cased.
        if (host != null && !part.isEmpty())
            for (String label : host.toLowerCase().split("\\."))
                if (squash(label).equals(part)) return m.group(1);
        return title;
    }

    /**
     * Keeps only letters and digits, lowercased: "Example-News" and "example news" both give
     * "examplenews".
     */
    private static String squash(String s) {
        return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
