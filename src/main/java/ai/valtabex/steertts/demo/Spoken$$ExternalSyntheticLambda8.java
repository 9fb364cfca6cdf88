/*
 * Dispatches on a fixed selector like the Matcher-only adapters, but each instance also captures a
 * string. That string is passed ahead of the Matcher to romanAfter, regnal or numberMatch.
 */
package ai.valtabex.steertts.demo;

import java.util.function.Function;
import java.util.regex.Matcher;

/**
 * D8$$SyntheticClass
 */
public final /* synthetic */ class Spoken$$ExternalSyntheticLambda8 implements Function {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ String f$0;

    public /* synthetic */ Spoken$$ExternalSyntheticLambda8(String str, int i) {
        this.$r8$classId = i;
        this.f$0 = str;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.$r8$classId) {
            case 0:
                return Spoken.romanAfter(this.f$0, (Matcher) obj);
            case 1:
                return Spoken.regnal(this.f$0, (Matcher) obj);
            // Any selector other than 0 or 1 reaches numberMatch.
            default:
                return Spoken.numberMatch(this.f$0, (Matcher) obj);
        }
    }
}
