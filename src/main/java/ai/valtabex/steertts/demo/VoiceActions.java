/*
 * Turns a parsed VoiceCommand into an action and a reply. heard dispatches on the command kind:
 * reading commands go to the Narrator, media commands go through MediaActions, and the rest go to
 * private helpers. Unmatched speech goes to unknown, which can ask Gemini Nano for a command and
 * feed it back into heard. Every reply passes through say and speak, which record lastSaid, put
 * the text on the listening panel for an Activity context, and run any follow-up on the main
 * thread once the Announcer finishes. Gist and calendar work runs on worker threads and posts its
 * speech back through MAIN.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/**
 * Carries out a parsed voice command, typed, from the mic or heard by always-listening, and
 * answers it: by voice, and on the listening panel when an activity asked. Links and web
 * searches go ahead only after a spoken yes.
 */
final class VoiceActions {
    private VoiceActions() {}

    /**
     * Main-thread handler that worker threads and the Announcer callback use to get back onto the
     * UI thread before touching the panel or speaking.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Music the "change the music" command steps through. */
    private static final String[] MOODS = {"calm", "bedtime", "rain", "fireside", "forest", "seaside", "winter",
            "adventure", "wonder", "mystery", "suspense", "eerie", "romantic", "joyful", "focus"};

    /** The last thing said in reply, for "say that again". */
    private static String lastSaid;

