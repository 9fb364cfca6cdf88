/*
 * Dispatches on a fixed selector to unrelated one-argument helpers in Spoken, Summary,
 * VideoCache.Index and ReadoutListener. Each case casts the argument to the type its helper needs:
 * a Matcher, an Integer or a String.
 */
package ai.valtabex.steertts.demo;

import java.util.function.Function;
import java.util.regex.Matcher;

/**
 * D8$$SyntheticClass
 */
public final /* synthetic */ class Spoken$$ExternalSyntheticLambda9 implements Function {
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ Spoken$$ExternalSyntheticLambda9(int i) {
        this.$r8$classId = i;
    }

    /**
     * The cast sits inside each case, so the argument must match the chosen selector; for example,
     * selector 6 given an Integer throws ClassCastException.
     */
    @Override
    public final Object apply(Object obj) {
        switch (this.$r8$classId) {
            case 0:
                return Spoken.trailingSpace((Matcher) obj);
            case 1:
                return Summary.newRow((Integer) obj);
            case 2:
                // Selectors 2 and 3 call the same method, as do selectors 4 and 5.
                return VideoCache.Index.newPostings((Integer) obj);
            case 3:
                return VideoCache.Index.newPostings((Integer) obj);
            case 4:
                return VideoCache.Index.newScores((Integer) obj);
            case 5:
                return VideoCache.Index.newScores((Integer) obj);
            case 6:
                return ReadoutListener.noLines((String) obj);
            // Selectors 7 and above, or any negative selector, reach noPackages.
            default:
                return ReadoutListener.noPackages((String) obj);
        }
    }
}
