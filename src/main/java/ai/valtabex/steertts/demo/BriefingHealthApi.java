/*
 * Creates the Health Connect aggregate request builder and its instant time-range filter for
 * Briefing.agg. agg calls ensureLoaded first; it returns a raw builder, so agg's typed request
 * comes from an unchecked assignment.
 */
package ai.valtabex.steertts.demo;

import android.health.connect.AggregateRecordsRequest;
import android.health.connect.TimeInstantRangeFilter;

// Builders for Health Connect aggregate requests.
public abstract class BriefingHealthApi {
    public static AggregateRecordsRequest.Builder newAggregateBuilder(TimeInstantRangeFilter filter) {
        return new AggregateRecordsRequest.Builder<>(filter);
    }

    public static TimeInstantRangeFilter.Builder newTimeRangeBuilder() {
        return new TimeInstantRangeFilter.Builder();
    }

    // Intentionally empty.
    public static void ensureLoaded() {}
}
