package ai.valtabex.steertts.demo;

import java.util.function.Function;
import java.util.regex.Matcher;

/**
 * D8$$SyntheticClass
 */
public final /* synthetic */ class Spoken$$ExternalSyntheticLambda9 implements Function {
    /**
     * The id decides both the callback and the argument type apply() casts to.
     */
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ Spoken$$ExternalSyntheticLambda9(int i) {
        this.$r8$classId = i;
    }

    @Override
    public final Object apply(Object obj) {
        // Id 0 takes a Matcher, ids 1 to 5 an Integer, and 6 and above a String. Giving apply()
        // the wrong type for its id throws ClassCastException at the cast.
        switch (this.$r8$classId) {
            case 0:
                return Spoken.trailingSpace((Matcher) obj);
            case 1:
                return Summary.$r8$lambda$YZ7OBwKMr5Q1reoS8mbotEGbLy8((Integer) obj);
            case 2:
                return VideoCache.Index.$r8$lambda$GPZqZkP_XjzTxxrfMETGmda4ABo((Integer) obj);
            case 3:
                return VideoCache.Index.$r8$lambda$hEhimdv16f_iAs0wdUGCWaDlcjo((Integer) obj);
            case 4:
                return VideoCache.Index.$r8$lambda$Z1OD9Mw3NTS_ce3us3uaRF6EB2k((Integer) obj);
            case 5:
                return VideoCache.Index.$r8$lambda$lR2ejml3_sdktt4hsKxZSomg7uk((Integer) obj);
            case 6:
                return ReadoutListener.$r8$lambda$F9i9XOMSN5eOyQnOTBbPRgGxofs((String) obj);
            // Id 7 and any id not listed above end up here.
            default:
                return ReadoutListener.$r8$lambda$EpgW47YqN0sVZIk6iMRKUKPMfQ8((String) obj);
        }
    }
}
