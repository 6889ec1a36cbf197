package com.mivorio.dev86290.app221307;

import java.util.List;

/**
 * Orders the activities that can take an intent, from the history of their use.
 */
interface RankingStrategy {

    /**
     * This returns nothing, so the order it leaves in resolveInfoList is the result.
     */
    void rank(List<WeightedResolveInfo> resolveInfoList, List<UsageEvent> events);
}
