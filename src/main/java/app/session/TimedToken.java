/*
 * Immutable holder of a token string, its expiry time and a renewable flag; hasValue reports only
 * whether a string is present.
 */
package app.session;

public class TimedToken {

    /**
     * EMPTY holds a null string, so hasValue is false; NEVER holds a string and uses the largest
     * long as its expiry.
     */
    public static final TimedToken EMPTY = new TimedToken(null, 0L, false);
    public static final TimedToken NEVER = new TimedToken("", Long.MAX_VALUE, false);

    private final String value;
    private final long expiresAt;
    private final boolean renewable;

    public TimedToken(final String value,
                      final long expiresAt,
                      final boolean renewable) {

        this.value = value;
        this.expiresAt = expiresAt;
        this.renewable = renewable;
    }

    public String getValue() {
        return value;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isRenewable() {
        return renewable;
    }

    public boolean hasValue() {
        return value != null;
    }
}
