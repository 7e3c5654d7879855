/*
 * Binds the settings screen: a toolbar, an error container, a progress bar, a SwipeRefreshLayout
 * and the settings RecyclerView. inflate creates R.layout.fragment_settings and passes the root to
 * bind. bind checks five ids in order and throws a NullPointerException naming the first missing
 * one; otherwise it returns a binding whose getRoot is the screen's LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.Toolbar;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the views of R.layout.fragment_settings, one final field per required id, each set once in the
 * constructor. Instances come only from bind, which has already checked every field for null.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout containerErrorView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RecyclerView settingsRecyclerView;

  @NonNull
  public final Toolbar settingsToolbar;

  private FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout containerErrorView, @NonNull ProgressBar progressBar, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RecyclerView settingsRecyclerView, @NonNull Toolbar settingsToolbar) {
    this.rootView = rootView;
    this.containerErrorView = containerErrorView;
    this.progressBar = progressBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.settingsRecyclerView = settingsRecyclerView;
    this.settingsToolbar = settingsToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // inflate keeps attachToRoot false so that it returns the new root for bind; with true it
    // would return parent. The root is added to parent separately when asked.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id at the missing view. For example,
    // if settingsToolbar is the only missing view, four lookups succeed and the message names
    // settingsToolbar.
    missingId: {
      id = R.id.containerErrorView;
      // The cast requires a FrameLayout at this id beneath the root; a view of another class
      // throws ClassCastException here instead of reaching the null check.
      FrameLayout containerErrorView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerErrorView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.settingsRecyclerView;
      RecyclerView settingsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (settingsRecyclerView == null) {
        break missingId;
      }

      id = R.id.settingsToolbar;
      Toolbar settingsToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbar == null) {
        break missingId;
      }

      // The root cast requires the layout's root to be a LinearLayout, matching getRoot's declared
      // return type.
      return new FragmentSettingsBinding((LinearLayout) rootView, containerErrorView, progressBar, swipeRefreshLayout, settingsRecyclerView, settingsToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
