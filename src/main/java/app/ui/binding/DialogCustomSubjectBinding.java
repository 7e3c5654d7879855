/*
 * Binds the dialog_custom_subject layout, whose root is a FrameLayout, to typed fields for its
 * text inputs, their layouts, a card, a title and two buttons. inflate creates the view tree and
 * defers to bind. bind resolves ten children by ID in a fixed sequence and aliases the root as
 * containerLayout. It builds the instance through the private constructor only after every lookup
 * has succeeded. The first lookup returning null aborts with a NullPointerException carrying the
 * resource name of that ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.speech.write.R;

import io.tpro.views.custom.InstantAutoCompleteTextView;
import io.tpro.views.custom.RightButtonTextInputEditText;

public final class DialogCustomSubjectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputEditText birthTextInputEditText;

  /**
   * This is found under the layout ID cancel, not cancelButton, so renaming either the field or
   * the ID must keep that mapping in bind.
   */
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final FrameLayout containerLayout;

  @NonNull
  public final LinearLayout innerContainer;

  /**
   * This is bound separately from medicalRegisterNumberTextInputLayout. Both IDs are required, so
   * removing either view from the layout makes bind throw.
   */
  @NonNull
  public final RightButtonTextInputEditText medicalRegisterNumberTextInputEditText;

  @NonNull
  public final TextInputLayout medicalRegisterNumberTextInputLayout;

  /**
   * This is typed as InstantAutoCompleteTextView, not TextInputEditText. The layout view with ID
   * nameTextInputEditText must be that class or a subclass, or the typed assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final InstantAutoCompleteTextView nameTextInputEditText;

  @NonNull
  public final TextInputLayout nameTextInputLayout;

  /**
   * This is looked up under the layout ID send, so the field name and the ID differ.
   */
  @NonNull
  public final Button sendButton;

  @NonNull
  public final AppCompatTextView subjectTitle;

  /**
   * The constructor is private, so instances come only from bind, which passes a non-null view for
   * every parameter. Arguments are positional and several share a type (two Buttons, two
   * TextInputLayouts), so a swapped order would still compile and bind the wrong views.
   */
  private DialogCustomSubjectBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText birthTextInputEditText, @NonNull Button cancelButton,
      @NonNull CardView cardView, @NonNull FrameLayout containerLayout,
      @NonNull LinearLayout innerContainer,
      @NonNull RightButtonTextInputEditText medicalRegisterNumberTextInputEditText,
      @NonNull TextInputLayout medicalRegisterNumberTextInputLayout,
      @NonNull InstantAutoCompleteTextView nameTextInputEditText,
      @NonNull TextInputLayout nameTextInputLayout, @NonNull Button sendButton,
      @NonNull AppCompatTextView subjectTitle) {
    this.rootView = rootView;
    this.birthTextInputEditText = birthTextInputEditText;
    this.cancelButton = cancelButton;
    this.cardView = cardView;
    this.containerLayout = containerLayout;
    this.innerContainer = innerContainer;
    this.medicalRegisterNumberTextInputEditText = medicalRegisterNumberTextInputEditText;
    this.medicalRegisterNumberTextInputLayout = medicalRegisterNumberTextInputLayout;
    this.nameTextInputEditText = nameTextInputEditText;
    this.nameTextInputLayout = nameTextInputLayout;
    this.sendButton = sendButton;
    this.subjectTitle = subjectTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_custom_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomSubjectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.birthTextInputEditText;
      TextInputEditText birthTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (birthTextInputEditText == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The root is cast here, after the birth, cancel and cardView lookups have succeeded. A root
      // of the wrong type therefore surfaces as ClassCastException only once those three exist.
      // From then on, containerLayout and getRoot return the same object.
      FrameLayout containerLayout = (FrameLayout) rootView;

      id = R.id.innerContainer;
      LinearLayout innerContainer = ViewBindings.findChildViewById(rootView, id);
      if (innerContainer == null) {
        break missingId;
      }

      id = R.id.medicalRegisterNumberTextInputEditText;
      RightButtonTextInputEditText medicalRegisterNumberTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (medicalRegisterNumberTextInputEditText == null) {
        break missingId;
      }

      id = R.id.medicalRegisterNumberTextInputLayout;
      TextInputLayout medicalRegisterNumberTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (medicalRegisterNumberTextInputLayout == null) {
        break missingId;
      }

      id = R.id.nameTextInputEditText;
      InstantAutoCompleteTextView nameTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameTextInputEditText == null) {
        break missingId;
      }

      id = R.id.nameTextInputLayout;
      TextInputLayout nameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.send;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.subjectTitle;
      AppCompatTextView subjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (subjectTitle == null) {
        break missingId;
      }

      return new DialogCustomSubjectBinding((FrameLayout) rootView, birthTextInputEditText,
          cancelButton, cardView, containerLayout, innerContainer,
          medicalRegisterNumberTextInputEditText, medicalRegisterNumberTextInputLayout,
          nameTextInputEditText, nameTextInputLayout, sendButton, subjectTitle);
    }
    // This is reached only through a break, with id set by the last attempted lookup.
    // getResourceName turns that integer into its full resource name so the message identifies
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
