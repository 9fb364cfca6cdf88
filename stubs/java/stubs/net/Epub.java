// Stand-in: builds the EPUB files that the Project Gutenberg stand-in serves, from the texts in
// Books.java, laid out the way Gutenberg's own EPUBs are (container.xml, an OPF package, an NCX
// and an EPUB 3 nav, one XHTML file per part, the START/END markers). Not part of the app.
package stubs.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A minimal valid EPUB (3, with an EPUB 2 NCX as well) for one stand-in book. */
final class Epub {
    private Epub() {}

    /** The book as an EPUB; {@code cover} (JPEG bytes, or null) is packed as its cover image. */
    static byte[] build(Books.Book b, byte[] cover) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                // The mimetype comes first and uncompressed, as the OCF container format requires.
                byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
                ZipEntry m = new ZipEntry("mimetype");
                m.setMethod(ZipEntry.STORED);
                m.setSize(mime.length);
                CRC32 crc = new CRC32();
                crc.update(mime);
                m.setCrc(crc.getValue());
                zip.putNextEntry(m);
                zip.write(mime);
                zip.closeEntry();

                put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                    + "  <rootfiles>\n"
                    + "    <rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>\n"
                    + "  </rootfiles>\n"
                    + "</container>\n");

                int n = b.parts.length;
                StringBuilder items = new StringBuilder(), spine = new StringBuilder(),
                    points = new StringBuilder(), links = new StringBuilder();
                String upper = b.title.toUpperCase(java.util.Locale.ROOT);

                // Front matter: the header with the START marker, then the title.
                put(zip, "OEBPS/wrap0000.xhtml", page(b.title, "<section class=\"pg-boilerplate\">\n"
                    + "<h1>The Project Gutenberg eBook of " + esc(b.title) + "</h1>\n"
                    + "<p>A shortened stand-in copy: the opening pages only, made for testing.</p>\n"
                    + "<p>Title: " + esc(b.title) + "</p>\n"
                    + "<p>Author: " + esc(b.author) + "</p>\n"
                    + "<p>Language: English</p>\n"
                    + "<p>*** START OF THE PROJECT GUTENBERG EBOOK " + esc(upper) + " ***</p>\n"
                    + "</section>\n"
                    + "<h1>" + esc(b.title) + "</h1>\n<h2>by " + esc(b.author) + "</h2>\n"));
                items.append("    <item id=\"pg-header\" href=\"wrap0000.xhtml\" media-type=\"application/xhtml+xml\"/>\n");
                spine.append("    <itemref idref=\"pg-header\" linear=\"yes\"/>\n");

                for (int i = 0; i < n; i++) {
                    String file = "part" + (i + 1) + ".xhtml";
                    String heading = b.parts[i][0];
                    StringBuilder body = new StringBuilder("<div class=\"chapter\">\n");
                    if (!heading.isEmpty()) body.append("<h2 id=\"part").append(i + 1).append("\">").append(esc(heading)).append("</h2>\n");
                    for (String para : b.parts[i][1].trim().split("\\n\\s*\\n"))
                        body.append("<p>").append(italics(esc(para.trim().replace('\n', ' ')))).append("</p>\n");
                    body.append("</div>\n");
                    put(zip, "OEBPS/" + file, page(heading.isEmpty() ? b.title : heading, body.toString()));
                    items.append("    <item id=\"part").append(i + 1).append("\" href=\"").append(file)
                        .append("\" media-type=\"application/xhtml+xml\"/>\n");
                    spine.append("    <itemref idref=\"part").append(i + 1).append("\" linear=\"yes\"/>\n");
                    String label = esc(heading.isEmpty() ? b.title : heading);
                    points.append("    <navPoint id=\"np-").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\">\n")
                        .append("      <navLabel><text>").append(label).append("</text></navLabel>\n")
                        .append("      <content src=\"").append(file).append("\"/>\n    </navPoint>\n");
                    links.append("      <li><a href=\"").append(file).append("\">").append(label).append("</a></li>\n");
                }

                // Back matter: the END marker and a line of licence, which readers leave out.
                put(zip, "OEBPS/wrap0001.xhtml", page("The Full Project Gutenberg License",
                    "<section class=\"pg-boilerplate\">\n"
                    + "<p>*** END OF THE PROJECT GUTENBERG EBOOK " + esc(upper) + " ***</p>\n"
                    + "<p>This work is in the public domain; this stand-in copy is given away freely.</p>\n"
                    + "</section>\n"));
                items.append("    <item id=\"pg-footer\" href=\"wrap0001.xhtml\" media-type=\"application/xhtml+xml\"/>\n");
                spine.append("    <itemref idref=\"pg-footer\" linear=\"yes\"/>\n");

                put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<!DOCTYPE html>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">\n"
                    + "<head><title>Contents</title></head>\n<body>\n"
                    + "  <nav epub:type=\"toc\" id=\"toc\">\n    <ol>\n" + links + "    </ol>\n  </nav>\n"
                    + "</body>\n</html>\n");
                put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
                    + "  <head><meta name=\"dtb:uid\" content=\"http://www.gutenberg.org/" + b.id + "\"/></head>\n"
                    + "  <docTitle><text>" + esc(b.title) + "</text></docTitle>\n"
                    + "  <navMap>\n" + points + "  </navMap>\n</ncx>\n");
                items.append("    <item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n");
                items.append("    <item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n");
                // The image editions get only the painted cover as an image, and the part pages
                // hold no pictures, whereas the real image EPUBs also carry the book's own
                // illustrations where it has any.
                if (cover != null) {
                    zip.putNextEntry(new ZipEntry("OEBPS/cover.jpg"));
                    zip.write(cover);
                    zip.closeEntry();
                    items.append("    <item id=\"coverpage-image\" href=\"cover.jpg\" media-type=\"image/jpeg\" properties=\"cover-image\"/>\n");
                }

                put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">\n"
                    + "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                    + "    <dc:identifier id=\"id\">http://www.gutenberg.org/" + b.id + "</dc:identifier>\n"
                    + "    <dc:title>" + esc(b.title) + "</dc:title>\n"
                    + "    <dc:creator id=\"author_0\">" + esc(b.author) + "</dc:creator>\n"
                    + "    <meta refines=\"#author_0\" property=\"file-as\">" + esc(b.fileAs) + "</meta>\n"
                    + "    <dc:language>" + b.language + "</dc:language>\n"
                    + "    <dc:rights>Public domain in the USA.</dc:rights>\n"
                    + "    <dc:publisher>Project Gutenberg</dc:publisher>\n"
                    + "    <meta property=\"dcterms:modified\">2026-01-01T00:00:00Z</meta>\n"
                    + "  </metadata>\n"
                    + "  <manifest>\n" + items + "  </manifest>\n"
                    + "  <spine toc=\"ncx\">\n" + spine + "  </spine>\n"
                    + "</package>\n");
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String page(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE html>\n"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">\n"
            + "<head>\n<meta charset=\"utf-8\"/>\n<title>" + esc(title) + "</title>\n</head>\n"
            + "<body>\n" + body + "</body>\n</html>\n";
    }

    /** {@code _words_} become italic. */
    private static String italics(String s) {
        return s.replaceAll("_([^_]+)_", "<i>$1</i>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
