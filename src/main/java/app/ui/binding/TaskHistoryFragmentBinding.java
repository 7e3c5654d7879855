/*
 * Gives typed access to the views of the fragment_task_history layout: app bar, toolbar and title,
 * search controls, two progress bars, a swipe-refresh container, a RecyclerView and a warning
 * text. inflate creates the tree and hands its root to bind. bind checks the twelve children one
 * by one in declaration order, with the root cast to ConstraintLayout placed after the third
 * lookup. It fails on the first child it cannot find. Only a fully resolved set reaches the
 * private constructor, so every public field is non-null once construction succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

import com.google.android.material.appbar.AppBarLayout;
import com.garmevex.speech.write.R;

import io.tpro.views.custom.KeyboardEditText;

/**
 * Binding class for fragment_task_history.xml layout file.
 * This class provides direct references to all views in the layout.
 */
public final class TaskHistoryFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot; it holds the same object as container.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageButton calendarButton;

  @NonNull
  public final ImageButton cancelSearchButton;

  /**
   * bind fills this field by casting the root view, not by looking it up by id, so it is always
   * identical to root.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageButton searchButton;

  /**
   * Typed as KeyboardEditText, so the view under this id must be that class or a subclass, or bind
   * fails with ClassCastException.
   */
  @NonNull
  public final KeyboardEditText searchEditText;

  @NonNull
  public final ProgressBar searchProgressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ProgressBar taskHistoryProgressBar;

  @NonNull
  public final RecyclerView taskHistoryRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView warningTextView;

  private TaskHistoryFragmentBinding(
      @NonNull ConstraintLayout root,
      @NonNull AppBarLayout appBarLayout,
      @NonNull ImageButton calendarButton,
      @NonNull ImageButton cancelSearchButton,
      @NonNull ConstraintLayout container,
      @NonNull ImageButton searchButton,
      @NonNull KeyboardEditText searchEditText,
      @NonNull ProgressBar searchProgressBar,
      @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull ProgressBar taskHistoryProgressBar,
      @NonNull RecyclerView taskHistoryRecyclerView,
      @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle,
      @NonNull TextView warningTextView) {
    this.root = root;
    this.appBarLayout = appBarLayout;
    this.calendarButton = calendarButton;
    this.cancelSearchButton = cancelSearchButton;
    this.container = container;
    this.searchButton = searchButton;
    this.searchEditText = searchEditText;
    this.searchProgressBar = searchProgressBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.taskHistoryProgressBar = taskHistoryProgressBar;
    this.taskHistoryRecyclerView = taskHistoryRecyclerView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.warningTextView = warningTextView;
  }

  @NonNull
  public static TaskHistoryFragmentBinding bind(@NonNull View view) {
    int id;
    // Every failed lookup breaks out of this block with id left at the failing view's id. For
    // example, if the layout lacks toolbar, the first eight lookups succeed, id is R.id.toolbar at
    // the break, toolbarTitle and warningTextView are never searched for, and the message names
    // toolbar.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches below the given root, so an id on the root view itself would
      // not be matched here. That is why container is taken by casting the root further down.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(view, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.calendarButton;
      ImageButton calendarButton = ViewBindings.findChildViewById(view, id);
      if (calendarButton == null) {
        break missingId;
      }

      id = R.id.cancelSearchButton;
      ImageButton cancelSearchButton = ViewBindings.findChildViewById(view, id);
      if (cancelSearchButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout. Because it runs after
      // three lookups, a missing appBarLayout or button is reported as a NullPointerException
      // before the root type is checked.
      ConstraintLayout container = (ConstraintLayout) view;

      id = R.id.searchButton;
      ImageButton searchButton = ViewBindings.findChildViewById(view, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      // Assigning to a KeyboardEditText variable inserts a cast, so a plain EditText with this id
      // throws ClassCastException instead of breaking to the missing-view path.
      KeyboardEditText searchEditText = ViewBindings.findChildViewById(view, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.searchProgressBar;
      ProgressBar searchProgressBar = ViewBindings.findChildViewById(view, id);
      if (searchProgressBar == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(view, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.taskHistoryProgressBar;
      ProgressBar taskHistoryProgressBar = ViewBindings.findChildViewById(view, id);
      if (taskHistoryProgressBar == null) {
        break missingId;
      }

      id = R.id.taskHistoryRecyclerView;
      RecyclerView taskHistoryRecyclerView = ViewBindings.findChildViewById(view, id);
      if (taskHistoryRecyclerView == null) {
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

      id = R.id.warningTextView;
      TextView warningTextView = ViewBindings.findChildViewById(view, id);
      if (warningTextView == null) {
        break missingId;
      }

      // The root is cast again for the root parameter. Together with the earlier cast, this gives
      // root and container the same instance.
      return new TaskHistoryFragmentBinding((ConstraintLayout) view, appBarLayout, calendarButton,
          cancelSearchButton, container, searchButton, searchEditText, searchProgressBar,
          swipeRefreshLayout, taskHistoryProgressBar, taskHistoryRecyclerView, toolbar, toolbarTitle,
          warningTextView);
    }
    // The message ends with the full resource name of the first missing view, in the
    // package:id/entry form that getResourceName returns.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @NonNull
  public static TaskHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params while attachToRoot is false, so the inflated layout root,
    // not the parent, is returned and bound. If attachToParent is true, parent must not be null,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_task_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns the same ConstraintLayout instance as container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
