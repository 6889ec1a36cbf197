/*
 * Scores resolved activities by how often and how recently their packages appear in usage events,
 * then sorts the list by those weights.
 */
package com.mivorio.dev86290.app221307;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRanker implements RankingStrategy {
    final UsageContext host;

    /**
     * The map is reused across calls and cleared at the start of each rank.
     */
    private final Map<String, WeightedResolveInfo> packageScores;

    private PackageRanker(UsageContext host) {
        this.host = host;
        this.packageScores = new HashMap();
    }

    PackageRanker(UsageContext host, byte b) {
        this(host);
    }

    @Override
    public final void rank(List<WeightedResolveInfo> resolveInfoList, List<UsageEvent> events) {
        Map<String, WeightedResolveInfo> packageMap = this.packageScores;
        packageMap.clear();

        int len = resolveInfoList.size();

        for (int i = 0; i < len; i++) {
            WeightedResolveInfo resolved = resolveInfoList.get(i);
            resolved.weight = 0.0f;
            // When two entries share a package, the later one replaces the earlier in the map, so
            // only the later entry is scored and the earlier keeps weight 0.
            packageMap.put(resolved.resolveInfo.activityInfo.packageName, resolved);
        }

        float scoreScale = 1f;
        int n = events.size();

        // Walks the events from the end, and each match counts 0.95 times as much as the previous
        // match. For example, three matches with score 1 give 1 + 0.95 + 0.9025 = 2.8525.
        for (int i = n - 1; i >= 0; i--) {
            UsageEvent event = events.get(i);
            WeightedResolveInfo match = packageMap.get(event.component.getPackageName());

            if (match != null) {
                match.weight += scoreScale * event.score;
                scoreScale *= 0.95f;
            }
        }
        // The order comes from WeightedResolveInfo's own comparison.
        Collections.sort(resolveInfoList);
    }
}
