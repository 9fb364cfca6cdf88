package ai.valtabex.steertts.demo;

/**
 * How a skill came out (the format-4 {@code steer.skill} fact), and the one line spoken after
 * a play attempt, once the player has shown whether it started.
 */
final class SkillOut {
    private SkillOut() {}

    /** One skill outcome; null fields are left out. Does nothing unless DirectorLog.format4 is set. */
    public static void emit(String skill, String action, boolean handled, String reason, String app,
                            Integer results, Boolean list, Boolean opened, String verb, Long ms) {
        if (!DirectorLog.format4) return;
        DirectorLog.emit("steer.skill", "skill", skill, "a", action, "ok", handled, "why", reason,
                "app", app, "n", results, "list", list, "opened", opened, "verb", verb, "ms", ms);
    }

    /** What to say once the wait is decided: the title now playing, or why it isn't. */
    public static String playLine(PlayWait w, String title, String app) {
        String what = title == null || title.trim().isEmpty() ? "it" : title.trim();
        if (w.ok) return "Playing " + what + " on " + app + ".";
        if ("no_access".equals(w.err)) {
            return "I asked " + app + " to play " + what + ", but I can't see your media apps yet."
                    + " Turn on Steer's notification access.";
        }
        return app + " didn't start playing " + what + ". Try again, or open " + app + ".";
    }

    /** One play attempt: the player's state when it was asked, then what it did. */
    public static final class PlayWait {
        final String tool;
        /** When the play was asked for (elapsedRealtime ms). */
        final long at;
        /** The player's state at that moment, or null when it had no session. */
        final String baseline;
        boolean ok;
        String err;
        /** The latest state seen. */
        private String last;

        public PlayWait(String tool, long at, String baseline) {
            this.tool = tool;
            this.at = at;
            this.baseline = baseline;
        }

        /**
         * A new state ({@code title|artist|app|state|pos|dur}, or null): true once it decides the
         * attempt, that is when something other than the baseline plays.
         */
        public boolean onState(String signal, long now) {
            last = signal;
            if (!playsOther(signal)) return false;
            ok = true;
            err = null;
            return true;
        }

        /** Time is up: it played if the last state plays something other than the baseline; else it failed, unseen when no session can be seen. */
        public boolean onTimeout(boolean canSee) {
            ok = playsOther(last);
            err = ok ? null : canSee ? "not_playing" : "no_access";
            return true;
        }

        /** Whether the state plays something other than what the baseline was playing. */
        private boolean playsOther(String state) {
            return playing(state) && !(playing(baseline) && title(baseline).equals(title(state)));
        }

        private static boolean playing(String state) {
            if (state == null) return false;
            String[] f = state.split("\\|", -1);
            return f.length > 3 && "playing".equals(f[3]);
        }

        private static String title(String state) {
            return state.split("\\|", -1)[0];
        }
    }
}
