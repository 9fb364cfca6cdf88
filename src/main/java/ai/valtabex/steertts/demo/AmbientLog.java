package ai.valtabex.steertts.demo;

/**
 * Always-listening events for the Director's stream: when the microphone opens and closes, and
 * the room's speech and quiet (levels and timing, never audio). Off unless the developer
 * setting is on; like every emitter, nothing happens while the stream is off.
 */
final class AmbientLog {
    private AmbientLog() {}

    /** Set from the "Always-listening events" setting. */
    static volatile boolean on;

    /** The microphone opened ({@code listening}) or closed, and why; {@code aw} is logged only when set. */
    public static void ambient(boolean listening, String why, boolean aw) {
        if (!on) return;
        DirectorLog.sys("sys.ambient", "on", listening, "why", why, "aw", aw ? Boolean.TRUE : null);
    }

    /** One ear.* row, stamped with the time it was scheduled for. */
    public static void ear(EarEvents.Row row) {
        if (!on) return;
        EventLog log = DirectorLog.log();
        if (log != null) log.emitMap(row.kind, row.fields, row.t);
    }
}
