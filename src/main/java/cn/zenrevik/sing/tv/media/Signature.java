/*
 * Immutable pair of long halves with value equality: two Signatures are equal when both high and
 * low match. hashCode sums the halves truncated to int, and copy or clone returns a field-by-field
 * copy through Object.clone.
 */
package cn.zenrevik.sing.tv.media;

/**
 * 签名的高低两部分
 *
 */
public class Signature implements Cloneable {
    public final long high;
    public final long low;

    @Override
    public Object clone() {
        return copy();
    }

    public Signature() {
        high = 0;
        low = 0;
    }

    public Signature(long high, long low) {
        this.high = high;
        this.low = low;
    }

    /**
     * Both halves must be non-zero, so the no-argument constructor and results like Signature(0,
     * 1234) from parseSignature("1234") are invalid.
     */
    public boolean isValid() {
        return high != 0 && low != 0;
    }

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof Signature && (((Signature) object).high == high)
                && (((Signature) object).low == low);

    }

    @Override
    public int hashCode() {
        // For example high 1 and low 2 give 3; equal signatures always give equal hashes.
        return (int) (high + low);
    }

    public Signature copy() {
        try {
            // The class implements Cloneable, so Object.clone copies both fields rather than
            // throwing.
            return (Signature) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
