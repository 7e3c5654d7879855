package app.deviceinfo;

import java.util.Arrays;

/**
 * Utility class to mainly use {@link StringUtils#toSafeString}
 * instead of {@link Object#toString}. This will avoid null-safe code and you
 * will be able to transform arrays to a string with this builtin function
 *
 */
class StringUtils {

    /**
     * Null becomes the string "null"; object arrays are rendered with their nested elements
     * instead of an identity hash.
     */
    public static String toSafeString(final Object o) {
        if (o == null) {
            return "null";
        }
        if (isArray2(o)) {
            final String wrapped = Arrays.deepToString(new Object[] { o });
            return wrapped.substring(1, wrapped.length() - 1);
        }
        return o.toString();
    }

    public static boolean isArray2(final Object o) {
        return o != null && o.getClass().isArray();
    }

    /**
     * Splits on underscore, hyphen or space and drops empty pieces, so "DEVICE__model-name x"
     * becomes "deviceModelNameX".
     */
    public static String toCamelCase(final String s) {
        final StringBuilder sb = new StringBuilder();
        final String[] parts = s.split("[_\\- ]");
        boolean first = true;

        for (final String part : parts) {
            if (!part.equals("")) {
                if (first) {
                    sb.append(part.toLowerCase());
                    first = false;
                } else {
                    sb.append(part.substring(0, 1).toUpperCase());
                    sb.append(part.substring(1).toLowerCase());
                }
            }
        }

        return sb.toString();
    }

}
