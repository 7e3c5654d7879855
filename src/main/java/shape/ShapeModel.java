/*
 * Holds a treatment and a size for each corner and a treatment for each edge, and builds such
 * shapes either in code or from Android style attributes. The static builder methods read a view's
 * appearance and overlay resource ids and resolve the style, through a themed wrapper when an
 * overlay is given. They then feed per-corner families and sizes into ShapeModelBuilder, whose
 * build produces the model. Changes go through toBuilder, so withCornerSize and
 * transformCornerSizes return new models and leave the receiver's fields as they were.
 * isUniformRounded tests whether the shape uses only base edges, rounded corners and one corner
 * value for given bounds.
 */
package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import res.Styleable;

/** Class that encapsulates the shape information for corners and edges. */
public class ShapeModel {
    /**
     * One shared RelativeCornerSize instance created with 0.5f, which can be passed to any method
     * here that takes a CornerSize.
     */
    public static final CornerSize HALF_RELATIVE_SIZE = new RelativeCornerSize(0.5f);
    /**
     * Package-private so that ShapeModelBuilder's copy constructor reads them directly; no method
     * in this class reassigns them after construction.
     */
    CornerTreatment topLeftCorner;
    CornerTreatment topRightCorner;
    CornerTreatment bottomLeftCorner;
    CornerTreatment bottomRightCorner;
    CornerSize topLeftCornerSize;
    CornerSize topRightCornerSize;
    CornerSize bottomLeftCornerSize;
    CornerSize bottomRightCornerSize;
    EdgeTreatment topEdge;
    EdgeTreatment rightEdge;
    EdgeTreatment bottomEdge;
    EdgeTreatment leftEdge;

    /**
     * Each corner gets its own default treatment object and a zero absolute size, and each edge
     * gets a default edge treatment, matching the no-argument builder.
     */
    public ShapeModel() {
        topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        topLeftCornerSize = new AbsoluteCornerSize(0);
        topRightCornerSize = new AbsoluteCornerSize(0);
        bottomLeftCornerSize = new AbsoluteCornerSize(0);
        bottomRightCornerSize = new AbsoluteCornerSize(0);
        topEdge = TreatmentFactory.createDefaultEdgeTreatment();
        rightEdge = TreatmentFactory.createDefaultEdgeTreatment();
        bottomEdge = TreatmentFactory.createDefaultEdgeTreatment();
        leftEdge = TreatmentFactory.createDefaultEdgeTreatment();
    }

    /**
     * Copies references only, so the model shares treatment and size objects with the builder;
     * later builder setters replace builder fields and leave this model unchanged.
     */
    private ShapeModel(ShapeModelBuilder builder) {
        topLeftCorner = builder.topLeftCorner;
        topRightCorner = builder.topRightCorner;
        bottomLeftCorner = builder.bottomLeftCorner;
        bottomRightCorner = builder.bottomRightCorner;
        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
        topEdge = builder.topEdge;
        rightEdge = builder.rightEdge;
        bottomEdge = builder.bottomEdge;
        leftEdge = builder.leftEdge;
    }

    public static ShapeModelBuilder builder() {
        return new ShapeModelBuilder();
    }

    /**
     * Entry point for style resources; any corner the style leaves unsized gets an absolute size
     * of 0.
     */
    public static ShapeModelBuilder builder(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId) {
        return builder(context, shapeAppearanceResId, shapeAppearanceOverlayResId, 0);
    }

    private static ShapeModelBuilder builder(
            Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId, int defaultCornerSize) {
        return builder(context, shapeAppearanceResId, shapeAppearanceOverlayResId, new AbsoluteCornerSize(defaultCornerSize));
    }

