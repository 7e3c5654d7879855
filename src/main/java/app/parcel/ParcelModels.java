/*
 * Holds immutable value objects, each bundling a fixed mix of doubles, ints and strings so that
 * one parcel read can be returned as a single result. No model checks its input. Nulls are stored
 * as given, and the string-array models keep the array they receive.
 */
package app.parcel;

/**
 * The values the creators in this package read from a safe parcel, one model per creator; fields
 * follow the parcel's keys in order.
 */
public final class ParcelModels {

    /**
     * The private constructor means the class only groups the nested models and cannot be created
     * from outside.
     */
    private ParcelModels() {}

    /**
     * Two doubles, kept in the order they were read: first, then second.
     */
    public static final class DoublePairModel {
        public final double first;
        public final double second;

        public DoublePairModel(double first, double second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * An int paired with a string; text may be null, since nothing checks it.
     */
    public static final class IntStringModel {
        public final int number;
        public final String text;

        public IntStringModel(int number, String text) {
            this.number = number;
            this.text = text;
        }
    }

    /**
     * An int followed by three strings, in key order.
     */
    public static final class IntStringsModel {
        public final int number;
        public final String first;
        public final String second;
        public final String third;

        public IntStringsModel(int number, String first, String second, String third) {
            this.number = number;
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    public static final class StringPairModel {
        public final String first;
        public final String second;

        public StringPairModel(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /** The same fields as StringPairModel; the creator that reads the parcel decides the type. */
    public static final class StringPairAltModel {
        public final String first;
        public final String second;

        public StringPairAltModel(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Two strings and then an int; the field order matches the constructor's argument order.
     */
    public static final class StringPairIntModel {
        public final String first;
        public final String second;
        public final int number;

        public StringPairIntModel(String first, String second, int number) {
            this.first = first;
            this.second = second;
            this.number = number;
        }
    }

    /** Seven strings, keys 2 to 8. */
    public static final class SevenStringModel {
        public final String[] fields;

        /**
         * Varargs does not check the count. fields.length is however many strings the caller
         * passed, so code that reads index 6 relies on the caller supplying seven.
         */
        public SevenStringModel(String... fields) {
            this.fields = fields;
        }
    }

    /** Fourteen strings, keys 2 to 15. */
    public static final class FourteenStringModel {
        public final String[] fields;

        /**
         * As in SevenStringModel, an array passed in directly is stored as that same array, so
         * later writes to it by the caller show up here.
         */
        public FourteenStringModel(String... fields) {
            this.fields = fields;
        }
    }
}
