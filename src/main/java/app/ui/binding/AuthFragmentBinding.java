/*
 * Binds the fragment_auth layout to typed fields: a RelativeLayout holding email and password
 * inputs, login, recovery and toggle buttons, a camera button, a biometric animation and its
 * container, and status and version texts. inflate builds the tree and delegates to bind. bind
 * looks each child up in a fixed order and stops at the first missing required one, throwing with
 * its resource name. Several fields are named differently from their layout ids, so the
 * constructor's parameter order, not the names, decides which view lands in which field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.speech.write.R;

import io.tpro.views.custom.BackButtonTextInputEditText;

public final class AuthFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appVersionText;

  @NonNull
  public final LottieAnimationView fingerprintAnimation;

  @NonNull
  public final FrameLayout fingerprintContainer;

  @NonNull
  public final FloatingActionButton cameraReaderButton;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final BackButtonTextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextView statusText;

  /**
   * The only nullable field: bind does not require this view, so it stays null when the layout has
   * no miscImage.
   */
  @Nullable
  public final ImageView miscImage;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final BackButtonTextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final Button recoveryPasswordButton;

  /**
   * Refers to the same object as rootView, since bind fills it by casting the root rather than by
   * a lookup.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageButton togglePasswordButton;

  /**
   * Parameters are positional and are renamed when stored: biometricButton becomes
   * fingerprintAnimation, biometricContainer becomes fingerprintContainer, container becomes
   * formContainer, loadingText becomes statusText and okButton becomes loginButton. Swapping two
   * arguments of the same type would compile and bind the wrong views.
   */
  private AuthFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView appVersionText,
      @NonNull LottieAnimationView biometricButton, @NonNull FrameLayout biometricContainer,
      @NonNull FloatingActionButton cameraReaderButton, @NonNull LinearLayout container,
      @NonNull BackButtonTextInputEditText emailEditText,
      @NonNull TextInputLayout emailInputLayout, @NonNull TextView loadingText,
      @Nullable ImageView miscImage, @NonNull Button okButton,
      @NonNull BackButtonTextInputEditText passwordEditText,
      @NonNull TextInputLayout passwordInputLayout, @NonNull Button recoveryPasswordButton,
      @NonNull RelativeLayout rootLayout, @NonNull ImageButton togglePasswordButton) {
    this.rootView = rootView;
    this.appVersionText = appVersionText;
    this.fingerprintAnimation = biometricButton;
    this.fingerprintContainer = biometricContainer;
    this.cameraReaderButton = cameraReaderButton;
    this.formContainer = container;
    this.emailEditText = emailEditText;
    this.emailInputLayout = emailInputLayout;
    this.statusText = loadingText;
    this.miscImage = miscImage;
    this.loginButton = okButton;
    this.passwordEditText = passwordEditText;
    this.passwordInputLayout = passwordInputLayout;
    this.recoveryPasswordButton = recoveryPasswordButton;
    this.rootLayout = rootLayout;
    this.togglePasswordButton = togglePasswordButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the root from parent's layout
    // params. The explicit addView then attaches it, which requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthFragmentBinding bind(@NonNull View rootView) {
    // Each check stores its id here before the lookup, so a break leaves id on the missing view.
    // Checks run in alphabetical order of the layout ids, so when several views are missing the
    // first alphabetically is reported; with both okButton and emailTextInputLayout absent, the
    // message names emailTextInputLayout.
    int id;
    missingId: {
      id = R.id.appVersionTextView;
      TextView appVersionText = ViewBindings.findChildViewById(rootView, id);
      if (appVersionText == null) {
        break missingId;
      }

      id = R.id.biometricButton;
      LottieAnimationView biometricButton = ViewBindings.findChildViewById(rootView, id);
      if (biometricButton == null) {
        break missingId;
      }

      id = R.id.biometricContainer;
      FrameLayout biometricContainer = ViewBindings.findChildViewById(rootView, id);
      if (biometricContainer == null) {
        break missingId;
      }

      id = R.id.cameraReaderButton;
      FloatingActionButton cameraReaderButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraReaderButton == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.emailTextInputEditText;
      BackButtonTextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailTextInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.loadingTextView;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      // Optional view: may be absent from the layout, so it is not checked.
      ImageView miscImage = ViewBindings.findChildViewById(rootView, R.id.miscImage);

      // Because the miscImage lookup above bypasses id, id still holds loadingTextView's value
      // until this assignment; no break can occur in between.
      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.passwordTextInputEditText;
      BackButtonTextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordTextInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.recoveryPasswordButton;
      Button recoveryPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (recoveryPasswordButton == null) {
        break missingId;
      }

      // The root is cast here, before togglePassword is checked, so a root of the wrong type fails
      // with ClassCastException even if that later view is also missing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.togglePassword;
      ImageButton togglePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (togglePasswordButton == null) {
        break missingId;
      }

      // rootView is cast a second time and passed as both the root and, through rootLayout, the
      // same object again.
      return new AuthFragmentBinding((RelativeLayout) rootView, appVersionText, biometricButton,
          biometricContainer, cameraReaderButton, container, emailEditText, emailInputLayout,
          loadingText, miscImage, okButton, passwordEditText, passwordInputLayout,
          recoveryPasswordButton, rootLayout, togglePasswordButton);
    }
    // Reached only through a break; getResourceName turns the numeric id into a package:type/name
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
