/*
 * Immutable value pairing a component name with a long time and a float weight, compared and
 * hashed field by field so it can serve as a map key or set member; the string constructor parses
 * a flattened name, then delegates.
 */
package com.mivorio.dev304875.app305576;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * @param activity flattened component name, as from <code>{@link android.content.ComponentName#flattenToString()}</code>
     */
    public ActivityTimeWeight(String activity, long time, float weight) {
        // unflattenFromString returns null for an unparsable string, leaving activity null, which
        // equals and hashCode both handle.
        this(ComponentName.unflattenFromString(activity),
                time,
                weight);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        ActivityTimeWeight other = (ActivityTimeWeight) obj;

        if (activity == null) {

            if (other.activity != null)
                return false;
        } else if (!activity.equals(other.activity))
            return false;

        if (time != other.time)
            return false;

        // Bit comparison makes NaN equal NaN and 0.0f differ from -0.0f, matching the bits hashed
        // below.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((activity == null) ? 0 : activity.hashCode());
        // Folds the high 32 bits into the low ones, so time 2^32 hashes as 1 rather than 0.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(activity);
        builder.append("; time:").append(time);
        // BigDecimal prints the float's exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
