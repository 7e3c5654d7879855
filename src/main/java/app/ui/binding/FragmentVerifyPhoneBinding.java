/*
 * Gives typed access to the fragment_verify_phone layout, a ScrollView whose children include a
 * phone entry area, a request-code button with its container and progress bar, a confirmation-code
 * field, and verify and cancel buttons. A caller uses inflate to build and bind in one step, or
 * bind on a hierarchy it already holds. bind checks fifteen ids in alphabetical order and returns
 * a binding only when all resolve. Otherwise it throws NullPointerException with the resource name
 * of the first missing id. Unlike the other bindings with a root field, this one has no rootLayout
 * field; the root is reached only through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garmevex.speech.write.R;

import io.tpro.views.custom.BackButtonTextInputEditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references only and keeps no other state, so one binding refers to a single inflated
 * hierarchy.
 */
public final class FragmentVerifyPhoneBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton buttonCancel;

  /**
   * Typed as plain View: bind never casts it, so any widget class under this id satisfies the
   * check.
   */
  @NonNull
  public final View middleDivider;

  /**
   * Declared as TextView though named as a button, because bind casts the found view to TextView;
   * a Button under this id also passes, since Button extends TextView.
   */
  @NonNull
  public final TextView phoneCodeButton;

  @NonNull
  public final ImageView phoneCodeIcon;

  @NonNull
  public final LinearLayout phoneCodeLayout;

  @NonNull
  public final ConstraintLayout phoneContainer;

  /**
   * Sits inside requestCodeButtonContainer alongside requestCodeProgressBar according to their
   * names, but bind looks up all three independently and checks no nesting.
   */
  @NonNull
  public final AppCompatButton requestCodeButton;

  @NonNull
  public final FrameLayout requestCodeButtonContainer;

  @NonNull
  public final ProgressBar requestCodeProgressBar;

  /**
   * Both edit fields use the custom BackButtonTextInputEditText type, so a plain TextInputEditText
   * under either id fails the cast in bind.
   */
  @NonNull
  public final BackButtonTextInputEditText textInputEditTextConfirmationCode;

  @NonNull
  public final BackButtonTextInputEditText textInputEditTextPhone;

  @NonNull
  public final AppCompatTextView textViewNotAskAgain;

  @NonNull
  public final AppCompatTextView textViewVerifyPhoneLabel;

  @NonNull
  public final AppCompatTextView textViewVerifyPhoneSubtitle;

  @NonNull
  public final AppCompatButton verifyButton;

  private FragmentVerifyPhoneBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton buttonCancel, @NonNull View middleDivider,
      @NonNull TextView phoneCodeButton, @NonNull ImageView phoneCodeIcon,
      @NonNull LinearLayout phoneCodeLayout, @NonNull ConstraintLayout phoneContainer,
      @NonNull AppCompatButton requestCodeButton,
      @NonNull FrameLayout requestCodeButtonContainer,
      @NonNull ProgressBar requestCodeProgressBar,
      @NonNull BackButtonTextInputEditText textInputEditTextConfirmationCode,
      @NonNull BackButtonTextInputEditText textInputEditTextPhone,
      @NonNull AppCompatTextView textViewNotAskAgain,
      @NonNull AppCompatTextView textViewVerifyPhoneLabel,
      @NonNull AppCompatTextView textViewVerifyPhoneSubtitle,
      @NonNull AppCompatButton verifyButton) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.middleDivider = middleDivider;
    this.phoneCodeButton = phoneCodeButton;
    this.phoneCodeIcon = phoneCodeIcon;
    this.phoneCodeLayout = phoneCodeLayout;
    this.phoneContainer = phoneContainer;
    this.requestCodeButton = requestCodeButton;
    this.requestCodeButtonContainer = requestCodeButtonContainer;
    this.requestCodeProgressBar = requestCodeProgressBar;
    this.textInputEditTextConfirmationCode = textInputEditTextConfirmationCode;
    this.textInputEditTextPhone = textInputEditTextPhone;
    this.textViewNotAskAgain = textViewNotAskAgain;
    this.textViewVerifyPhoneLabel = textViewVerifyPhoneLabel;
    this.textViewVerifyPhoneSubtitle = textViewVerifyPhoneSubtitle;
    this.verifyButton = verifyButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The parent only supplies layout parameters during inflation. Attaching happens afterwards
   * through addView, which needs a non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static FragmentVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_verify_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Running bind at once means a layout missing any of the fifteen ids fails at inflate time,
    // not at first use of a field.
    return bind(root);
  }

  /**
   * The root is cast only in the final constructor call, so every child lookup runs before a wrong
   * root type shows up as ClassCastException.
   */
  @NonNull
  public static FragmentVerifyPhoneBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Only the first failure is reported: if both middleDivider and verifyButton are absent, the
    // message names middleDivider and verifyButton is never searched.
    missingId: {
      id = R.id.buttonCancel;
      AppCompatButton buttonCancel = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.middleDivider;
      View middleDivider = ViewBindings.findChildViewById(rootView, id);
      if (middleDivider == null) {
        break missingId;
      }

      id = R.id.phoneCodeButton;
      TextView phoneCodeButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeButton == null) {
        break missingId;
      }

      id = R.id.phoneCodeIcon;
      ImageView phoneCodeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeIcon == null) {
        break missingId;
      }

      id = R.id.phoneCodeLayout;
      LinearLayout phoneCodeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeLayout == null) {
        break missingId;
      }

      id = R.id.phoneContainer;
      ConstraintLayout phoneContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (phoneContainer == null) {
        break missingId;
      }

      id = R.id.requestCodeButton;
      AppCompatButton requestCodeButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (requestCodeButton == null) {
        break missingId;
      }

      id = R.id.requestCodeButtonContainer;
      FrameLayout requestCodeButtonContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (requestCodeButtonContainer == null) {
        break missingId;
      }

      id = R.id.requestCodeProgressBar;
      ProgressBar requestCodeProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (requestCodeProgressBar == null) {
        break missingId;
      }

      id = R.id.textInputEditTextConfirmationCode;
      // A view found under this id but of another class throws ClassCastException here rather than
      // the missing-view exception.
      BackButtonTextInputEditText textInputEditTextConfirmationCode = (BackButtonTextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (textInputEditTextConfirmationCode == null) {
        break missingId;
      }

      id = R.id.textInputEditTextPhone;
      BackButtonTextInputEditText textInputEditTextPhone = (BackButtonTextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (textInputEditTextPhone == null) {
        break missingId;
      }

      id = R.id.textViewNotAskAgain;
      AppCompatTextView textViewNotAskAgain = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewNotAskAgain == null) {
        break missingId;
      }

      id = R.id.textViewVerifyPhoneLabel;
      AppCompatTextView textViewVerifyPhoneLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewVerifyPhoneLabel == null) {
        break missingId;
      }

      id = R.id.textViewVerifyPhoneSubtitle;
      AppCompatTextView textViewVerifyPhoneSubtitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewVerifyPhoneSubtitle == null) {
        break missingId;
      }

      id = R.id.verifyButton;
      AppCompatButton verifyButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (verifyButton == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null views, so no field of the new
      // binding is null.
      return new FragmentVerifyPhoneBinding((ScrollView) rootView, buttonCancel, middleDivider,
          phoneCodeButton, phoneCodeIcon, phoneCodeLayout, phoneContainer, requestCodeButton,
          requestCodeButtonContainer, requestCodeProgressBar, textInputEditTextConfirmationCode,
          textInputEditTextPhone, textViewNotAskAgain, textViewVerifyPhoneLabel,
          textViewVerifyPhoneSubtitle, verifyButton);
    }
    // id still holds the id of the lookup that returned null; if only verifyButton is absent, the
    // message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
