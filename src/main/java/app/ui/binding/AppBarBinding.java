/*
 * Gives typed access to the views of an app bar whose root is an AppBarLayout, so callers read
 * fields instead of searching the hierarchy themselves. The only way to get an instance is bind.
 * It casts the given root, looks up four required children by id and one optional logo, then
 * returns a fully filled binding or throws NullPointerException naming the first missing id. There
 * is no inflate method here, so the caller must already hold the inflated hierarchy.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.garmevex.speech.write.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AppBarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Always the same object as the root returned by getRoot, because bind casts rootView instead of
   * looking this view up by id.
   */
  @NonNull
  public final AppBarLayout rootLayout;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageButton taskHistoryButton;

  /**
   * Typed as plain View, so bind accepts any widget class under the toolbar id and never casts it.
   */
  @NonNull
  public final View toolbar;

  /**
   * The only field that can be null: it stays null when no view with id tproLogo exists under the
   * root, so callers must check it before use.
   */
  @Nullable
  public final ImageView brandLogo;

  private AppBarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout rootLayout,
      @NonNull ImageView appIcon, @NonNull TabLayout tabLayout,
      @NonNull ImageButton taskHistoryButton, @NonNull View toolbar, @Nullable ImageView brandLogo) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.appIcon = appIcon;
    this.tabLayout = tabLayout;
    this.taskHistoryButton = taskHistoryButton;
    this.toolbar = toolbar;
    this.brandLogo = brandLogo;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  /**
   * The root cast runs before any lookup, so a root that is not an AppBarLayout fails with
   * ClassCastException before any view is searched.
   */
  @NonNull
  public static AppBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      AppBarLayout rootLayout = (AppBarLayout) rootView;

      id = R.id.appIcon;
      ImageView appIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.taskHistoryButton;
      ImageButton taskHistoryButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (taskHistoryButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The logo is optional and may be absent from this layout.
      ImageView brandLogo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.tproLogo);

      // Reached only when all four required lookups returned non-null views.
      return new AppBarBinding((AppBarLayout) rootView, rootLayout, appIcon, tabLayout,
          taskHistoryButton, toolbar, brandLogo);
    }
    // id still holds the last id tried; if only the toolbar is absent, the message ends with the
    // resource name for toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
