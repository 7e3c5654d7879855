/*
 * Gives typed access to every required view of the dialog_send_back layout, so callers reach each
 * child through a field instead of repeated lookups. inflate builds the view tree from that layout
 * and passes its root to bind. bind finds each required child in a fixed order and throws an
 * exception naming the first one it cannot find. If all are found, it hands them to the private
 * constructor, and getRoot and frame then return the same root FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

/**
 * Binding class for dialog_send_back.xml layout file.
 * This class provides direct references to all views in the layout.
 */
public final class SendBackDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; it holds the same object as frame, because bind passes the root view into
   * both parameters.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CardView cardView;

  /**
   * bind does not look this view up. It casts the root view itself, so this field always refers to
   * the same object as root.
   */
  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final LinearLayout innerContainer;

  @NonNull
  public final EditText reasonTextInputEditText;

  @NonNull
  public final Button sendBackButton;

  private SendBackDialogBinding(@NonNull FrameLayout root, @NonNull Button cancelButton,
      @NonNull CardView cardView, @NonNull FrameLayout frame,
      @NonNull LinearLayout innerContainer, @NonNull EditText reasonTextInputEditText,
      @NonNull Button sendBackButton) {
    this.root = root;
    this.cancelButton = cancelButton;
    this.cardView = cardView;
    this.frame = frame;
    this.innerContainer = innerContainer;
    this.reasonTextInputEditText = reasonTextInputEditText;
    this.sendBackButton = sendBackButton;
  }

  @NonNull
  public static SendBackDialogBinding bind(@NonNull View view) {
    int id;
    // Each missing child breaks out of this labeled block while id still holds that child's id, so
    // the code after the block reports the first failure only. For example, if cancelButton is
    // found but cardView is absent, id is R.id.cardView when the exception is built, and the
    // remaining three lookups never run.
    missingId: {
      id = R.id.cancelButton;
      // The result type is inferred from the variable. A view with this id but of another class
      // therefore fails with ClassCastException at this assignment instead of yielding null.
      Button cancelButton = ViewBindings.findChildViewById(view, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(view, id);
      if (cardView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout. This check runs only after the
      // first two lookups succeed, so a missing button or card is reported first.
      FrameLayout frame = (FrameLayout) view;

      id = R.id.innerContainer;
      LinearLayout innerContainer = ViewBindings.findChildViewById(view, id);
      if (innerContainer == null) {
        break missingId;
      }

      id = R.id.reasonTextInputEditText;
      EditText reasonTextInputEditText = ViewBindings.findChildViewById(view, id);
      if (reasonTextInputEditText == null) {
        break missingId;
      }

      id = R.id.sendBackButton;
      Button sendBackButton = ViewBindings.findChildViewById(view, id);
      if (sendBackButton == null) {
        break missingId;
      }

      return new SendBackDialogBinding((FrameLayout) view, cancelButton, cardView, frame,
          innerContainer, reasonTextInputEditText, sendBackButton);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name for
    // the exception message.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @NonNull
  public static SendBackDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params for the root
    // without adding it. The root is added by hand below so that bind always receives the inflated
    // root and not the parent. If attachToParent is true, parent must be non-null, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_send_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }
}
