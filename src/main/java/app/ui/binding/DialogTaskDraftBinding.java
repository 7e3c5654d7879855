/*
 * Gives typed access to the dialog_task_draft layout: a FrameLayout root holding a CardView and a
 * NoScrollRecyclerView. inflate builds the hierarchy and passes it to bind. bind finds both
 * children by id, casts the root, and either returns a binding with all fields non-null or throws
 * NullPointerException naming the missing id. rootLayout and the private root are the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.garmevex.speech.write.R;

import io.tpro.views.custom.NoScrollRecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogTaskDraftBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final NoScrollRecyclerView recyclerView;

  private DialogTaskDraftBinding(@NonNull FrameLayout rootView, @NonNull CardView cardView,
      @NonNull FrameLayout rootLayout, @NonNull NoScrollRecyclerView recyclerView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.rootLayout = rootLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The parent only supplies layout parameters during inflation. Attaching happens afterwards
   * through addView, which needs a non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static DialogTaskDraftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_task_draft, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTaskDraftBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // cardView is checked first, so when both children are absent the error names cardView.
      id = R.id.cardView;
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // Runs only after cardView was found; a root that is not a FrameLayout fails here with
      // ClassCastException before recyclerView is searched.
      FrameLayout rootLayout = (FrameLayout) rootView;

      id = R.id.recyclerView;
      NoScrollRecyclerView recyclerView = (NoScrollRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new DialogTaskDraftBinding((FrameLayout) rootView, cardView, rootLayout, recyclerView);
    }
    // id holds the id whose lookup returned null, either cardView or recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