    private static ShapeModelBuilder builder(
            Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId, CornerSize defaultCornerSize) {
        // With an overlay, the base appearance becomes the theme and the overlay style is read on top of it.
        if (shapeAppearanceOverlayResId != 0) {
            Context themedContext = new ContextThemeWrapper(context, shapeAppearanceResId);
            // Example: appearance A with overlay B reads style B in a context themed with A, so
            // values set in B take precedence.
            shapeAppearanceResId = shapeAppearanceOverlayResId;
            context = themedContext;
        }
        // Resolved against the context and style chosen above; the finally block recycles the
        // array even if a read throws.
        TypedArray attributes = context.obtainStyledAttributes(shapeAppearanceResId, Styleable.SHAPE_APPEARANCE);
        try {
            // Families fall back in a chain: each corner takes the general family when it has none
            // of its own, and the general family is 0 when the style sets neither.
            int cornerFamily = attributes.getInt(Styleable.SHAPE_APPEARANCE_CORNER_FAMILY, 0);
            int cornerFamilyTopLeft =
                    attributes.getInt(Styleable.SHAPE_APPEARANCE_CORNER_FAMILY_TOP_LEFT, cornerFamily);
            int cornerFamilyTopRight =
                    attributes.getInt(Styleable.SHAPE_APPEARANCE_CORNER_FAMILY_TOP_RIGHT, cornerFamily);
            int cornerFamilyBottomLeft =
                    attributes.getInt(Styleable.SHAPE_APPEARANCE_CORNER_FAMILY_BOTTOM_LEFT, cornerFamily);
            int cornerFamilyBottomRight =
                    attributes.getInt(Styleable.SHAPE_APPEARANCE_CORNER_FAMILY_BOTTOM_RIGHT, cornerFamily);
            // Sizes follow the same chain, ending at defaultCornerSize. Example: a general size of
            // 4dp and a top-left size of 50% give top left a RelativeCornerSize of 0.5 and the
            // other three corners 4dp converted to absolute pixels.
            CornerSize cornerSize =
                    getCornerSize(attributes, Styleable.SHAPE_APPEARANCE_CORNER_SIZE, defaultCornerSize);
            CornerSize cornerSizeTopLeft =
                    getCornerSize(attributes, Styleable.SHAPE_APPEARANCE_CORNER_SIZE_TOP_LEFT, cornerSize);
            CornerSize cornerSizeTopRight =
                    getCornerSize(attributes, Styleable.SHAPE_APPEARANCE_CORNER_SIZE_TOP_RIGHT, cornerSize);
            CornerSize cornerSizeBottomLeft =
                    getCornerSize(attributes, Styleable.SHAPE_APPEARANCE_CORNER_SIZE_BOTTOM_LEFT, cornerSize);
            CornerSize cornerSizeBottomRight =
                    getCornerSize(attributes, Styleable.SHAPE_APPEARANCE_CORNER_SIZE_BOTTOM_RIGHT, cornerSize);
            // Each corner setter applies the treatment first and the size second, so the size read
            // from the style replaces any size the treatment itself supplied.
            return new ShapeModelBuilder()
                    .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
                    .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
                    .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft)
                    .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight);
        } finally {
            attributes.recycle();
        }
    }

    public static ShapeModelBuilder builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return builder(context, attrs, defStyleAttr, defStyleRes, 0);
    }

    public static ShapeModelBuilder builder(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
        return builder(context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
    }

    public static ShapeModelBuilder builder(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CornerSize defaultCornerSize) {
        // Reads only the two resource ids, taking the view's attributes, the default style
        // attribute and the default style resource into account. The array is recycled before
        // delegating because the delegate obtains its own.
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.SHAPE_VIEW, defStyleAttr, defStyleRes);
        int shapeAppearanceResId = attributes.getResourceId(Styleable.SHAPE_VIEW_APPEARANCE, 0);
        int shapeAppearanceOverlayResId = attributes.getResourceId(Styleable.SHAPE_VIEW_APPEARANCE_OVERLAY, 0);
        attributes.recycle();
        return builder(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
    }

    /** Reads a dimension as an absolute size or a fraction as a relative size; anything else gives the default. */
    private static CornerSize getCornerSize(TypedArray attributes, int index, CornerSize defaultValue) {
        // peekValue returns the raw value without conversion, so its type can choose between
        // absolute and relative sizes; null means the index holds no value.
        TypedValue value = attributes.peekValue(index);
        if (value == null) {
            return defaultValue;
        }
        int type = value.type;
        if (type == TypedValue.TYPE_DIMENSION) {
            // complexToDimensionPixelSize converts dp, sp or other units using the display metrics
            // and yields whole pixels.
            return new AbsoluteCornerSize(
                    TypedValue.complexToDimensionPixelSize(value.data, attributes.getResources().getDisplayMetrics()));
        }
        if (type == TypedValue.TYPE_FRACTION) {
            // With base and parent base both 1, getFraction returns the fraction itself, so "50%"
            // yields 0.5.
            return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
        }
        // Any other value type, such as a plain integer, falls back to the default instead of
        // failing.
        return defaultValue;
    }

    public EdgeTreatment getBottomEdge() {
        return bottomEdge;
    }

    public CornerTreatment getBottomRightCorner() {
        return bottomRightCorner;
    }

    public CornerSize getBottomRightCornerSize() {
        return bottomRightCornerSize;
    }

    public CornerTreatment getBottomLeftCorner() {
        return bottomLeftCorner;
    }

    public CornerSize getBottomLeftCornerSize() {
        return bottomLeftCornerSize;
    }

    public EdgeTreatment getLeftEdge() {
        return leftEdge;
    }

    public EdgeTreatment getRightEdge() {
        return rightEdge;
    }

    public EdgeTreatment getTopEdge() {
        return topEdge;
    }

    public CornerTreatment getTopLeftCorner() {
        return topLeftCorner;
    }

    public CornerSize getTopLeftCornerSize() {
        return topLeftCornerSize;
    }

    public CornerTreatment getTopRightCorner() {
        return topRightCorner;
    }

    public CornerSize getTopRightCornerSize() {
        return topRightCornerSize;
    }

    /**
     * True only when each edge is exactly the base EdgeTreatment class, each corner is a
     * RoundedCornerTreatment, and all four corner sizes give the same value for bounds.
     */
    public boolean isUniformRounded(RectF bounds) {
        // getClass().equals rejects subclasses of EdgeTreatment, while the corner test below uses
        // instanceof and so accepts subclasses of RoundedCornerTreatment.
        boolean hasVariableEdge =
                !leftEdge.getClass().equals(EdgeTreatment.class)
                        || !rightEdge.getClass().equals(EdgeTreatment.class)
                        || !topEdge.getClass().equals(EdgeTreatment.class)
                        || !bottomEdge.getClass().equals(EdgeTreatment.class);

        float topLeftCornerSizePixels = topLeftCornerSize.a(bounds);
        // The other three values are compared with the top-left one by exact float equality: 8, 8,
        // 8 and 8 pass, while 8 against 8.5 makes the sizes variable.
        boolean hasVariableCornerSizes = topRightCornerSize.a(bounds) != topLeftCornerSizePixels
                || bottomRightCornerSize.a(bounds) != topLeftCornerSizePixels
                || bottomLeftCornerSize.a(bounds) != topLeftCornerSizePixels;

        boolean hasVariableCorner = !(topLeftCorner instanceof RoundedCornerTreatment)
                || !(topRightCorner instanceof RoundedCornerTreatment)
                || !(bottomRightCorner instanceof RoundedCornerTreatment)
                || !(bottomLeftCorner instanceof RoundedCornerTreatment);

        // A single differing edge, size or corner type is enough to make the shape non-uniform.
        return !(hasVariableEdge || hasVariableCornerSizes || hasVariableCorner);
    }

    public ShapeModelBuilder toBuilder() {
        // The builder starts from this model's references; setting values on it never changes this
        // model.
        return new ShapeModelBuilder(this);
    }

    public ShapeModel withCornerSize(float cornerSize) {
        // The float overload wraps the value in an AbsoluteCornerSize for each corner; treatments
        // and edges are carried over unchanged.
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }

    public ShapeModel withCornerSize(CornerSize cornerSize) {
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }

    public ShapeModel transformCornerSizes(CornerSizeTransform transform) {
        // transform is called once per corner in the order top left, top right, bottom right,
        // bottom left, and each result replaces only that corner's size.
        return toBuilder()
                .setTopLeftCornerSize(transform.transform(getTopLeftCornerSize()))
                .setTopRightCornerSize(transform.transform(getTopRightCornerSize()))
                .setBottomRightCornerSize(transform.transform(getBottomRightCornerSize()))
                .setBottomLeftCornerSize(transform.transform(getBottomLeftCornerSize()))
                .build();
    }

    /** Utility interface to transform CornerSizes. */
    public interface CornerSizeTransform {
        /**
         * Receives a corner's current size and returns the size to use instead; returning the
         * argument keeps that corner as it was.
         */
        CornerSize transform(CornerSize cornerSize);
    }

    /** Builder class for ShapeModels. */
    public static final class ShapeModelBuilder {
        private CornerTreatment topLeftCorner;
        private CornerTreatment topRightCorner;
        private CornerTreatment bottomLeftCorner;
        private CornerTreatment bottomRightCorner;
        private CornerSize topLeftCornerSize;
        private CornerSize topRightCornerSize;
        private CornerSize bottomLeftCornerSize;
        private CornerSize bottomRightCornerSize;
        private EdgeTreatment topEdge;
        private EdgeTreatment rightEdge;
        private EdgeTreatment bottomEdge;
        private EdgeTreatment leftEdge;

        /**
         * Same defaults as the no-argument ShapeModel constructor, so build on a fresh builder
         * yields an equivalent zero-size shape.
         */
        public ShapeModelBuilder() {
            topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
            topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
            bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
            bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
            topLeftCornerSize = new AbsoluteCornerSize(0);
            topRightCornerSize = new AbsoluteCornerSize(0);
            bottomLeftCornerSize = new AbsoluteCornerSize(0);
            bottomRightCornerSize = new AbsoluteCornerSize(0);
            topEdge = TreatmentFactory.createDefaultEdgeTreatment();
            rightEdge = TreatmentFactory.createDefaultEdgeTreatment();
            bottomEdge = TreatmentFactory.createDefaultEdgeTreatment();
            leftEdge = TreatmentFactory.createDefaultEdgeTreatment();
        }

        /**
         * Copies references only; the model and the builder share treatment and size objects until
         * a setter replaces one.
         */
        public ShapeModelBuilder(ShapeModel shapeAppearanceModel) {
            this.topLeftCorner = shapeAppearanceModel.topLeftCorner;
            this.topRightCorner = shapeAppearanceModel.topRightCorner;
            this.bottomLeftCorner = shapeAppearanceModel.bottomLeftCorner;
            this.bottomRightCorner = shapeAppearanceModel.bottomRightCorner;
            this.topLeftCornerSize = shapeAppearanceModel.topLeftCornerSize;
            this.topRightCornerSize = shapeAppearanceModel.topRightCornerSize;
            this.bottomLeftCornerSize = shapeAppearanceModel.bottomLeftCornerSize;
            this.bottomRightCornerSize = shapeAppearanceModel.bottomRightCornerSize;
            this.topEdge = shapeAppearanceModel.topEdge;
            this.rightEdge = shapeAppearanceModel.rightEdge;
            this.bottomEdge = shapeAppearanceModel.bottomEdge;
            this.leftEdge = shapeAppearanceModel.leftEdge;
        }

        /** Returns the size of a rounded or cut treatment, or -1 for any other treatment. */
        private static float readTreatmentSize(CornerTreatment cornerTreatment) {
            // Only RoundedCornerTreatment and CutCornerTreatment, including their subclasses, are
            // read; every other treatment yields the -1 marker that the corner setters test.
            if (cornerTreatment instanceof RoundedCornerTreatment) {
                return ((RoundedCornerTreatment) cornerTreatment).a;
            } else if (cornerTreatment instanceof CutCornerTreatment) {
                return ((CutCornerTreatment) cornerTreatment).a;
            }

            return -1f;
        }

        /** Sets the top left corner size in pixels. */
        public ShapeModelBuilder setTopLeftCornerSize(float topLeftCornerSize) {
            // Wraps the pixel value in a new AbsoluteCornerSize and delegates, so both overloads
            // end up writing the same field.
            return setTopLeftCornerSize(new AbsoluteCornerSize(topLeftCornerSize));
        }

        public ShapeModelBuilder setTopLeftCornerSize(CornerSize cornerSize) {
            this.topLeftCornerSize = cornerSize;
            return this;
        }

        public ShapeModelBuilder setTopRightCorner(int cornerFamily, CornerSize cornerSize) {
            // The order matters: the treatment setter may set a size taken from the treatment, and
            // the size call after it replaces that, so the cornerSize passed in is the one kept.
            return setTopRightCornerTreatment(TreatmentFactory.createCornerTreatment(cornerFamily))
                    .setTopRightCornerSize(cornerSize);
        }

        /**
         * Sets the top right corner given a CornerTreatment. A rounded or cut treatment also sets the
         * corner size from its own size.
         */
        public ShapeModelBuilder setTopRightCornerTreatment(CornerTreatment topRightCorner) {
            this.topRightCorner = topRightCorner;

            float radius = readTreatmentSize(topRightCorner);

            // When the marker is -1, the treatment is replaced but the existing corner size is
            // kept.
            if (radius != -1) {
                setTopRightCornerSize(radius);
            }

            return this;
        }

        /** Sets the top right corner size in pixels. */
        public ShapeModelBuilder setTopRightCornerSize(float topRightCornerSize) {
            return setTopRightCornerSize(new AbsoluteCornerSize(topRightCornerSize));
        }

        public ShapeModelBuilder setTopRightCornerSize(CornerSize cornerSize) {
            topRightCornerSize = cornerSize;
            return this;
        }

        /**
         * Each call makes a new model from the builder's current fields, so one builder can
         * produce several models.
         */
        public ShapeModel build() {
            return new ShapeModel(this);
        }

        /** Sets the radii of all corners to be the same radius in pixels. */
        public ShapeModelBuilder setAllCornerSizes(float cornerSize) {
            // Each corner gets its own AbsoluteCornerSize wrapping the same pixel value.
            return setTopLeftCornerSize(cornerSize)
                    .setTopRightCornerSize(cornerSize)
                    .setBottomLeftCornerSize(cornerSize)
                    .setBottomRightCornerSize(cornerSize);
        }

        /** Sets the radii of all corners to be the same given a corner size. */
        public ShapeModelBuilder setAllCornerSizes(CornerSize cornerSize) {
            // All four corners share the single CornerSize object passed in.
            return setTopLeftCornerSize(cornerSize)
                    .setTopRightCornerSize(cornerSize)
                    .setBottomLeftCornerSize(cornerSize)
                    .setBottomRightCornerSize(cornerSize);
        }

        public ShapeModelBuilder setBottomRightCorner(
                int cornerFamily, CornerSize cornerSize) {
            // As with the other corners, the explicit size is applied after the treatment and so
            // overrides any size the treatment supplied.
            return setBottomRightCornerTreatment(TreatmentFactory.createCornerTreatment(cornerFamily))
                    .setBottomRightCornerSize(cornerSize);
        }

        /**
         * Sets the bottom right corner given a CornerTreatment. A rounded or cut treatment also sets
         * the corner size from its own size.
         */
        public ShapeModelBuilder setBottomRightCornerTreatment(
                CornerTreatment bottomRightCorner) {
            this.bottomRightCorner = bottomRightCorner;

            float radius = readTreatmentSize(bottomRightCorner);

            // A -1 marker leaves the current bottom-right size in place.
            if (radius != -1) {
                setBottomRightCornerSize(radius);
            }

            return this;
        }

        /** Sets the bottom right corner size in pixels. */
        public ShapeModelBuilder setBottomRightCornerSize(float bottomRightCornerSize) {
            return setBottomRightCornerSize(new AbsoluteCornerSize(bottomRightCornerSize));
        }

        public ShapeModelBuilder setBottomRightCornerSize(CornerSize cornerSize) {
            this.bottomRightCornerSize = cornerSize;
            return this;
        }

        public ShapeModelBuilder setBottomLeftCorner(
                int cornerFamily, CornerSize cornerSize) {
            // Treatment first, then size, so the cornerSize argument wins over the treatment's own
            // size.
            return setBottomLeftCornerTreatment(TreatmentFactory.createCornerTreatment(cornerFamily))
                    .setBottomLeftCornerSize(cornerSize);
        }

        /**
         * Sets the bottom left corner given a CornerTreatment. A rounded or cut treatment also sets
         * the corner size from its own size.
         */
        public ShapeModelBuilder setBottomLeftCornerTreatment(
                CornerTreatment bottomLeftCorner) {
            this.bottomLeftCorner = bottomLeftCorner;

            float radius = readTreatmentSize(bottomLeftCorner);

            // A -1 marker leaves the current bottom-left size in place.
            if (radius != -1) {
                setBottomLeftCornerSize(radius);
            }

            return this;
        }

        /** Sets the bottom left corner size in pixels. */
        public ShapeModelBuilder setBottomLeftCornerSize(float bottomLeftCornerSize) {
            return setBottomLeftCornerSize(new AbsoluteCornerSize(bottomLeftCornerSize));
        }

        /** Sets the bottom left corner size given a corner size. */
        public ShapeModelBuilder setBottomLeftCornerSize(CornerSize cornerSize) {
            this.bottomLeftCornerSize = cornerSize;
            return this;
        }

        public ShapeModelBuilder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
            // Treatment first, then size, so the cornerSize argument wins over the treatment's own
            // size.
            return setTopLeftCornerTreatment(TreatmentFactory.createCornerTreatment(cornerFamily))
                    .setTopLeftCornerSize(cornerSize);
        }

        /**
         * Sets the top left corner given a CornerTreatment. A rounded or cut treatment also sets the
         * corner size from its own size.
         */
        public ShapeModelBuilder setTopLeftCornerTreatment(CornerTreatment topLeftCorner) {
            this.topLeftCorner = topLeftCorner;

            float radius = readTreatmentSize(topLeftCorner);

            // A -1 marker leaves the current top-left size in place.
            if (radius != -1) {
                setTopLeftCornerSize((radius));
            }

            return this;
        }

    }
}
