/*
 * Binds the password reset screen: a label and subtitle, three password inputs, two
 * TextViewInputError views for the new and confirm fields, verify and cancel buttons, and a
 * requirements tip. inflate creates R.layout.fragment_reset_password and hands its root to bind.
 * bind looks up ten ids in a fixed order and builds the binding only if all ten are present. The
 * first absent one ends the search with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.tpro.views.custom.BackButtonTextInputEditText;
import io.tpro.views.custom.TextViewInputError;
import com.garmevex.speech.write.R;

/**
 * Every public field is final and is set once by the private constructor, so a binding keeps
 * pointing at the tree it was built from; a new tree needs a new bind call.
 */
public final class FragmentResetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView resetPasswordLabel;

  @NonNull
  public final TextView resetPasswordSubTitle;

  @NonNull
  public final BackButtonTextInputEditText currentPasswordInput;

  @NonNull
  public final BackButtonTextInputEditText newPasswordInput;

  @NonNull
  public final BackButtonTextInputEditText confirmPasswordInput;

  @NonNull
  public final TextViewInputError newPasswordError;

  @NonNull
  public final TextViewInputError confirmPasswordError;

  @NonNull
  public final Button verifyButton;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final TextView requirementsTipTextView;

  private FragmentResetPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView resetPasswordLabel, @NonNull TextView resetPasswordSubTitle,
      @NonNull BackButtonTextInputEditText currentPasswordInput,
      @NonNull BackButtonTextInputEditText newPasswordInput,
      @NonNull BackButtonTextInputEditText confirmPasswordInput,
      @NonNull TextViewInputError newPasswordError, @NonNull TextViewInputError confirmPasswordError,
      @NonNull Button verifyButton, @NonNull Button buttonCancel,
      @NonNull TextView requirementsTipTextView) {
    this.rootView = rootView;
    this.resetPasswordLabel = resetPasswordLabel;
    this.resetPasswordSubTitle = resetPasswordSubTitle;
    this.currentPasswordInput = currentPasswordInput;
    this.newPasswordInput = newPasswordInput;
    this.confirmPasswordInput = confirmPasswordInput;
    this.newPasswordError = newPasswordError;
    this.confirmPasswordError = confirmPasswordError;
    this.verifyButton = verifyButton;
    this.buttonCancel = buttonCancel;
    this.requirementsTipTextView = requirementsTipTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that inflate returns it rather than parent. Passing
    // parent still gives it matching layout params, and it is added to parent only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetPasswordBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block turns any failed lookup into one exit with id left at the failed lookup.
    // For example, if both newPasswordError and buttonCancel are missing, the search stops at
    // newPasswordError and only that id is named.
    missingId: {
      id = R.id.resetPasswordLabel;
      // findChildViewById is generic, so the target type is inferred from the variable. A view of
      // another class at this id fails with ClassCastException at this assignment instead of
      // returning null.
      TextView resetPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordLabel == null) {
        break missingId;
      }

      id = R.id.resetPasswordSubTitle;
      TextView resetPasswordSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordSubTitle == null) {
        break missingId;
      }

      id = R.id.currentPasswordInput;
      BackButtonTextInputEditText currentPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (currentPasswordInput == null) {
        break missingId;
      }

      id = R.id.newPasswordInput;
      BackButtonTextInputEditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.confirmPasswordInput;
      BackButtonTextInputEditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = R.id.newPasswordError;
      TextViewInputError newPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordError == null) {
        break missingId;
      }

      id = R.id.confirmPasswordError;
      TextViewInputError confirmPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordError == null) {
        break missingId;
      }

      id = R.id.verifyButton;
      Button verifyButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyButton == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.requirementsTipTextView;
      TextView requirementsTipTextView = ViewBindings.findChildViewById(rootView, id);
      if (requirementsTipTextView == null) {
        break missingId;
      }

      // Reached only with all ten views found; the root cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new FragmentResetPasswordBinding((LinearLayout) rootView, resetPasswordLabel,
          resetPasswordSubTitle, currentPasswordInput, newPasswordInput, confirmPasswordInput,
          newPasswordError, confirmPasswordError, verifyButton, buttonCancel,
          requirementsTipTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only after a lookup returned null; a layout with all ten ids never reaches this line.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
