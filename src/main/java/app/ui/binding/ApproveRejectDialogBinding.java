/*
 * Collects typed references to the views in dialog_approve_reject_document. A caller either
 * inflates the layout through inflate, which may add it to parent, or passes an existing root to
 * bind. bind fetches the six required children by id and fails with a NullPointerException that
 * names the first missing id. contentFrame is not a child but the root FrameLayout, the same
 * object getRoot returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

public final class ApproveRejectDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button approveButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CardView cardView;

  /**
   * Same instance as rootView.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final LinearLayout innerContainer;

  @NonNull
  public final TextView titleTextView;

  /**
   * Reached only from bind, so every argument is already non-null.
   */
  private ApproveRejectDialogBinding(@NonNull FrameLayout rootView, @NonNull Button approveButton,
      @NonNull Button cancelButton, @NonNull CardView cardView, @NonNull FrameLayout contentFrame,
      @NonNull TextView descriptionTextView, @NonNull LinearLayout innerContainer,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.approveButton = approveButton;
    this.cancelButton = cancelButton;
    this.cardView = cardView;
    this.contentFrame = contentFrame;
    this.descriptionTextView = descriptionTextView;
    this.innerContainer = innerContainer;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApproveRejectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards lets parent supply layout params while
    // attaching stays under this method's control.
    View root = inflater.inflate(R.layout.dialog_approve_reject_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApproveRejectDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // The order of the lookups decides which id is reported when several views are missing.
    missingId: {
      id = R.id.approveButton;
      Button approveButton = ViewBindings.findChildViewById(rootView, id);
      if (approveButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // Cast rather than looked up; a root that is not a FrameLayout throws ClassCastException
      // here.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.innerContainer;
      LinearLayout innerContainer = ViewBindings.findChildViewById(rootView, id);
      if (innerContainer == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ApproveRejectDialogBinding((FrameLayout) rootView, approveButton, cancelButton,
          cardView, contentFrame, descriptionTextView, innerContainer, titleTextView);
    }
    // Runs only after a break, with id still holding the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
