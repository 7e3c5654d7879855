/*
 * Binds the fragment_contact_mail layout to typed fields: a LinearLayout with a toolbar, an email
 * input, save and skip buttons and three text labels. inflate builds the tree and delegates to
 * bind. bind checks eight children in a fixed order and either returns a complete binding or
 * throws with the name of the first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.speech.write.R;

public final class ContactMailFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final AppCompatButton skipButton;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final AppCompatTextView contactMailLabel;

  @NonNull
  public final AppCompatTextView notAskAgainText;

  @NonNull
  public final AppCompatTextView verifyPhoneSubtitle;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Arguments are matched by position. The two AppCompatButton parameters share a type, as do the
   * three AppCompatTextView parameters, so swapping them would compile yet put save and skip in
   * each other's fields or mix up the labels.
   */
  private ContactMailFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton saveButton, @NonNull AppCompatButton skipButton,
      @NonNull TextInputEditText emailEditText, @NonNull TextInputLayout emailInputLayout,
      @NonNull AppCompatTextView contactMailLabel, @NonNull AppCompatTextView notAskAgainText,
      @NonNull AppCompatTextView verifyPhoneSubtitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.skipButton = skipButton;
    this.emailEditText = emailEditText;
    this.emailInputLayout = emailInputLayout;
    this.contactMailLabel = contactMailLabel;
    this.notAskAgainText = notAskAgainText;
    this.verifyPhoneSubtitle = verifyPhoneSubtitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactMailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach false gives the root parent-derived layout params; addView
    // then attaches it only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_contact_mail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactMailFragmentBinding bind(@NonNull View rootView) {
    // Each lookup first stores its id here, so the message after the block names the failing view.
    int id;
    missingId: {
      // Field names drop the layout ids' prefixes: buttonContactMailSave is stored as saveButton,
      // textInputEditTextContactMail as emailEditText, and so on through toolbar.
      id = R.id.buttonContactMailSave;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.buttonContactMailSkip;
      AppCompatButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.textInputEditTextContactMail;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.textInputLayoutContactMail;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.textViewContactMailLabel;
      AppCompatTextView contactMailLabel = ViewBindings.findChildViewById(rootView, id);
      if (contactMailLabel == null) {
        break missingId;
      }

      id = R.id.textViewNotAskAgain;
      AppCompatTextView notAskAgainText = ViewBindings.findChildViewById(rootView, id);
      if (notAskAgainText == null) {
        break missingId;
      }

      // The view with id textViewVerifyPhoneSubtitle is required as well; if the layout lacks it,
      // bind throws even when every other view is present.
      id = R.id.textViewVerifyPhoneSubtitle;
      AppCompatTextView verifyPhoneSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (verifyPhoneSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast fails with ClassCastException if
      // the root is not a LinearLayout.
      return new ContactMailFragmentBinding((LinearLayout) rootView, saveButton, skipButton,
          emailEditText, emailInputLayout, contactMailLabel, notAskAgainText, verifyPhoneSubtitle,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
