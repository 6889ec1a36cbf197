/*
 * Pairs a ResolveInfo with a float weight for ranking; ordering, equality and hashing use the
 * weight alone, so two entries for different activities with equal weight compare and hash as
 * equal.
 */
package com.mivorio.dev86290.app221307;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

    public final ResolveInfo resolveInfo;
    public float weight;
    final UsageContext usageContext;

    public WeightedResolveInfo(UsageContext usageContext, ResolveInfo resolveInfo) {
        this.usageContext = usageContext;
        this.resolveInfo = resolveInfo;
    }

    /**
     * For non-negative weights the int bits rise with the value, so this orders by descending
     * weight: this 1.0 against another 2.0 gives a positive result, placing the 2.0 entry first.
     */
    public final int compareTo(Object another) {
        return Float.floatToIntBits(((WeightedResolveInfo) another).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result;
        if (this == obj)
            result = true;
        else if (obj == null)
            result = false;
        else if (getClass() != obj.getClass())
            result = false;
        else {
            WeightedResolveInfo other = (WeightedResolveInfo) obj;
            if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
                result = false;
            else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return (31 + Float.floatToIntBits(weight));
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so a weight of 0.1f shows as
        // 0.100000001490116119384765625.
        result.append("; weight:").append(new BigDecimal(weight));
        result.append("]");
        return result.toString();
    }
}
