package ai.valtabex.steertts.demo;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answering a message we spoke, through the reply action of its notification. It never opens
 * the app.
 */
final class QuickReply {
  public QuickReply() {}

  /** What a message notification leaves us holding: who wrote, the app, and its reply action. */
  public static final class Target {
    /**
     * elapsedRealtime is monotonic, so changing the wall clock neither extends nor cuts the
     * freshness window.
     */
    final long at = SystemClock.elapsedRealtime();
    final String who;
    final String pkg;
    final Notification.Action action;
    final RemoteInput input;

    public Target(String who, String pkg, Notification.Action action, RemoteInput input) {
      this.who = who;
      this.pkg = pkg;
      this.action = action;
      this.input = input;
    }
  }

  /** How long a message stays answerable by voice. */
  private static final long FRESH_MS = 15 * 60 * 1000;
  /**
   * Only one conversation is held at a time. Each remember() replaces it.
   */
  private static volatile Target last;

  /** The conversation waiting for an answer from {@code pkg}, if it is recent enough to mean it. */
  public static Target forApp(String pkg) {
    Target t = last;
    // 15 minutes is 900000 ms. An older message, or one from another app, gets no target.
    return t != null && t.pkg.equals(pkg) && SystemClock.elapsedRealtime() - t.at < FRESH_MS ? t : null;
  }

  /** The text field this action fills, if the app expects one you type in. */
  private static RemoteInput freeForm(Notification.Action a) {
    RemoteInput[] inputs = a.getRemoteInputs();
    if (inputs != null) {
      for (RemoteInput in : inputs) {
        if (in.getAllowFreeFormInput()) return in;
      }
    }
    return null;
  }

  /** Keep the reply someone just heard, or drop whatever was there. */
  public static void remember(String who, String pkg, Notification n) {
    Notification.Action a = replyAction(n);
    // Without a reply action the old target is dropped, so an answer cannot reach an earlier
    // sender.
    last = a == null ? null : new Target(who, pkg, a, freeForm(a));
  }

  /**
   * The action an app offers that takes typed text, preferring one marked as a reply.
   */
  public static Notification.Action replyAction(Notification n) {
    List<Notification.Action> all = new ArrayList<>();
    if (n.actions != null) all.addAll(Arrays.asList(n.actions));
    // Wearable actions are searched too, since some apps put their reply only there.
    all.addAll(new Notification.WearableExtender(n).getActions());
    Notification.Action any = null;
    for (Notification.Action a : all) {
      // Only an action with a pending intent and a free-form field qualifies. That is why send()
      // can use t.input without a null check.
      if (a == null || a.actionIntent == null || freeForm(a) == null) continue;
      // API 28 marks the reply as such. On earlier releases the first text field is all we have.
      if (Build.VERSION.SDK_INT >= 28) {
        if (a.getSemanticAction() == Notification.Action.SEMANTIC_ACTION_REPLY) return a;
        if (any == null) any = a;
      } else {
        return a;
      }
    }
    return any;
  }

  /**
   * Send {@code text} as the answer. Returns false if the action was cancelled.
   *
   * <p>The reply is marked as typed input.
   */
  public static boolean send(Context c, Target t, String text) {
    Intent i = new Intent();
    Bundle replies = new Bundle();
    replies.putCharSequence(t.input.getResultKey(), text);
    // All of the action's inputs go in, and only the free-form one carries the text.
    RemoteInput.addResultsToIntent(t.action.getRemoteInputs(), i, replies);
    if (Build.VERSION.SDK_INT >= 28) ApiHelper.setResultsSource(i);
    try {
      t.action.actionIntent.send(c, 0, i);
      // Cleared after delivery so the same message is not answered twice. A cancelled action keeps
      // it.
      last = null;
      return true;
    } catch (PendingIntent.CanceledException e) {
      return false;
    }
  }

}
