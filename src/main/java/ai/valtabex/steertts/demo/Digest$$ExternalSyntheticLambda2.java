/*
 * Serves as one Predicate for four different filters, chosen by the stored id: it either matches a
 * Digest item's key against the stored string, or passes that string with the tested value to a
 * SettingsScreen, VideoCache.Index or VideoText comparison.
 */
package ai.valtabex.steertts.demo;

import java.util.function.Predicate;

public final /* synthetic */ class Digest$$ExternalSyntheticLambda2 implements Predicate {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ String f$0;

    public /* synthetic */ Digest$$ExternalSyntheticLambda2(String str, int i) {
        this.$r8$classId = i;
        this.f$0 = str;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Any id other than 0, 1 or 2 falls to the title comparison; the tested object must have
        // the type its case casts to, or a ClassCastException is thrown.
        switch (this.$r8$classId) {
            case 0:
                return ((Digest.Item) obj).key.equals(this.f$0);
            case 1:
                return SettingsScreen.sameWord(this.f$0, (String[]) obj);
            case 2:
                return VideoCache.Index.sameForm(this.f$0, (String) obj);
            default:
                return VideoText.sameTitle(this.f$0, (String) obj);
        }
    }
}
