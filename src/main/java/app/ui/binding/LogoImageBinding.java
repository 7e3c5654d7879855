/*
 * Wraps a single ImageView as a binding with no children to look up: bind checks the view for
 * null, casts it, and getRoot returns that same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class LogoImageBinding implements ViewBinding {
    @NonNull
    private final ImageView rootView;

    private LogoImageBinding(@NonNull ImageView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static LogoImageBinding bind(@NonNull View rootView) {
        // A null root fails here with a NullPointerException whose message is rootView.
        Objects.requireNonNull(rootView, "rootView");

        // A root that is not an ImageView fails here with ClassCastException.
        return new LogoImageBinding((ImageView) rootView);
    }
}
