/*
 * Provides one BiFunction whose behaviour is chosen by $r8$classId at construction: 0 joins two
 * strings with a space via Summary.lambdaJoinWithSpace, 1 adds two Floats, and any other value
 * adds two Integers.
 */
package ai.valtabex.steertts.demo;

import java.util.function.BiFunction;

public final class Summary$$ExternalSyntheticLambda1 implements BiFunction {
  public final /* synthetic */ int $r8$classId;

  public /* synthetic */ Summary$$ExternalSyntheticLambda1(int i) {
    this.$r8$classId = i;
  }

  @Override // java.util.function.BiFunction
  public final Object apply(Object obj, Object obj2) {
    switch ($r8$classId) {
      case 0:
        return Summary.lambdaJoinWithSpace((String) obj, (String) obj2);
      case 1:
        return Float.valueOf(Float.sum(((Float) obj).floatValue(), ((Float) obj2).floatValue()));
      default:
        return Integer.valueOf(Integer.sum(((Integer) obj).intValue(), ((Integer) obj2).intValue()));
    }
  }
}
