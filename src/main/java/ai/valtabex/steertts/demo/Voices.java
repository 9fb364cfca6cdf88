package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The voice catalogue loaded from model/voices.json, with featured voices, friendly names and the
 * user's favourites.
 */
final class Voices {

    /** Curated voice ids; the first two are the defaults for "female" and "male". */
    static final String[] FEATURED = {
        "voice_1688", "voice_2500", "voice_0010", "voice_1469", "voice_0185",
        "voice_0413", "voice_1226", "voice_0213"
    };

    /** Friendly display names, handed out in turn per gender. */
    private static final String[] FEMALE = {"Ava","Mia","Zoe","Lily","Emma","Nora","Ruby","Iris","Maya","Leah","Clara","Ella","Grace","Hazel","Ivy","Jade","Kate","Lena","Luna","Mila","Nina","Olive","Paige","Quinn","Rose","Sara","Tessa","Vera","Willow","Yara","Abby","Beth","Cora","Dana","Eva","Faith","Gemma","Hope","Isla","June","Kira","Lucy","Molly","Nadia","Opal","Piper","Rhea","Sofia","Tara","Una","Violet","Wren","Alice","Brooke","Chloe","Daisy","Eden","Fiona","Gwen","Holly","Ingrid","Joy","Kylie","Laura","Megan","Naomi","Olivia","Penny","Riley","Stella","Tina","Uma","Val","Wendy","Amber","Bella","Celia","Diana","Elise","Freya","Greta","Heidi","Irene","Jenna","Kelly","Lara","Martha","Nell","Orla","Phoebe","Rachel","Sienna","Thea","Ursula","Vivian","Zara","Anna","Bonnie","Carmen","Della","Erin","Flora","Gloria","Hannah","Isabel"};
    /**
     * Once a gender has more voices than its name array, the names repeat from the start.
     */
    private static final String[] MALE   = {"Leo","Max","Sam","Noah","Eli","Owen","Jack","Theo","Finn","Luke","Adam","Ben","Cole","Dan","Evan","Felix","Gus","Hugo","Ian","Jude","Kai","Liam","Milo","Nate","Oscar","Paul","Reed","Seth","Tom","Wade","Alex","Blake","Carl","Dean","Ezra","Frank","Grant","Hank","Isaac","Jake","Kyle","Lance","Mark","Neil","Otto","Pete","Ray","Scott","Troy","Vince","Will","Aaron","Brian","Chris","Derek","Eric","Fred","Gary","Henry","Ivan","Jason","Kevin","Leon","Mason","Nick","Omar","Peter","Ross","Simon","Tyler","Victor","Wes","Andy","Bruce","Caleb","David","Edward","Floyd","George","Harry","Jasper","Keith","Louis","Martin","Nolan","Oliver","Philip","Ralph","Steve","Tony","Walter","Arthur","Bryce","Connor","Dylan","Elliot","Gavin","Harvey","Jonah","Kurt","Logan","Miles","Nigel","Patrick","Roman","Silas","Toby"};

    /**
     * get() rebuilds this while byId is empty, so a failed load is tried again on the next call.
     */
    private static Voices instance;

    /** One catalogue voice: id, gender, pitch and pace attributes, and its friendly name. */
    public static final class Voice {
        final String id, gender, pitch, pace, name;
        public Voice(String id, String gender, String pitch, String pace, String name) {
            this.id = id; this.gender = gender; this.pitch = pitch; this.pace = pace; this.name = name;
        }

        /** Pitch word + pace word. */
        public String describe() {
            // Any other pitch, including the default "mid", reads as Warm; likewise any other pace
            // reads as steady.
            String p = "low".equals(pitch) ? "Deep" : "high".equals(pitch) ? "Bright" : "Warm";
            String s = "slow".equals(pace) ? "relaxed" : "fast".equals(pace) ? "brisk" : "steady";
            return p + ", " + s;
        }

        /** "Female" for female voices, "Male" for all others. */
        public String gender() {
            if ("female".equals(gender)) return "Female";
            return "Male";
        }
    }

    private final Map<String, Voice> byId = new LinkedHashMap<>();
    private final SharedPreferences prefs;

