package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The extra fields of the "log everything heard" developer mode: which sensitive classes a heard
 * phrase holds (money, codes, contacts), never the words themselves, and how a game round ended.
 */
final class ArcAllRows {
    private ArcAllRows() {}

    /** Amounts of money, written or spoken: "$12", "12.50 euros", "twenty bucks". */
    private static final Pattern MONEY = Pattern.compile(
            "[$€£¥]\\s?\\d|\\b\\d[\\d,.]*\\s?(?:k|m|bn)?\\s?(?:dollars?|euros?|pounds?|bucks|quid|cents?|pence|yen|usd|eur|gbp)\\b"
                    + "|\\b(?:dollars?|euros?|pounds?|bucks|quid|cents?)\\b",
            Pattern.CASE_INSENSITIVE);
    /** Codes: a run of 4 to 8 digits, or four or more spoken digits in a row, or a code word. */
    private static final Pattern CODE = Pattern.compile(
            "(?<![\\d-])\\d{4,8}(?![\\d-])"
                    + "|\\b(?:(?:zero|oh|one|two|three|four|five|six|seven|eight|nine)\\s+){3,}"
                    + "(?:zero|oh|one|two|three|four|five|six|seven|eight|nine)\\b"
                    + "|\\b(?:code|pin|password|passcode|otp|verification|one time)\\b",
            Pattern.CASE_INSENSITIVE);
    /** Contacts: a phone number, an e-mail address (typed or spoken), or a person to call or write to. */
    private static final Pattern CONTACT = Pattern.compile(
            "\\+?\\d[\\d ()-]{7,}\\d"
                    + "|\\b[\\w.+-]+@[\\w-]+\\.[\\w.]+\\b"
                    + "|\\b\\w+ at \\w+ dot (?:com|net|org|co|io)\\b"
                    + "|\\b(?:call|phone|ring|text|message|email|e-mail|contact|dial)\\s+(?!(?:me|it|that|this|the|a|an|back|again|aloud)\\b)\\w+",
            Pattern.CASE_INSENSITIVE);

    /** The sensitive classes in a heard phrase, in a fixed order; empty when it has none. */
    public static Object tagClasses(String text) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty()) return out;
        if (MONEY.matcher(text).find()) out.add("money");
        // A phone number is a contact, not a code, so digits inside one do not count twice.
        String rest = CONTACT.matcher(text).replaceAll(" ");
        if (CODE.matcher(rest).find()) out.add("code");
        if (!rest.equals(text)) out.add("contact");
        return out;
    }

    /** How one round of a game ended: skipped, scored, heard without a score, or missed. */
    public static String gameOutcome(boolean heard, boolean scored, boolean skipped) {
        if (skipped) return "skipped";
        if (scored) return "scored";
        return heard ? "heard" : "missed";
    }
}
