// Stand-in for web pages behind shared or spoken links: one test host, pages.example, that
// serves a short article, a redirect to it and an index. The article text is written for these
// tests. Not part of the app.
package stubs.net;

import java.nio.charset.StandardCharsets;

/**
 * Paths served on {@code https://pages.example}:
 * <ul>
 * <li>{@code /} : an index linking the article.</li>
 * <li>{@link #ARTICLE} : an HTML article with site furniture (nav, header, footer) around it.</li>
 * <li>{@code /old/lighthouse-keepers} : 301 to the article, relative Location.</li>
 * </ul>
 * Anything else is a 404 page.
 */
public final class Pages implements StandIns.Service {
    /** The host served. */
    public static final String HOST = "pages.example";
    /** Path of the article. */
    public static final String ARTICLE = "/articles/lighthouse-keepers.html";
    /** The article's full URL. */
    public static final String ARTICLE_URL = "https://" + HOST + ARTICLE;
    /** The article's headline, as a reader should announce it. */
    public static final String TITLE = "The Last Lighthouse Keepers";
    /** A sentence from the article's body. */
    public static final String FIRST_LINE = "For two centuries the lamps along the coast were kept alight by people who lived beside them.";

    static final Pages INSTANCE = new Pages();

    private Pages() {}

    @Override public Reply serve(Request r) {
        if (!r.reads()) return Reply.text(405, "text/plain; charset=utf-8", "Method Not Allowed");
        switch (r.path) {
            case "/":
                return html(200, page("Pages Example", "<h1>Pages Example</h1>\n<ul><li><a href=\"" + ARTICLE + "\">"
                    + TITLE + "</a></li></ul>\n"));
            case ARTICLE:
                return html(200, ARTICLE_HTML);
            case "/old/lighthouse-keepers":
                return Reply.redirect(301, ARTICLE);
            default:
                return html(404, page("Page not found | Pages Example",
                    "<h1>Page not found</h1>\n<p>There is no page at this address.</p>\n"));
        }
    }

    private static Reply html(int code, String body) {
        return new Reply(code, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"utf-8\"><title>" + title
            + "</title></head>\n<body>\n" + body + "</body>\n</html>\n";
    }

    private static final String ARTICLE_HTML = """
<!DOCTYPE html>
<html lang="en">
<head>
<meta charset="utf-8">
<meta property="og:title" content="The Last Lighthouse Keepers">
<meta property="og:site_name" content="Pages Example">
<title>The Last Lighthouse Keepers | Pages Example</title>
<style>body { font-family: serif; max-width: 40em; margin: auto; }</style>
<script>window.analytics = { page: function () {} };</script>
</head>
<body>
<header><a href="/">Pages Example</a> <p>Stories about the coast, the sea and the people who work beside it.</p></header>
<nav><a href="/">Home</a> · <a href="/articles/">Articles</a> · <a href="/about">About</a> · <p>Sign up for our weekly newsletter today.</p></nav>
<article>
<h1>The Last Lighthouse Keepers</h1>
<p class="byline">By the Pages Example staff</p>
<p>For two centuries the lamps along the coast were kept alight by people who lived beside them. A keeper trimmed the wicks at dusk, wound the clockwork that turned the lens, and sat up through the night to watch that the light never failed.</p>
<p>The work was lonely but exact. Every evening the keeper wrote the weather into a log book: the wind, the state of the sea, how far the light could be seen, and which ships had passed. Those books are now some of the best records we have of the weather of the last two hundred years.</p>
<p>Families often lived at the station together. Children rowed to school on calm days and stayed home when the sea was rough, and many learned to read the sky before they could read a book. Gardens were planted in whatever soil could be carried up from the shore.</p>
<p>Electric lamps and automatic switches slowly took the work away. One by one the stations were fitted with sensors that turned the light on at sunset, and the keepers were sent ashore. The last of them left their towers only a few decades ago.</p>
<p>The lights still turn tonight, watched by machines instead of people. But the log books remain, and in their careful daily lines you can still hear the keepers counting the ships home.</p>
</article>
<aside><p>Related: a short guide to reading old weather logs and what they tell us.</p></aside>
<footer><p>Copyright Pages Example. All rights reserved. Privacy policy and terms of use.</p></footer>
</body>
</html>
""";
}