    /**
     * Runs the command. {@code wasReading}: the narrator was reading when the user spoke;
     * {@code ambient}: heard by always-listening, with no screen to show or confirm on.
     */
    public static void heard(Context c, VoiceCommand cmd, boolean wasReading, boolean ambient) {
        Narrator n = Narrator.get(c);
        // UNKNOWN is not logged as an action here, because unknown() logs its own route or result.
        if (cmd.kind != VoiceCommand.Kind.UNKNOWN) VoiceLog.action(c, cmd.kind.name());
        switch (cmd.kind) {
            case REPEAT_LAST:
                FeedbackLog.outcome(c, "again");
                // The narrator replay wins only when it was reading at the moment the user spoke;
                // otherwise the last spoken reply is repeated.
                if (wasReading && n.doc() != null) {
                    // Back to the start of the sentence being heard; reading carries on from there.
                    n.seek(n.position());
                } else if (lastSaid != null) {
                    say(c, lastSaid);
                } else {
                    say(c, "I haven't said anything yet.");
                }
                break;
            case STOP:
                FeedbackLog.outcome(c, "stopped");
                Announcer.get(c).stop();
                // Stopping covers every source: the announcer, the narrator, then the screen
                // reader. Other media is paused only when neither the screen reader nor the
                // narrator was the thing playing.
                if (n.playing()) n.pause();
                ScreenReader sr = ScreenReader.instance;
                if (sr != null && sr.isReading()) sr.stop();
                else if (!wasReading && MediaActions.hasFocus(c)) media(c, new MediaAsk(MediaAsk.Kind.PAUSE, null, null));
                show(c, "Stopped.");
                break;
            case PAUSE:
                if (n.playing()) n.pause();
                if (!wasReading && MediaActions.hasFocus(c)) media(c, new MediaAsk(MediaAsk.Kind.PAUSE, null, null));
                show(c, "Paused.");
                break;
            case RESUME:
                // Order of preference is an open document, then any media target MediaControl
                // finds, then the first unfinished library book. The library step is skipped when
                // ambient, because it opens an activity.
                if (n.doc() != null) {
                    n.play();
                    show(c, "Reading.");
                } else if (MediaControl.target(c, null) != null) {
                    media(c, new MediaAsk(MediaAsk.Kind.RESUME, null, null));
                } else if (!ambient && resumeLast(c)) {
                    show(c, "Reading.");
                } else {
                    say(c, "There's nothing to resume yet.");
                }
                break;
            case FASTER:
            case SLOWER: {
                // Pace moves in 0.15 steps, snapped to a multiple of 0.05 and clamped to 0.5 to 3.
                // For example, 1.0 + 0.15 gives 23 / 20 = 1.15, and 2.95 + 0.15 = 3.1 clamps to 3.
                float step = cmd.kind == VoiceCommand.Kind.FASTER ? 0.15f : -0.15f;
                float pace = Math.max(0.5f, Math.min(3f, Math.round((n.pace() + step) * 20f) / 20f));
                n.setPace(pace);
                show(c, "Reading at " + ReaderActivity.trim(pace) + "\u00d7.");
                break;
            }
            case LOUDER:
            case QUIETER:
                // Another app's media gets the volume step only when it holds focus and the
                // narrator was not reading; otherwise the system music stream is raised or lowered
                // with its volume UI shown.
                if (!wasReading && MediaActions.hasFocus(c)) {
                    media(c, new MediaAsk(cmd.kind == VoiceCommand.Kind.LOUDER ? MediaAsk.Kind.LOUDER : MediaAsk.Kind.QUIETER, null, null));
                } else {
                    c.getSystemService(AudioManager.class).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            cmd.kind == VoiceCommand.Kind.LOUDER ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                show(c, cmd.kind == VoiceCommand.Kind.LOUDER ? "Louder." : "Quieter.");
                // Reading resumes afterwards, because it was interrupted while the user spoke.
                carryOn(n, wasReading);
                break;
            case NEXT:
            case BACK:
                // An open document takes precedence over other media for next and back.
                if (n.doc() != null) {
                    if (cmd.kind == VoiceCommand.Kind.NEXT) n.next(); else n.prev();
                } else if (MediaActions.hasFocus(c)) {
                    media(c, new MediaAsk(cmd.kind == VoiceCommand.Kind.NEXT ? MediaAsk.Kind.NEXT : MediaAsk.Kind.PREVIOUS, null, null));
                } else {
                    say(c, "Nothing is being read.");
                }
                break;
            case TIME_LEFT: {
                Doc doc = n.doc();
                if (doc == null) { say(c, "Nothing is being read."); break; }
                // Time left uses the narrator pace times the saved style pace. A result of 0 or 1
                // is spoken as "About a minute".
                int min = doc.minutesLeft(n.pace() * Style.load(c).pace);
                // Only the first element of titleAndAuthor, the title part, is spoken.
                say(c, (min <= 1 ? "About a minute" : "About " + min + " minutes") + " left in " + ListenScreen.titleAndAuthor(doc.title)[0] + ".");
                break;
            }
            case SUMMARIZE:
                summarize(c);
                break;
            case READ_SELECTION:
                c.startActivity(new Intent(c, ClipReadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case READ_PAGE: {
                ScreenReader reader = ScreenReader.instance;
                // With no screen reader running, the user is told how to enable it. The setup tab
                // opens only when not ambient; an already reading screen reader gets no reply.
                if (reader == null) {
                    say(c, "Turn on Read this screen on the Assistant tab, then ask again.");
                    if (!ambient) c.startActivity(new Intent(c, MainActivity.class).putExtra("tab", "assistant")
                            .putExtra("setup_screen", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (!reader.isReading()) {
                    // Once the reply and the panel are gone, the page underneath is read.
                    say(c, "Reading the page.", () -> reader.readIn(600));
                }
                break;
            }
            case TIME:
                say(c, "It's " + MeetingAnnouncer.spokenTime(LocalTime.now()) + ".");
                break;
            case DATE:
                say(c, "It's " + LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US)) + ".");
                break;
            case BATTERY: {
                BatteryManager bm = c.getSystemService(BatteryManager.class);
                int pct = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                say(c, "The battery is at " + pct + " percent" + (bm.isCharging() ? ", and charging." : "."));
                break;
            }
            case CALENDAR: {
                // The calendar is a content query, so it is read off the main thread.
                new Thread(new DeferredRunnable(c.getApplicationContext(), 2), "steertts-calendar").start();
                break;
            }
            case LAST_MESSAGE: {
                Speech last = ReadoutListener.lastMessage();
                if (last != null) speak(c, last);
                else say(c, ReadoutListener.connected() ? "No messages have come in yet."
                        : "I can't see your messages yet. Turn on Steer's notification access on the Assistant tab.");
                break;
            }
            case CATCH_UP:
                ReadoutListener.catchUp(c, true);
                break;
            case SLEEP:
                // A null minute count turns the timer off (-1), 0 stops at the end of the current
                // item, and any other value is a count of minutes.
                if (cmd.minutes == null) {
                    n.setSleep(-1);
                    show(c, "Sleep timer off.");
                } else if (cmd.minutes == 0) {
                    n.setSleep(0);
                    show(c, "I'll stop at the end of this one.");
                } else {
                    n.setSleep(cmd.minutes);
                    show(c, "I'll stop reading in " + minutes(cmd.minutes) + ".");
                }
                break;
            case SET_VOICE:
                setVoice(c, n, cmd.text);
                carryOn(n, wasReading);
                break;
            case NAVIGATE:
                navigate(c, n, cmd.text);
                break;
            case OPEN:
                open(c, cmd, ambient);
                break;
            case REPLY:
                reply(c, cmd.text, ambient);
                break;
            case MUTE:
                mute(c, cmd.text, cmd.minutes);
                break;
            case MUSIC:
                music(c, n, cmd.text);
                carryOn(n, wasReading);
                break;
            case FIND_BOOK: {
                // A structured book request wins; otherwise the free text becomes a title search,
                // with an empty string when nothing was said.
                BookMatch.Ask ask = cmd.book != null ? cmd.book
                        : new BookMatch.Ask("title", cmd.text == null ? "" : cmd.text, null, cmd.minutes);
                VoiceBooks.run(c, ask, reply -> say(c, reply));
                break;
            }
            case MEDIA:
                // The narrator is paused first only when the media request starts playback, so the
                // two do not play over each other.
                if (cmd.media.startsPlayback() && n.playing()) n.pause();
                media(c, cmd.media);
                break;
            case MONITOR:
                monitor(c, cmd.monitor);
                break;
            default:
                // Returns rather than breaks, so unmatched speech is not reported to
                // DialogueEvents as executed; unknown() reports whatever it finally runs.
                unknown(c, cmd, wasReading, ambient);
                return;
        }
        // Reached by every handled kind, including those that only spoke an error reply.
        DialogueEvents.executed(OneRouting.ruleAction(cmd));
    }

    /** Sums up what has been read so far: Gemini Nano when it is ready, else the on-phone gist. */
    public static void summarize(Activity activity) {
        // The public entry takes an Activity so replies reach the listening panel, then delegates
        // to the Context overload.
        summarize((Context) activity);
    }

    private static void summarize(Context c) {
        Narrator n = Narrator.get(c);
        Doc doc = n.doc();
        // An empty document is treated like no document, which also keeps size() - 1 below from
        // going negative.
        if (doc == null || doc.sentences.isEmpty()) {
            say(c, "Open something to read first, then ask me to sum it up.");
            return;
        }
        if (n.playing()) n.pause();
        // Position is clamped to the last sentence, so a narrator past the end still sums up the
        // whole text.
        int at = Math.min(n.position(), doc.sentences.size() - 1);
        // Before anything was heard, the opening is summed up instead.
        boolean soFar = at > 0;
        // With at = 12, sentences 0 to 12 are passed. At position 0 the whole document is passed
        // and later cut to its opening in gist.
        List<String> heard = soFar ? doc.sentences.subList(0, at + 1) : doc.sentences;
        String title = ListenScreen.titleAndAuthor(doc.title)[0];
        if (Nano.ready(c)) {
            // When Nano returns null, the on-phone gist is the fallback, so a model failure still
            // yields a reply.
            Nano.summary(c, title, ModelReply.passage(heard, soFar ? at : 0, 4000), soFar, text -> {
                if (text != null) say(c, text);
                else gist(c, heard, soFar);
            });
        } else {
            gist(c, heard, soFar);
        }
    }

    /** The summary from the gist table, picked from the last 300 sentences heard. */
    private static void gist(Context c, List<String> heard, boolean soFar) {
        // When soFar is true the last 300 heard sentences are used, otherwise the first 300. For
        // 1000 heard sentences that is subList(700, 1000); for 50 it is subList(0, 50).
        List<String> recent = soFar ? heard.subList(Math.max(0, heard.size() - 300), heard.size())
                : heard.subList(0, Math.min(heard.size(), 300));
        new Thread(() -> {
            String text;
            try {
                // Any exception from the gist lookup becomes null, so the user hears the fallback
                // line instead of nothing.
                text = Gist.get(c.getApplicationContext()).summary(recent, soFar);
            } catch (Exception e) {
                text = null;
            }
            String line = text == null || text.trim().isEmpty() ? "I can't sum this up right now." : text;
            // The reply is posted to the main thread because say shows it on the panel.
            MAIN.post(() -> say(c, line));
        }, "steertts-gist").start();
    }

    /**
     * No command: a search or link asked for goes ahead after a yes; otherwise Gemini Nano
     * chooses a command or answers, when it is ready; else a question for the web is offered
     * as a search.
     */
    private static void unknown(Context c, VoiceCommand cmd, boolean wasReading, boolean ambient) {
        String said = cmd.text == null ? "" : cmd.text.trim();
        // Blank text and anything OneRouting flags as safety get only the "didn't catch" reply,
        // never a model or web step.
        if (said.isEmpty() || OneRouting.isSafety(said)) {
            VoiceLog.result(c, "heard nothing", true);
            say(c, "I didn't catch that.");
            return;
        }
        // A link or search that OneRouting wants confirmed skips the model entirely.
        DirectorCommand.Exec ask = OneRouting.asksFirst(cmd, null);
        if (ask != null) {
            VoiceLog.route(c, "command: " + ask.action, null);
            confirmed(c, ask, ambient);
            return;
        }
        if (Nano.ready(c)) {
            Nano.choose(c, said, chosen -> {
                if (chosen != null) {
                    // A command chosen by Nano is run through heard again, with the same reading
                    // and ambient flags.
                    heard(c, chosen, wasReading, ambient);
                    return;
                }
                answer(c, said, ambient);
            });
            return;
        }
        VoiceLog.route(c, "assistant", "no command matched");
        // Without Nano, only text VoiceCommand judges to be for the web is offered as a search;
        // anything else gets the stock cannot-do line.
        if (VoiceCommand.forTheWeb(said)) confirmed(c, DirectorCommand.webSearch(said), ambient);
        else say(c, VoiceCommand.CANT_DO);
    }

    /** Gemini Nano answers, with what is being read as context; WEB offers a web search. */
    private static void answer(Context c, String question, boolean ambient) {
        Narrator n = Narrator.get(c);
        Doc doc = n.doc();
        String title = doc == null ? null : ListenScreen.titleAndAuthor(doc.title)[0];
        // The passage is centred on the paragraph of the current sentence, with position clamped
        // to paraOf. An empty paraOf falls back to paragraph 0, and a document with no paragraphs
        // sends no passage.
        String passage = doc == null || doc.paragraphs.isEmpty() ? null
                : ModelReply.around(doc.paragraphs, doc.paraOf.length == 0 ? 0
                        : doc.paraOf[Math.min(n.position(), doc.paraOf.length - 1)], 1500);
        Nano.answer(c, question, title, passage, reply -> {
            if (reply == null) say(c, VoiceCommand.CANT_DO);
            else if (ModelReply.WEB.equals(reply)) confirmed(c, DirectorCommand.webSearch(question), ambient);
            else say(c, reply);
        });
    }

    /** Asks first, then opens the link or runs the search on a yes within the window. */
    private static void confirmed(Context c, DirectorCommand.Exec exec, boolean ambient) {
        // Confirmation needs an Activity to listen on, so ambient and non-Activity requests are
        // refused rather than run unconfirmed.
        if (ambient || !(c instanceof Activity)) {
            say(c, "Ask me that on the phone, so you can say yes first.");
            return;
        }
        Activity a = (Activity) c;
        // The pending flag is raised before the question and cleared in the answer callback,
        // whatever the answer.
        DialogueEvents.confirm(exec.action, true);
        say(c, ConfirmTier.question(exec), () -> {
            // The answer time is taken only after the question has finished speaking, and nothing
            // is heard if the activity is going away.
            if (a.isFinishing() || a.isDestroyed()) return;
            long asked = SystemClock.elapsedRealtime();
            Listen.answer(a, heard -> {
                DialogueEvents.confirm(exec.action, false);
                // Silence gives null, which ConfirmTier.runs receives along with the two
                // timestamps to decide whether to go ahead.
                Boolean yes = heard == null ? null : VoiceCommand.confirm(heard);
                if (ConfirmTier.runs(yes, asked, SystemClock.elapsedRealtime())) go(c, exec);
                else show(c, "Okay, I won't.");
            });
        });
    }

    private static void go(Context c, DirectorCommand.Exec exec) {
        // Runs only after a confirmed yes, so this is where the action is reported as executed.
        DialogueEvents.executed(exec.action);
        if (exec.kind == DirectorCommand.Kind.LINK) {
            // Any http or https prefix is normalised to https before checking for a YouTube video,
            // which plays in-app instead of opening a browser.
            String video = YouTubeApi.videoId("https://" + exec.text.replaceFirst("^https?://", ""));
            if (video != null) {
                MediaControl.playVideo(c, video);
                return;
            }
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + exec.text))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // Any other kind is treated as a web search with the text as the query.
        c.startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, exec.text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens a web address (after a yes), the app named, or with nothing named the app of the last message. */
    private static void open(Context c, VoiceCommand cmd, boolean ambient) {
        // A spoken web address goes through the same confirmation as a link.
        DirectorCommand.Exec link = OneRouting.asksFirst(cmd, null);
        if (link != null) {
            confirmed(c, link, ambient);
            return;
        }
        // With no name, the app of the last notification is opened.
        String pkg = cmd.text == null ? ReadoutListener.lastPackage() : packageFor(c, cmd.text);
        Intent launch = pkg == null ? null : c.getPackageManager().getLaunchIntentForPackage(pkg);
        // Both an unknown name and an app with no launcher entry end here, with the same message.
        if (launch == null) {
            say(c, cmd.text == null ? "There's nothing to open." : "I couldn't find an app called " + cmd.text + ".");
            return;
        }
        c.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Answers the last message through its reply action, after reading the answer back for a yes. */
    private static void reply(Context c, String text, boolean ambient) {
        String pkg = ReadoutListener.lastPackage();
        QuickReply.Target target = pkg == null ? null : QuickReply.forApp(pkg);
        // Checks run in this order: a reply target, then text, then an Activity to confirm on. A
        // missing target is reported even for ambient requests.
        if (target == null) {
            say(c, ReadoutListener.connected() ? "There's no message to answer just now."
                    : "I can't see your messages yet. Turn on Steer's notification access on the Assistant tab.");
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            say(c, "What should I say? Try \u201creply on my way\u201d.");
            return;
        }
        if (ambient || !(c instanceof Activity)) {
            say(c, "Answer from the phone, so you can check the reply first.");
            return;
        }
        Activity a = (Activity) c;
        DialogueEvents.confirm("MESSAGE", true);
        // The full reply text is read back inside the question, so the user confirms what will be
        // sent.
        say(c, "Reply to " + target.who + ": " + text + ". Send it?", () -> {
            if (a.isFinishing() || a.isDestroyed()) return;
            long asked = SystemClock.elapsedRealtime();
            Listen.answer(a, heard -> {
                DialogueEvents.confirm("MESSAGE", false);
                Boolean yes = heard == null ? null : VoiceCommand.confirm(heard);
                if (!ConfirmTier.runs(yes, asked, SystemClock.elapsedRealtime())) show(c, "Okay, not sent.");
                else if (QuickReply.send(c, target, text)) say(c, "Sent.");
                else say(c, "I couldn't send that. Open the app to answer.");
            });
        });
    }

    /** Keeps an app quiet for a while: the one named, else the app of the last message. */
    private static void mute(Context c, String app, Integer minutes) {
        String pkg = app == null ? ReadoutListener.lastPackage() : packageFor(c, app);
        if (pkg == null) {
            say(c, app == null ? "Say which app to mute." : "I don't know an app called " + app + ".");
            return;
        }
        // With no duration given, the app is muted for 60 minutes.
        int min = minutes == null ? 60 : minutes;
        new AssistantPrefs(c).muteFor(pkg, min);
        say(c, "I'll keep " + (app == null ? "that app" : app) + " quiet for " + minutes(min) + ".");
    }

    private static void music(Context c, Narrator n, String change) {
        Doc doc = n.doc();
        // A null change means "on", which clears this book's no-music flag and turns music on.
        String what = change == null ? "on" : change;
        switch (what) {
            case "off":
                n.setMusicOn(false);
                show(c, "Music off.");
                return;
            case "none_book":
                if (doc == null) { say(c, "Open a book first."); return; }
                n.setMusicOffBook(doc.id, true);
                show(c, "No music for this book.");
                return;
            case "softer":
                n.setMusicVolume(Math.max(0.1f, n.musicVolume() - 0.25f));
                show(c, "Music softer.");
                return;
            case "louder":
                n.setMusicVolume(Math.min(1f, n.musicVolume() + 0.25f));
                show(c, "Music louder.");
                return;
            case "auto":
                n.chooseMusic(null, true);
                n.setMusicOn(true);
                show(c, "The music follows the story.");
                return;
            case "change": {
                // The user's own choice counts as current before the scene's mood.
                String now = n.musicChoice() != null ? n.musicChoice() : n.musicScene();
                int i = 0;
                while (i < MOODS.length && !MOODS[i].equals(now)) i++;
                String next = MOODS[(i + 1) % MOODS.length];
                n.chooseMusic(next, true);
                n.setMusicOn(true);
                show(c, "Changing the music to " + next + ".");
                return;
            }
            default:
                if (what.startsWith("mood:")) {
                    // Text after the prefix is the mood, so mood:rain chooses rain; underscores
                    // become spaces only in the spoken acknowledgement.
                    String mood = what.substring(5);
                    n.chooseMusic(mood, true);
                    n.setMusicOn(true);
                    show(c, "Music: " + mood.replace('_', ' ') + ".");
                    return;
                }
                if (doc != null) n.setMusicOffBook(doc.id, false);
                n.setMusicOn(true);
                show(c, "Music on.");
        }
    }

    /** male, female, hd, standard or name:&lt;voice&gt;. */
    private static void setVoice(Context c, Narrator n, String spec) {
        // hd and standard switch the voice engine mode without changing the chosen voice.
        if ("hd".equals(spec) || "standard".equals(spec)) {
            n.setNatural("hd".equals(spec));
            show(c, "hd".equals(spec) ? "Using the HD voice." : "Using the standard voice.");
            return;
        }
        Voices voices = Voices.get(c);
        String id = null;
        // Male maps to the second featured voice and female to the first.
        if ("male".equals(spec)) id = Voices.FEATURED[1];
        else if ("female".equals(spec)) id = Voices.FEATURED[0];
        else if (spec != null && spec.startsWith("name:")) {
            // Names are compared ignoring case, and the first match in voices.all() wins.
            for (Voices.Voice v : voices.all()) if (v.name.equalsIgnoreCase(spec.substring(5))) { id = v.id; break; }
        }
        if (id == null) {
            say(c, "I don't know that voice. The Voices tab lists them all.");
            return;
        }
        // The choice is saved in the stored Style rather than set on the narrator directly.
        Style style = Style.load(c);
        style.voice = id;
        style.save(c);
        show(c, "Now reading as " + voices.nameOf(id, null) + ".");
    }

    private static void navigate(Context c, Narrator n, String place) {
        Intent to;
        // A null place is treated as home, which falls to the default branch.
        switch (place == null ? VoiceCommand.HOME : place) {
            case VoiceCommand.VOICES:
                to = new Intent(c, MainActivity.class).putExtra("tab", "voices");
                break;
            case VoiceCommand.ASSISTANT:
                to = new Intent(c, MainActivity.class).putExtra("tab", "assistant");
                break;
            case VoiceCommand.SETTINGS:
                to = new Intent(c, SettingsActivity.class);
                break;
            case VoiceCommand.FREE_BOOKS:
                to = new Intent(c, FreeBooks.class);
                break;
            case VoiceCommand.READER:
                if (n.doc() == null) { say(c, "Nothing is open yet. Your books are on the Listen tab."); return; }
                to = ReaderActivity.open(c, n.doc().id, false);
                break;
            case VoiceCommand.STUDIO:
                say(c, "There's no studio in this version of Steer.");
                return;
            default:
                // Home and the reading list are both the Listen tab.
                to = new Intent(c, MainActivity.class);
        }
        c.startActivity(to.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void monitor(Context c, MonitorRules.Ask ask) {
        Monitor mon = Monitor.get(c);
        switch (ask.kind) {
            case START:
                // A start request opens the monitor screen rather than starting here, defaulting
                // to meeting mode when no mode was given.
                c.startActivity(new Intent(c, MonitorActivity.class).putExtra(MonitorActivity.EXTRA_START, true)
                        .putExtra(MonitorActivity.EXTRA_MODE, (ask.mode == null ? MonitorRules.Mode.MEETING : ask.mode).raw)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case STOP:
                if (!mon.running()) { say(c, "I'm not taking notes."); break; }
                mon.stop();
                say(c, "Stopped taking notes.");
                break;
            case BOOKMARK:
                say(c, mon.bookmark() ? "Bookmarked." : "I'm not taking notes.");
                break;
            default:
                // Any other request is answered from the monitor's own notes; a blank answer is
                // silently dropped by say.
                say(c, mon.answer(ask));
        }
    }

    private static void media(Context c, MediaAsk ask) {
        // Media results are spoken without a follow-up action.
        MediaActions.run(c, ask, text -> say(c, text, null));
    }

    /** The calendar's rest of today, said once it is read. */
    private static void calendar(Context app) {
        // Runs on whichever thread calls it; only the speech is posted to the main thread.
        String line = Briefing.calendar(app);
        String said = line != null ? line
                : "I need calendar access for that. Turn on Meetings on the Assistant tab.";
        MAIN.post(() -> say(app, said));
    }

    /** The first unfinished book in the library, opened and reading; false when there is none. */
    private static boolean resumeLast(Context c) {
        // Uses the order Doc.list returns and opens the first book not marked done.
        for (Doc.Meta m : Doc.list(c)) {
            if (!m.done) {
                c.startActivity(ReaderActivity.open(c, m.id, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        }
        return false;
    }

    /** The package of an app by its name: one seen posting notifications, else a launcher app. */
    private static String packageFor(Context c, String name) {
        // Apps seen posting notifications are checked first; the launcher scan is the fallback.
        String pkg = ReadoutListener.packageFor(name);
        if (pkg != null) return pkg;
        // Both sides are lowercased with everything but letters and digits removed, so "Google
        // Maps" matches a label "google maps". A name that normalises to empty never matches.
        String want = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
        PackageManager pm = c.getPackageManager();
        for (ResolveInfo r : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            String label = r.loadLabel(pm).toString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
            if (!want.isEmpty() && label.equals(want)) return r.activityInfo.packageName;
        }
        return null;
    }

    /** Reading stops while the user speaks; after a setting change it carries on. */
    private static void carryOn(Narrator n, boolean wasReading) {
        // Resumes only if reading was going on, a document is still open and nothing has already
        // restarted it.
        if (wasReading && n.doc() != null && !n.playing()) n.play();
    }

    private static String minutes(int min) {
        // Whole hours are spoken as hours: 60 gives an hour, 120 gives 2 hours, 90 gives 90
        // minutes, 1 gives a minute.
        if (min % 60 == 0) return min == 60 ? "an hour" : min / 60 + " hours";
        return min == 1 ? "a minute" : min + " minutes";
    }

    /** Shows a short acknowledgement on the listening panel, without speaking it. */
    private static void show(Context c, String text) {
        if (c instanceof Activity) {
            // The returned close action runs at once, unlike speak, which waits until the speech
            // ends.
            Runnable close = Listen.reply((Activity) c, text);
            if (close != null) close.run();
        }
    }

    static void say(Context c, String text) {
        say(c, text, null);
    }

    /** Says the reply, shows it on the panel, then runs {@code then} (if any) on the main thread. */
    static void say(Context c, String text, Runnable then) {
        // Blank text skips speaking but still runs the follow-up, at once on the caller's thread.
        if (text == null || text.trim().isEmpty()) {
            if (then != null) then.run();
            return;
        }
        speak(c, new Speech().add(text), then);
    }

    private static void speak(Context c, Speech speech) {
        speak(c, speech, null);
    }

    private static void speak(Context c, Speech speech, Runnable then) {
        String text = speech.text();
        // Every spoken line is recorded, confirmation questions and error messages included, so
        // "say that again" repeats whatever was said last.
        lastSaid = text;
        VoiceLog.result(c, "said: " + text, false);
        Runnable close = c instanceof Activity ? Listen.reply((Activity) c, text) : null;
        // The close action and the follow-up run on the main thread once speaking completes,
        // whatever result the Announcer reports.
        Announcer.get(c).say(speech, "voice", true, ok -> MAIN.post(() -> {
            if (close != null) close.run();
            if (then != null) then.run();
        }));
    }

    static void lambdaRun(Context app) {
        // Reads and speaks the calendar with the context it is given.
        calendar(app);
    }
}
