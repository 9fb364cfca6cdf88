/*
 * Adapts Spoken's regex-match handlers to java.util.function.Function. Each instance holds a fixed
 * selector, and apply casts its argument to a Matcher and passes it to the one Spoken method that
 * the selector picks. One class therefore serves thirty handlers, from urlHost to minusWord. The
 * caller chooses a handler by the integer it passes to the constructor.
 */
package ai.valtabex.steertts.demo;

import java.util.function.Function;
import java.util.regex.Matcher;

public final /* synthetic */ class Spoken$$ExternalSyntheticLambda2 implements Function {
    /**
     * The selector is set once in the constructor and never reassigned, so an instance always
     * sends every match to the same handler.
     */
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ Spoken$$ExternalSyntheticLambda2(int i) {
        this.$r8$classId = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        int id = this.$r8$classId;
        // The cast runs before the switch, so an argument that is not a Matcher throws
        // ClassCastException whatever the selector is.
        Matcher matcher = (Matcher) obj;
        // Selectors 0 to 28 map one-to-one to the cases below; for example, an instance built with
        // 14 routes every match to Spoken.clockMatch.
        switch (id) {
            case 0:
                return Spoken.urlHost(matcher);
            case 1:
                return Spoken.phoneNumber(matcher);
            case 2:
                return Spoken.thousandK(matcher);
            case 3:
                return Spoken.isoDate(matcher);
            case 4:
                return Spoken.numericDate(matcher);
            case 5:
                return Spoken.weekdayNumericDate(matcher);
            case 6:
                return Spoken.monthDay(matcher);
            case 7:
                return Spoken.dayMonth(matcher);
            case 8:
                return Spoken.monthYear(matcher);
            case 9:
                return Spoken.weekdayOnly(matcher);
            case 10:
                return Spoken.timeRange(matcher);
            case 11:
                return Spoken.dayRange(matcher);
            case 12:
                return Spoken.hourDuration(matcher);
            case 13:
                return Spoken.timeOrDuration(matcher);
            case 14:
                return Spoken.clockMatch(matcher);
            case 15:
                return Spoken.clockHour(matcher);
            case 16:
                return Spoken.romanHeading(matcher);
            case 17:
                return Spoken.nameSuffix(matcher);
            case 18:
                return Spoken.sequel(matcher);
            case 19:
                return Spoken.hashNumbers(matcher);
            case 20:
                return Spoken.numberWord(matcher);
            case 21:
                return Spoken.decadeWords(matcher);
            case 22:
                return Spoken.shortDecade(matcher);
            case 23:
                return Spoken.ordinalNumber(matcher);
            case 24:
                return Spoken.timesMultiply(matcher);
            case 25:
                return Spoken.unitWord(matcher);
            case 26:
                return Spoken.fraction(matcher);
            case 27:
                return Spoken.operator(matcher);
            case 28:
                return Spoken.rangeTo(matcher);
            // Any selector outside 0 to 28, negatives included, lands here and calls minusWord
            // instead of failing.
            default:
                return Spoken.minusWord(matcher);
        }
    }
}
