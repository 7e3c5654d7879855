/*
 * Gives typed access to the four required children of the fragment_user_manual layout: app bar,
 * toolbar, swipe-refresh container and RecyclerView. inflate builds the tree and passes its root
 * to bind. bind looks up the four children in that order and throws on the first one it cannot
 * find. The root is cast to ConstraintLayout only when the private constructor is called.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Binding class for fragment_user_manual.xml layout file.
 * This class provides direct references to all views in the layout.
 */
public final class UserManualFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Filled from the view with id settingsToolbar; no other toolbar is bound by this class.
   */
  @NonNull
  public final Toolbar settingsToolbar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RecyclerView userManualRecyclerView;

  private UserManualFragmentBinding(@NonNull ConstraintLayout root,
      @NonNull AppBarLayout appBarLayout, @NonNull Toolbar settingsToolbar,
      @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull RecyclerView userManualRecyclerView) {
    this.root = root;
    this.appBarLayout = appBarLayout;
    this.settingsToolbar = settingsToolbar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.userManualRecyclerView = userManualRecyclerView;
  }

  @NonNull
  public static UserManualFragmentBinding bind(@NonNull View view) {
    int id;
    // A missing child breaks out here with id naming it. For example, if appBarLayout and
    // settingsToolbar exist but swipeRefreshLayout does not, id is R.id.swipeRefreshLayout,
    // userManualRecyclerView is never looked up, and the message names swipeRefreshLayout.
    missingId: {
      id = R.id.appBarLayout;
      // The variable type adds a cast, so a view under this id that is not an AppBarLayout throws
      // ClassCastException instead of being reported as missing.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(view, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.settingsToolbar;
      Toolbar settingsToolbar = ViewBindings.findChildViewById(view, id);
      if (settingsToolbar == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(view, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.userManualRecyclerView;
      RecyclerView userManualRecyclerView = ViewBindings.findChildViewById(view, id);
      if (userManualRecyclerView == null) {
        break missingId;
      }

      // The root is cast only at this point. A root that is not a ConstraintLayout throws
      // ClassCastException after all four lookups succeed.
      return new UserManualFragmentBinding((ConstraintLayout) view, appBarLayout, settingsToolbar,
          swipeRefreshLayout, userManualRecyclerView);
    }
    // The resource name replaces the raw integer id in the exception message.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @NonNull
  public static UserManualFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root, not the parent, is returned and bound, while
    // parent still provides its layout params. If attachToParent is true, parent must be non-null,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_user_manual, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns the ConstraintLayout root captured by bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
