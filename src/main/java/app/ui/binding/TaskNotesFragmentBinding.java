/*
 * Gives typed access to the views of the fragment_task_notes layout: an add button, a
 * swipe-refresh container, a progress bar, a RecyclerView, a toolbar with title, a shadow view and
 * a warning text. inflate builds the tree and passes its root to bind. bind checks the eight
 * children in a fixed order and throws on the first one missing. The root is cast to
 * ConstraintLayout only when the constructor is called, so a root of the wrong type is detected
 * only after all children are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

/**
 * Binding class for fragment_task_notes.xml layout file.
 * This class provides direct references to all views in the layout.
 */
public final class TaskNotesFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot; this layout binding has no separate container field.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button addNotesButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ProgressBar taskNotesProgressBar;

  @NonNull
  public final RecyclerView taskNotesRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Declared as plain View, so any view class placed under this id satisfies bind.
   */
  @NonNull
  public final View topBarShadow;

  @NonNull
  public final TextView warningTextView;

  private TaskNotesFragmentBinding(@NonNull ConstraintLayout root, @NonNull Button addNotesButton,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull ProgressBar taskNotesProgressBar,
      @NonNull RecyclerView taskNotesRecyclerView, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull View topBarShadow,
      @NonNull TextView warningTextView) {
    this.root = root;
    this.addNotesButton = addNotesButton;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.taskNotesProgressBar = taskNotesProgressBar;
    this.taskNotesRecyclerView = taskNotesRecyclerView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.topBarShadow = topBarShadow;
    this.warningTextView = warningTextView;
  }

  @NonNull
  public static TaskNotesFragmentBinding bind(@NonNull View view) {
    int id;
    // The first failed lookup breaks out of this block with id naming that view. For example, if
    // addNotesButton, swipeRefreshLayout and taskNotesProgressBar are present but
    // taskNotesRecyclerView is not, id is R.id.taskNotesRecyclerView, the last four lookups are
    // skipped, and the exception names the RecyclerView.
    missingId: {
      id = R.id.addNotesButton;
      // The assignment casts the result, so a view with this id that is not a Button throws
      // ClassCastException rather than being reported as missing.
      Button addNotesButton = ViewBindings.findChildViewById(view, id);
      if (addNotesButton == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(view, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.taskNotesProgressBar;
      ProgressBar taskNotesProgressBar = ViewBindings.findChildViewById(view, id);
      if (taskNotesProgressBar == null) {
        break missingId;
      }

      id = R.id.taskNotesRecyclerView;
      RecyclerView taskNotesRecyclerView = ViewBindings.findChildViewById(view, id);
      if (taskNotesRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(view, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(view, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.topBarShadow;
      // The only check here is that the view exists; since the variable is a View, no class
      // mismatch can occur.
      View topBarShadow = ViewBindings.findChildViewById(view, id);
      if (topBarShadow == null) {
        break missingId;
      }

      id = R.id.warningTextView;
      TextView warningTextView = ViewBindings.findChildViewById(view, id);
      if (warningTextView == null) {
        break missingId;
      }

      // This is the only cast of the root. If the root is not a ConstraintLayout,
      // ClassCastException is thrown here, but only after all eight children have been found; a
      // missing child still produces the NullPointerException first.
      return new TaskNotesFragmentBinding((ConstraintLayout) view, addNotesButton, swipeRefreshLayout,
          taskNotesProgressBar, taskNotesRecyclerView, toolbar, toolbarTitle, topBarShadow,
          warningTextView);
    }
    // Only a break reaches this point. The numeric id is turned into its resource name so the
    // message says which view is absent.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @NonNull
  public static TaskNotesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root that bind expects,
    // while parent still supplies its layout params. attachToParent set to true with a null parent
    // makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_task_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns the root view captured by bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
