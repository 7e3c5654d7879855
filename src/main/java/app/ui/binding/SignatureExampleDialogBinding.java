/*
 * Gives typed access to every required view of the dialog_signature_example layout. inflate
 * creates the tree and passes its root to bind. bind looks up seven children in a fixed order,
 * casting the root to ConstraintLayout between the fifth and sixth lookups. It stops at the first
 * child it cannot find and throws an exception naming it. When every lookup succeeds, all views go
 * to the private constructor, and root and container end up holding the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

/**
 * Binding class for dialog_signature_example.xml layout file.
 * This class provides direct references to all views in the layout.
 */
public final class SignatureExampleDialogBinding implements ViewBinding {
  /**
   * Exposed through getRoot with the ConstraintLayout type; it is the same object as container.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatButton buttonSetupNow;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ImageView example;

  @NonNull
  public final CardView exampleCardView;

  @NonNull
  public final TextView exampleTextView;

  /**
   * bind does not search for this view. It is the root view cast to ConstraintLayout, so it always
   * equals root.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView textViewNotAskAgain;

  @NonNull
  public final TextView titleTextView;

  private SignatureExampleDialogBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatButton buttonSetupNow, @NonNull TextView descriptionTextView,
      @NonNull ImageView example, @NonNull CardView exampleCardView,
      @NonNull TextView exampleTextView, @NonNull ConstraintLayout container,
      @NonNull TextView textViewNotAskAgain, @NonNull TextView titleTextView) {
    this.root = root;
    this.buttonSetupNow = buttonSetupNow;
    this.descriptionTextView = descriptionTextView;
    this.example = example;
    this.exampleCardView = exampleCardView;
    this.exampleTextView = exampleTextView;
    this.container = container;
    this.textViewNotAskAgain = textViewNotAskAgain;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public static SignatureExampleDialogBinding bind(@NonNull View view) {
    int id;
    // A failed lookup breaks out of this labeled block with id naming the view that was missing.
    // For example, if the first five children exist but textViewNotAskAgain does not, id is
    // R.id.textViewNotAskAgain, titleTextView is never looked up, and the exception names
    // textViewNotAskAgain.
    missingId: {
      id = R.id.buttonSetupNow;
      // The lookup returns a type inferred from the variable. A view with this id that is not an
      // AppCompatButton fails with ClassCastException at this assignment.
      AppCompatButton buttonSetupNow = ViewBindings.findChildViewById(view, id);
      if (buttonSetupNow == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(view, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.example;
      ImageView example = ViewBindings.findChildViewById(view, id);
      if (example == null) {
        break missingId;
      }

      id = R.id.exampleCardView;
      CardView exampleCardView = ViewBindings.findChildViewById(view, id);
      if (exampleCardView == null) {
        break missingId;
      }

      id = R.id.exampleTextView;
      TextView exampleTextView = ViewBindings.findChildViewById(view, id);
      if (exampleTextView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout. Because it sits after
      // five lookups, a missing earlier child is reported as a NullPointerException before the
      // root type is checked.
      ConstraintLayout container = (ConstraintLayout) view;

      id = R.id.textViewNotAskAgain;
      TextView textViewNotAskAgain = ViewBindings.findChildViewById(view, id);
      if (textViewNotAskAgain == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(view, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is cast a second time for the root parameter. Both root and container therefore
      // receive the same view.
      return new SignatureExampleDialogBinding((ConstraintLayout) view, buttonSetupNow,
          descriptionTextView, example, exampleCardView, exampleTextView, container,
          textViewNotAskAgain, titleTextView);
    }
    // Only a break reaches this point. The resource name makes the message readable instead of
    // showing a raw integer id.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @NonNull
  public static SignatureExampleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attachToRoot is false so that the returned view is
    // the layout root, which bind requires. The manual addView needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_signature_example, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns the view captured by bind, the same instance held in container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
