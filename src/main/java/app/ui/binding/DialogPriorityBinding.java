/*
 * Wraps the views of the dialog_priority layout so callers get typed references instead of
 * repeated lookups. inflate builds the layout and passes the new root to bind. bind resolves each
 * required child and stops at the first one that is absent, throwing a NullPointerException that
 * names its resource. When every child is found, it returns an instance whose fields hold the
 * found views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

import io.tpro.views.custom.NoScrollRecyclerView;

public final class DialogPriorityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cardView;

  /**
   * Same object as rootView, because bind casts the root itself instead of searching for a child.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final NoScrollRecyclerView recyclerView;

  private DialogPriorityBinding(@NonNull FrameLayout rootView, @NonNull CardView cardView,
      @NonNull FrameLayout container, @NonNull NoScrollRecyclerView recyclerView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.container = container;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPriorityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from parent without
    // attaching the root. Attaching is done separately below, and a true flag with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_priority, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPriorityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // This cast runs after the cardView check, so a missing card is reported before a root that
      // is not a FrameLayout can fail with ClassCastException.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.recyclerView;
      NoScrollRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new DialogPriorityBinding((FrameLayout) rootView, cardView, container, recyclerView);
    }
    // Reached only through a break, so id still holds the constant of the failed lookup. For
    // example, an absent recyclerView leaves R.id.recyclerView here, and the message names that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
