package ai.valtabex.steertts.demo;

/**
 * When an action has to ask before it acts.
 */
final class ConfirmTier {

    private ConfirmTier() {}

    /** Actions that always ask first, whatever the policy says. */
    static final java.util.Set<String> ALWAYS = new java.util.HashSet<>(java.util.Arrays.asList(
            "OPEN_LINK", "CALL", "MESSAGE", "EMAIL", "FORGET_MEMORY"));

    // How long after the question a yes still counts.
    static final long WINDOW_MS = 20_000;

    public enum Gate { RUN, CONFIRM, NOTHING }

    /** A reply command asks its own question, so it needs no extra confirmation. */
    public static boolean asksItself(DirectorCommand.Exec exec) {
        // A null exec or command is simply treated as not asking itself.
        return exec != null && exec.kind == DirectorCommand.Kind.COMMAND
                && exec.command != null && exec.command.kind == VoiceCommand.Kind.REPLY;
    }

    /** Decides whether an action runs, asks first, or does nothing. */
    public static Gate gate(String action, String policy) {
        // Checked first, so IGNORE or NONE wins even over an ALWAYS action.
        if (action == null || "NONE".equals(action) || "IGNORE".equals(policy)) {
            return Gate.NOTHING;
        }
        // Any other policy value, including null, runs directly unless the action is in ALWAYS.
        return ALWAYS.contains(action) || "CONFIRM".equals(policy)
                ? Gate.CONFIRM : Gate.RUN;
    }

    /** The spoken confirmation prompt, naming the search or link where there is one. */
    public static String question(DirectorCommand.Exec exec) {
        // exec.text is spoken as-is, inside the question.
        if (exec != null && exec.kind == DirectorCommand.Kind.WEB_SEARCH && exec.text != null) {
            return "Search the web for " + exec.text + "? Say yes to go ahead.";
        }
        if (exec != null && exec.kind == DirectorCommand.Kind.LINK && exec.text != null) {
            return "Open " + exec.text + "? Say yes to go ahead.";
        }
        return "Should I do that? Say yes to go ahead.";
    }

    /** Armed-and-fresh: only a yes within {@link #WINDOW_MS} of the question runs. */
    public static boolean runs(Boolean armed, long asked, long at) {
        // A null armed means no pending question. The limit is strict: asked at 1,000 ms, a yes at
        // 20,999 runs but one at 21,000 does not.
        return armed != null && armed && at - asked < WINDOW_MS;
    }
}
