/*
 * Binds a PIN entry screen whose root is a ConstraintLayout. It holds a PinView, a lock animation,
 * retry and forgot-PIN buttons, an offline-mode image and text, and a logo child. There is no
 * inflate method, so callers pass an already inflated view to bind. bind looks up eight children
 * in order and throws naming the first one absent. The logo child is wrapped in a LogoImageBinding
 * instead of being stored as a raw view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.chaos.view.PinView;
import com.garmevex.speech.write.R;

public final class PinScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView continueAsText;

  @NonNull
  public final Button forgotSecurityPinButton;

  @NonNull
  public final LottieAnimationView lockIcon;

  /**
   * Holds the nested binding built from the logo child rather than the view itself.
   */
  @NonNull
  public final LogoImageBinding logo;

  @NonNull
  public final ImageView offlineModeImage;

  @NonNull
  public final TextView offlineModeText;

  @NonNull
  public final PinView pinView;

  @NonNull
  public final Button tryAgainButton;

  private PinScreenBinding(@NonNull ConstraintLayout rootView, @NonNull TextView continueAsText,
      @NonNull Button forgotSecurityPinButton, @NonNull LottieAnimationView lockIcon,
      @NonNull LogoImageBinding logo, @NonNull ImageView offlineModeImage,
      @NonNull TextView offlineModeText, @NonNull PinView pinView,
      @NonNull Button tryAgainButton) {
    this.rootView = rootView;
    this.continueAsText = continueAsText;
    this.forgotSecurityPinButton = forgotSecurityPinButton;
    this.lockIcon = lockIcon;
    this.logo = logo;
    this.offlineModeImage = offlineModeImage;
    this.offlineModeText = offlineModeText;
    this.pinView = pinView;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.continueAsTextView;
      TextView continueAsText = ViewBindings.findChildViewById(rootView, id);
      if (continueAsText == null) {
        break missingId;
      }

      id = R.id.forgotSecurityPinButton;
      Button forgotSecurityPinButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotSecurityPinButton == null) {
        break missingId;
      }

      id = R.id.lockIconView;
      LottieAnimationView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.logo;
      // Fetched as a plain View because it is handed to LogoImageBinding.bind, which receives this
      // child as its root.
      View logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so whatever it does with logo happens even if a later
      // view turns out to be missing.
      LogoImageBinding binding_logo = LogoImageBinding.bind(logo);

      id = R.id.offlineModeImageView;
      ImageView offlineModeImage = ViewBindings.findChildViewById(rootView, id);
      if (offlineModeImage == null) {
        break missingId;
      }

      id = R.id.offlineModeTextView;
      TextView offlineModeText = ViewBindings.findChildViewById(rootView, id);
      if (offlineModeText == null) {
        break missingId;
      }

      id = R.id.pinView;
      PinView pinView = ViewBindings.findChildViewById(rootView, id);
      if (pinView == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, after all
      // lookups have already passed.
      return new PinScreenBinding((ConstraintLayout) rootView, continueAsText,
          forgotSecurityPinButton, lockIcon, binding_logo, offlineModeImage, offlineModeText,
          pinView, tryAgainButton);
    }
    // id still holds the last id tried; for example a missing pinView reports pinView's resource
    // name, not tryAgainButton's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
