package ai.valtabex.steertts.demo;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps parser intents to generic skill names and emits the format-4 dialogue fact events
 * ({@code steer.ask}, {@code steer.confirm}, {@code steer.entity}, {@code steer.list}).
 */
final class DialogueEvents {

    /** Intent name to generic skill name. */
    static final Map<String, String> SKILL = new HashMap<>();

    /** Generic skill to the label of the entity its routing depends on. */
    static final Map<String, String> ENTITY = new HashMap<>();

    static {
        // Several intents share a skill; for example, MEDIA_DUCK and VIDEO_CLOSE both map to
        // media_control. No intent is listed twice, so the order of puts does not matter.
        for (String[] p : new String[][]{
                {"FIND_BOOK", "find_book"}, {"MEDIA_PLAY", "play_media"},
                {"MEDIA_CONTROL", "media_control"}, {"MEDIA_DUCK", "media_control"},
                {"MEDIA_RESTORE", "media_control"}, {"VIDEO_PLAY", "play_media"},
                {"VIDEO_CONTROL", "media_control"}, {"VIDEO_CLOSE", "media_control"},
                {"VIDEO_SEARCH", "web_search"}, {"WEB_SEARCH", "web_search"},
                {"CALL", "call"},
                {"CLARIFY", "clarify"}, {"ANNOUNCE_NOW", "announce"}})
            SKILL.put(p[0], p[1]);
        for (String i : new String[]{"PAUSE", "RESUME", "AGAIN", "NEXT", "BACK", "FASTER", "SLOWER",
                "SLEEP", "READ_PARAGRAPH", "STOP_SPEAKING"}) SKILL.put(i, "set_reading");
        for (String i : new String[]{"MUSIC", "MUSIC_MOOD", "MUSIC_EDIT", "MUSIC_TRACK"})
            SKILL.put(i, "music");
        for (String i : new String[]{"OPEN_LINK", "READ_VISIBLE", "READ_SELECTION",
                "READ_CLIPBOARD", "DESCRIBE_SCREEN", "ASK_PAGE", "OPEN_DOC"})
            SKILL.put(i, "open_page");
        for (String i : new String[]{"OPEN_APP", "MUTE_APP", "NAVIGATE"}) SKILL.put(i, "open_app");
        for (String i : new String[]{"MESSAGE", "REPLY", "EMAIL", "OPEN_CHAT"}) SKILL.put(i, "send_message");
        for (String i : new String[]{"DICTATE", "UNDO_TYPED"}) SKILL.put(i, "dictate");
        for (String i : new String[]{"TIME", "DATE", "BATTERY", "CALENDAR", "TIME_LEFT",
                "CATCH_UP", "LAST_MESSAGE", "SUMMARIZE", "ASK_MODEL", "SAY_UNKNOWN"})
            SKILL.put(i, "answer");
        for (String i : new String[]{"MONITOR_START", "MONITOR_STOP", "MONITOR_NOTE"})
            SKILL.put(i, "monitor");
        // The entity each routing depends on, by label only (no value, no intent name).
        ENTITY.put("open_app", "app");
        ENTITY.put("send_message", "person");
        ENTITY.put("call", "person");
        ENTITY.put("open_page", "page");
    }

    private DialogueEvents() {}

    public static void ask(String kind, int presented, boolean opened) {
        // Does nothing unless DirectorLog.format4 is set, as with every emitter here.
        if (DirectorLog.format4) DirectorLog.emit("steer.ask", "kind", kind, "n", presented,
                "state", opened ? "open" : "done");
    }

    public static void confirm(String action, boolean opened) {
        // Only these four names are logged as they are. Any other action, including null, is
        // logged as "other".
        if (!("MESSAGE".equals(action) || "CALL".equals(action) || "OPEN_LINK".equals(action)
                || "FORGET_MEMORY".equals(action))) action = "other";
        if (DirectorLog.format4) DirectorLog.emit("steer.confirm", "a", action,
                "state", opened ? "open" : "done");
    }

    /** Emits an entity fact by its kind label. */
    public static void entity(String kind) {
        if (DirectorLog.format4) DirectorLog.emit("steer.entity", "kind", kind);
    }

    public static void executed(String action) {
        String s = genericSkill(action);
        if (s == null) return;
        // The skill event is emitted before the entity fact.
        SkillOut.emit(s, action, true, null, null, null, null, null, null, null);
        // play_media has no ENTITY entry, so VIDEO_PLAY names "video" explicitly. Skills without
        // an entry emit no entity fact.
        String e = "VIDEO_PLAY".equals(action) ? "video" : ENTITY.get(s);
        if (e != null) entity(e);
    }

    /** The generic skill for an intent, or null for unknown intents and for find_book,
     *  play_media and media_control unless the intent is a VIDEO_ one. */
    public static String genericSkill(String action) {
        String s = action == null ? null : SKILL.get(action);
        if (s == null) return null;
        // So FIND_BOOK and MEDIA_PLAY give null, while VIDEO_PLAY gives play_media and
        // VIDEO_CONTROL gives media_control.
        if ((s.equals("find_book") || s.equals("play_media") || s.equals("media_control"))
                && !action.startsWith("VIDEO_"))
            return null;
        return s;
    }

    public static void list(String kind, int presented) {
        if (DirectorLog.format4) DirectorLog.emit("steer.list", "kind", kind, "n", presented);
    }
}
