package ai.valtabex.steertts.demo;

import java.util.function.Consumer;

/** Hands an answer on exactly once: the first of accept() or nothing() wins, later calls are dropped. */
final class AnswerOnce implements Consumer<String> {
    private final Consumer<String> answer;
    private boolean done;

    public AnswerOnce(Consumer<String> answer) {
        this.answer = answer;
    }

    @Override public void accept(String heard) {
        if (take()) answer.accept(heard);
    }

    /** Resolves with nothing (null); true when this call resolved it, false when it already was. */
    public boolean nothing() {
        if (!take()) return false;
        answer.accept(null);
        return true;
    }

    private synchronized boolean take() {
        if (done) return false;
        done = true;
        return true;
    }
}
