/*
 * Binds a layout holding an ImageView with id logo; there is no inflate, so callers pass an
 * existing view to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

public final class LogoBinding implements ViewBinding {
  /**
   * Kept as a plain View: bind does not cast the root, so any root type is accepted.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView logoImage;

  private LogoBinding(@NonNull View rootView, @NonNull ImageView logo) {
    this.rootView = rootView;
    this.logoImage = logo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      return new LogoBinding(rootView, logo);
    }
    // Reached only when logo, the sole required child, is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
