/*
 * Wraps a dialog_default view tree in typed, non-null fields so dialog code can reach the title,
 * the message and both buttons without its own lookups. inflate builds the tree and hands its root
 * to bind. bind looks up the five child ids in a fixed order and either builds the binding or
 * throws, naming the first id it could not find. The root also serves as containerFrame, so those
 * two fields point at one FrameLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

/**
 * Binding class for dialog_default.xml: the confirm/cancel card of ConfirmationDialog and
 * WarningDialog.
 */
public final class DialogDefaultBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final FrameLayout containerFrame;

  @NonNull
  public final LinearLayout innerContainer;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView contentTextView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  private DialogDefaultBinding(@NonNull FrameLayout root, @NonNull LinearLayout innerContainer,
      @NonNull TextView titleTextView, @NonNull TextView contentTextView,
      @NonNull Button cancelButton, @NonNull Button okButton) {
    this.root = root;
    // containerFrame is the same object as root, not a separate child lookup; bind never searches
    // for an id of that name.
    this.containerFrame = root;
    this.innerContainer = innerContainer;
    this.titleTextView = titleTextView;
    this.contentTextView = contentTextView;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because inflate would otherwise return
    // parent instead of the new root. parent is still passed so the root gets layout params suited
    // to it, and it is then added by hand below.
    View root = inflater.inflate(R.layout.dialog_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDefaultBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so a break out of this block leaves it
    // naming the view that was missing.
    missingId: {
      id = R.id.innerContainer;
      LinearLayout innerContainer = ViewBindings.findChildViewById(rootView, id);
      if (innerContainer == null) break missingId;
      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) break missingId;
      id = R.id.contentTextView;
      TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) break missingId;
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) break missingId;
      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) break missingId;
      // The cast assumes the layout's root is a FrameLayout; any other root type throws
      // ClassCastException here instead of the NullPointerException below.
      return new DialogDefaultBinding((FrameLayout) rootView, innerContainer, titleTextView,
          contentTextView, cancelButton, okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
