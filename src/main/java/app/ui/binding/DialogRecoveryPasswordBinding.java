/*
 * Gives typed access to the views of the dialog_recovery_password layout: a card, a title and
 * content text, an email input layout with its edit text, two buttons, an inner container, a
 * progress bar and a progress view. inflate creates the view tree and passes its root to bind.
 * bind looks up the ten child IDs in a fixed order and either builds the binding or throws on the
 * first one that is absent. The root FrameLayout is exposed twice, through getRoot() and as
 * container, and every field is set once in the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.speech.write.R;

public final class DialogRecoveryPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CardView cardView;

  /**
   * Refers to the root itself, not to a child found by ID, so changes made through container also
   * apply to getRoot().
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView contentTextView;

  /**
   * Looked up independently of textInputEditText; bind finds each by its own ID and does not check
   * how the two are nested.
   */
  @NonNull
  public final TextInputLayout emailTextInputLayout;

  @NonNull
  public final LinearLayout innerContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressView;

  @NonNull
  public final Button recoveryPassword;

  @NonNull
  public final TextView subjectTitle;

  @NonNull
  public final TextInputEditText textInputEditText;

  private DialogRecoveryPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull Button cancelButton, @NonNull CardView cardView, @NonNull FrameLayout container,
      @NonNull TextView contentTextView, @NonNull TextInputLayout emailTextInputLayout,
      @NonNull LinearLayout innerContainer, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout progressView, @NonNull Button recoveryPassword,
      @NonNull TextView subjectTitle, @NonNull TextInputEditText textInputEditText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cardView = cardView;
    this.container = container;
    this.contentTextView = contentTextView;
    this.emailTextInputLayout = emailTextInputLayout;
    this.innerContainer = innerContainer;
    this.progressBar = progressBar;
    this.progressView = progressView;
    this.recoveryPassword = recoveryPassword;
    this.subjectTitle = subjectTitle;
    this.textInputEditText = textInputEditText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecoveryPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attaching happens below, so a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_recovery_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecoveryPasswordBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // break missingId jumps past this block to the error path below. The block's only normal exit
    // is the return, so control reaches the error lines only when a lookup failed.
    missingId: {
      id = R.id.cancelButton;
      // The lookup's result type is inferred from the variable, so a view with this ID but a
      // different class fails here with ClassCastException instead of the missing-view message.
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // Cast only after cancelButton and cardView were found, so those two are reported as missing
      // before a root of the wrong class can fail here.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.contentTextView;
      TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      id = R.id.emailTextInputLayout;
      TextInputLayout emailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.innerContainer;
      LinearLayout innerContainer = ViewBindings.findChildViewById(rootView, id);
      if (innerContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressView;
      FrameLayout progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.recoveryPassword;
      Button recoveryPassword = ViewBindings.findChildViewById(rootView, id);
      if (recoveryPassword == null) {
        break missingId;
      }

      id = R.id.subjectTitle;
      TextView subjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (subjectTitle == null) {
        break missingId;
      }

      id = R.id.textInputEditText;
      TextInputEditText textInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (textInputEditText == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The root is cast again for the root field, so
      // rootView and container hold the same FrameLayout.
      return new DialogRecoveryPasswordBinding((FrameLayout) rootView, cancelButton, cardView,
          container, contentTextView, emailTextInputLayout, innerContainer, progressBar,
          progressView, recoveryPassword, subjectTitle, textInputEditText);
    }
    // id names the first failed lookup. For example, if emailTextInputLayout is absent, the first
    // three views were found, id equals R.id.emailTextInputLayout, and the views after it were
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
