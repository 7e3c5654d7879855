/*
 * Binds fragment_home to typed fields under a ConstraintLayout root. inflate creates the layout,
 * attaches it to parent only on request, and passes it to bind. bind checks the required views in
 * declaration order and fails with a NullPointerException that names the first missing id.
 * divider, guideline and toolbarShadow are fetched without a check and may be null. The toolbar
 * view is wrapped in an AppBarBinding, and contentLayout is the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garmevex.speech.write.R;

import io.tpro.views.custom.LockableViewPager;

public final class HomeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final View bottomBarShadow;

  @NonNull
  public final ImageButton configButton;

  /**
   * Same instance as rootView.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Null when the inflated layout has no view with this id, as are guideline and toolbarShadow;
   * callers must check.
   */
  @Nullable
  public final View divider;

  @NonNull
  public final FloatingActionButton fabButton;

  @Nullable
  public final Guideline guideline;

  @NonNull
  public final ImageButton refreshButton;

  /**
   * Built from the view with id toolbar.
   */
  @NonNull
  public final AppBarBinding toolbarBinding;

  @Nullable
  public final View toolbarShadow;

  @NonNull
  public final LockableViewPager viewPager;

  private HomeFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout bottomBar,
      @NonNull View bottomBarShadow, @NonNull ImageButton configButton,
      @NonNull ConstraintLayout contentLayout, @Nullable View divider,
      @NonNull FloatingActionButton fabButton, @Nullable Guideline guideline,
      @NonNull ImageButton refreshButton, @NonNull AppBarBinding toolbarBinding,
      @Nullable View toolbarShadow, @NonNull LockableViewPager viewPager) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.bottomBarShadow = bottomBarShadow;
    this.configButton = configButton;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.fabButton = fabButton;
    this.guideline = guideline;
    this.refreshButton = refreshButton;
    this.toolbarBinding = toolbarBinding;
    this.toolbarShadow = toolbarShadow;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here; attaching, when asked, goes through addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view; divider, guideline and
    // toolbarShadow are optional.
    int id;
    missingId: {
      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.bottomBarShadow;
      View bottomBarShadow = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarShadow == null) {
        break missingId;
      }

      id = R.id.configButton;
      ImageButton configButton = ViewBindings.findChildViewById(rootView, id);
      if (configButton == null) {
        break missingId;
      }

      // Cast, not looked up: the root needs no id, but a root that is not a ConstraintLayout
      // throws ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // Optional views skip the id assignment, so they never change which id a failure reports.
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);

      id = R.id.fabButton;
      FloatingActionButton fabButton = ViewBindings.findChildViewById(rootView, id);
      if (fabButton == null) {
        break missingId;
      }

      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      id = R.id.refreshButton;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view becomes the root of a nested AppBarBinding; this method only checks that
      // the view is present.
      AppBarBinding binding_toolbar = AppBarBinding.bind(toolbar);

      View toolbarShadow = ViewBindings.findChildViewById(rootView, R.id.toolbarShadow);

      id = R.id.viewPager;
      LockableViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new HomeFragmentBinding((ConstraintLayout) rootView, bottomBar, bottomBarShadow,
          configButton, contentLayout, divider, fabButton, guideline, refreshButton, binding_toolbar,
          toolbarShadow, viewPager);
    }
    // id names the last required lookup that ran, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
