/*
 * Immutable value pairing a number with a flag saying whether that number is a percentage,
 * compared by value.
 */
package app.bookinfo;

public final class PageLimitResult {
    public final boolean isPercentage;
    public final double value;

    public PageLimitResult(boolean isPercentage, double value) {
        this.isPercentage = isPercentage;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PageLimitResult)) {
            return false;
        }
        PageLimitResult pageLimitResult = (PageLimitResult) obj;
        if (this.isPercentage != pageLimitResult.isPercentage) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==, keeping
        // equals in line with hashCode.
        return Double.compare(this.value, pageLimitResult.value) == 0;
    }

    @Override
    public final int hashCode() {
        // Example: (false, 0.0) gives 1237 * 31 + 0 = 38347, since Boolean.hashCode(false) is 1237
        // and Double.hashCode(0.0) is 0.
        return (Boolean.hashCode(this.isPercentage) * 31) + Double.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return "PageLimitResult(isPercentage=" + this.isPercentage + ", value=" + this.value + ")";
    }
}
