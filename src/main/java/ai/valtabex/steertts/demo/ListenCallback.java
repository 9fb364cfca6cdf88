package ai.valtabex.steertts.demo;

import java.util.concurrent.CountDownLatch;

/** An announcement's end, counted down on a latch the caller waits on; the briefing uses kind 15. */
public final class ListenCallback implements Announcer.Done {
    public final int kind;
    public final CountDownLatch latch;

    public ListenCallback(int kind, CountDownLatch latch) {
        this.kind = kind;
        this.latch = latch;
    }

    @Override public void done(boolean ok) {
        latch.countDown();
    }
}