    private Voices(Context ctx) {
        prefs = ctx.getSharedPreferences("voices", Context.MODE_PRIVATE);
        try (InputStream in = ctx.getAssets().open("model/voices.json")) {
            JSONArray voices = new JSONObject(new String(in.readAllBytes())).getJSONArray("voices");
            // Names follow the file order, so reordering voices.json changes which voice gets
            // which name.
            int fi = 0, mi = 0;   // per-gender name counters
            for (int i = 0; i < voices.length(); i++) {
                JSONObject v = voices.getJSONObject(i);
                // A voice with no gender counts as female and takes a female name.
                String gender = v.optString("gender", "female");
                // getString throws if "name" is missing, which stops the load at that voice; the
                // voices read before it are kept.
                String id = v.getString("name");
                byId.put(id, new Voice(id, gender,
                    v.optString("pitch_register", "mid"), v.optString("pace", "average"),
                    "female".equals(gender) ? (FEMALE[fi++ % FEMALE.length]) : (MALE[mi++ % MALE.length])));
            }
        } catch (Exception e) {
            Log.e("SteerTTS", "voices", e);
        }
    }

    public static List<String> featuredIds() {
        return Arrays.asList(FEATURED);
    }

    public static synchronized Voices get(Context ctx) {
        // Rebuilt while the catalogue is empty, so a load that failed is retried.
        if (instance == null || instance.byId.isEmpty())
            instance = new Voices(ctx.getApplicationContext());
        return instance;
    }

    /**
     * A featured voice for a person, stable for the same name. The base voice for the tone ("female" or
     * null: FEATURED[0], "male": FEATURED[1], otherwise the tone itself) is left out of the choice.
     */
    public static String forPerson(String name, String tone) {
        // A tone that is a voice id is left out of the choice only if it is featured; otherwise
        // all eight featured voices stay candidates.
        String base = "female".equals(tone) || tone == null ? FEATURED[0]
                    : "male".equals(tone) ? FEATURED[1] : tone;
        List<String> alts = new ArrayList<>();
        for (String f : FEATURED) if (!f.equals(base)) alts.add(f);
        // Trimmed and lower-cased so that "Ann " and "ann" get the same voice.
        String key = name.trim().toLowerCase(Locale.ROOT);
        int h = 0;
        // Same polynomial as String.hashCode. It can overflow and go negative, and floorMod maps
        // the result into 0..size-1, for example floorMod(-10, 7) = 4.
        for (int i = 0; i < key.length(); i++) h = h * 31 + key.charAt(i);
        return alts.get(Math.floorMod(h, alts.size()));
    }

    /** The featured voices present in the catalogue, in FEATURED order. */
    public List<Voice> featured() {
        List<Voice> out = new ArrayList<>();
        // Featured ids that are missing from voices.json are skipped.
        for (String id : FEATURED) if (byId.containsKey(id)) out.add(byId.get(id));
        return out;
    }

    public List<Voice> all() { return new ArrayList<>(byId.values()); }

    /** Ids of the voices the user starred. */
    public Set<String> favourites() {
        // Copied, because the set returned by SharedPreferences must not be modified.
        return new HashSet<>(prefs.getStringSet("fav", Collections.emptySet()));
    }

    public boolean isFavourite(String id) { return favourites().contains(id); }

    public void toggleFavourite(String id) {
        Set<String> f = favourites();
        // remove returns false when the id is absent, so one call either unstars it or stars it.
        if (!f.remove(id)) f.add(id);
        prefs.edit().putStringSet("fav", f).apply();
    }

    /** The voice with this id, or null. */
    public Voice voice(String id) { return byId.get(id); }

    /**
     * The friendly name of a voice. Null or "female" means FEATURED[0], "male" means FEATURED[1];
     * anything else is taken as a voice id and returned as is when unknown.
     */
    public String nameOf(String style, SteerTTS tts) {
        String id = style;
        if (id == null || "female".equals(id)) id = FEATURED[0];
        else if ("male".equals(id)) id = FEATURED[1];
        Voice v = byId.get(id);
        // Falls back to the id itself when the voice is not in the catalogue.
        return v != null ? v.name : id;
    }
}
