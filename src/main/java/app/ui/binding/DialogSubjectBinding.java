/*
 * Gives typed access to every view of the dialog_subject layout, whose root is a ConstraintLayout
 * holding a schedule pane and a search pane, each with its own recycler list, swipe-refresh
 * wrapper, progress bar and empty-state text. A caller either calls inflate, which builds the
 * hierarchy and then hands it to bind, or calls bind on a hierarchy it already has. bind checks 24
 * child ids in a fixed order. It returns a binding only when every one resolves, so all public
 * fields are non-null once construction succeeds. Otherwise it throws NullPointerException naming
 * the first id that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.garmevex.speech.write.R;

import io.tpro.views.custom.DateFilterView;
import io.tpro.views.custom.KeyboardEditText;
import io.tpro.views.custom.StaticViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references only. It keeps no state beyond the views found at bind time, so a binding
 * refers to one inflated hierarchy for its whole life.
 */
public final class DialogSubjectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonScheduleFilter;

  @NonNull
  public final AppCompatButton buttonSearch;

  @NonNull
  public final FloatingActionButton cameraReaderButton;

  @NonNull
  public final ConstraintLayout constraintLayoutParentSchedule;

  @NonNull
  public final ConstraintLayout constraintLayoutParentSearch;

  @NonNull
  public final ConstraintLayout constraintLayoutSearch;

  @NonNull
  public final LinearLayout dateFilterLayout;

  @NonNull
  public final DateFilterView dateFilterView;

  /**
   * Typed as the custom KeyboardEditText, so bind throws ClassCastException if the layout puts a
   * plain EditText under this id.
   */
  @NonNull
  public final KeyboardEditText editTextInputSearch;

  @NonNull
  public final AppCompatTextView filterLabelView;

  @NonNull
  public final ImageButton imageButtonCancel;

  @NonNull
  public final Button newSubjectButton;

  @NonNull
  public final TextView offlineModeView;

  @NonNull
  public final ProgressBar progressBarSchedule;

  @NonNull
  public final ProgressBar progressBarSearch;

  /**
   * Always the same object as the root returned by getRoot(), because bind casts the root itself instead
   * of looking it up.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Schedule list; bind requires it to sit alongside scheduleSwipeRefreshLayout, and neither is
   * optional.
   */
  @NonNull
  public final RecyclerView scheduleRecyclerView;

  @NonNull
  public final SwipeRefreshLayout scheduleSwipeRefreshLayout;

  /**
   * Search list, the counterpart of scheduleRecyclerView for the search pane.
   */
  @NonNull
  public final RecyclerView searchRecyclerView;

  @NonNull
  public final SwipeRefreshLayout searchSwipeRefreshLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final AppCompatTextView textViewScheduleEmpty;

  @NonNull
  public final AppCompatTextView textViewSearchEmpty;

  /**
   * This is the appcompat Toolbar class, not the platform one, so the cast in bind fails if the
   * layout uses the framework toolbar widget.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Typed as the custom StaticViewPager; the tabLayout field is looked up separately, and nothing
   * here connects the two.
   */
  @NonNull
  public final StaticViewPager viewPager;

  private DialogSubjectBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonScheduleFilter, @NonNull AppCompatButton buttonSearch,
      @NonNull FloatingActionButton cameraReaderButton,
      @NonNull ConstraintLayout constraintLayoutParentSchedule,
      @NonNull ConstraintLayout constraintLayoutParentSearch,
      @NonNull ConstraintLayout constraintLayoutSearch, @NonNull LinearLayout dateFilterLayout,
      @NonNull DateFilterView dateFilterView, @NonNull KeyboardEditText editTextInputSearch,
      @NonNull AppCompatTextView filterLabelView, @NonNull ImageButton imageButtonCancel,
      @NonNull Button newSubjectButton, @NonNull TextView offlineModeView,
      @NonNull ProgressBar progressBarSchedule, @NonNull ProgressBar progressBarSearch,
      @NonNull ConstraintLayout rootLayout, @NonNull RecyclerView scheduleRecyclerView,
      @NonNull SwipeRefreshLayout scheduleSwipeRefreshLayout,
      @NonNull RecyclerView searchRecyclerView,
      @NonNull SwipeRefreshLayout searchSwipeRefreshLayout, @NonNull TabLayout tabLayout,
      @NonNull AppCompatTextView textViewScheduleEmpty,
      @NonNull AppCompatTextView textViewSearchEmpty, @NonNull Toolbar toolbar,
      @NonNull StaticViewPager viewPager) {
    this.rootView = rootView;
    this.buttonScheduleFilter = buttonScheduleFilter;
    this.buttonSearch = buttonSearch;
    this.cameraReaderButton = cameraReaderButton;
    this.constraintLayoutParentSchedule = constraintLayoutParentSchedule;
    this.constraintLayoutParentSearch = constraintLayoutParentSearch;
    this.constraintLayoutSearch = constraintLayoutSearch;
    this.dateFilterLayout = dateFilterLayout;
    this.dateFilterView = dateFilterView;
    this.editTextInputSearch = editTextInputSearch;
    this.filterLabelView = filterLabelView;
    this.imageButtonCancel = imageButtonCancel;
    this.newSubjectButton = newSubjectButton;
    this.offlineModeView = offlineModeView;
    this.progressBarSchedule = progressBarSchedule;
    this.progressBarSearch = progressBarSearch;
    this.rootLayout = rootLayout;
    this.scheduleRecyclerView = scheduleRecyclerView;
    this.scheduleSwipeRefreshLayout = scheduleSwipeRefreshLayout;
    this.searchRecyclerView = searchRecyclerView;
    this.searchSwipeRefreshLayout = searchSwipeRefreshLayout;
    this.tabLayout = tabLayout;
    this.textViewScheduleEmpty = textViewScheduleEmpty;
    this.textViewSearchEmpty = textViewSearchEmpty;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false, so the parent only supplies layout parameters. When
   * attaching is asked for, the view is added afterwards with addView. A true flag with a null
   * parent ends in NullPointerException at that call, so callers who attach must pass a parent.
   */
  @NonNull
  public static DialogSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here lets layout_width and layout_height from the XML resolve against it,
    // even when the view is never attached.
    View root = inflater.inflate(R.layout.dialog_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on every inflate, so a layout missing a required id throws here rather than later
    // when a field is used.
    return bind(root);
  }

  /**
   * Works on any existing hierarchy, for example one inflated elsewhere, as long as the root is a
   * ConstraintLayout and every required id is found beneath it.
   */
  @NonNull
  public static DialogSubjectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Ids are checked in alphabetical order of field name, and only the first failure is reported.
    // If both buttonSearch and toolbar are absent, the exception names buttonSearch and the
    // toolbar lookup never runs.
    missingId: {
      id = R.id.buttonScheduleFilter;
      // A view found under this id but of another class raises ClassCastException right here, not
      // the missing-view exception.
      AppCompatButton buttonScheduleFilter = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonScheduleFilter == null) {
        break missingId;
      }

      id = R.id.buttonSearch;
      AppCompatButton buttonSearch = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.cameraReaderButton;
      FloatingActionButton cameraReaderButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (cameraReaderButton == null) {
        break missingId;
      }

      id = R.id.constraintLayoutParentSchedule;
      ConstraintLayout constraintLayoutParentSchedule = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutParentSchedule == null) {
        break missingId;
      }

      id = R.id.constraintLayoutParentSearch;
      ConstraintLayout constraintLayoutParentSearch = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutParentSearch == null) {
        break missingId;
      }

      id = R.id.constraintLayoutSearch;
      ConstraintLayout constraintLayoutSearch = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSearch == null) {
        break missingId;
      }

      id = R.id.dateFilterLayout;
      LinearLayout dateFilterLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dateFilterLayout == null) {
        break missingId;
      }

      id = R.id.dateFilterView;
      DateFilterView dateFilterView = (DateFilterView) ViewBindings.findChildViewById(rootView, id);
      if (dateFilterView == null) {
        break missingId;
      }

      id = R.id.editTextInputSearch;
      KeyboardEditText editTextInputSearch = (KeyboardEditText) ViewBindings.findChildViewById(rootView, id);
      if (editTextInputSearch == null) {
        break missingId;
      }

      id = R.id.filterLabelView;
      AppCompatTextView filterLabelView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (filterLabelView == null) {
        break missingId;
      }

      id = R.id.imageButtonCancel;
      ImageButton imageButtonCancel = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCancel == null) {
        break missingId;
      }

      id = R.id.newSubjectButton;
      Button newSubjectButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (newSubjectButton == null) {
        break missingId;
      }

      id = R.id.offlineModeView;
      TextView offlineModeView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (offlineModeView == null) {
        break missingId;
      }

      id = R.id.progressBarSchedule;
      ProgressBar progressBarSchedule = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBarSchedule == null) {
        break missingId;
      }

      id = R.id.progressBarSearch;
      ProgressBar progressBarSearch = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBarSearch == null) {
        break missingId;
      }

      // The root cast sits in the middle of the checks. If any of the fourteen lookups above
      // fails, the missing-view error wins. If they all pass but the root is not a
      // ConstraintLayout, ClassCastException stops the binding before the scheduleRecyclerView
      // lookup.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.scheduleRecyclerView;
      RecyclerView scheduleRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (scheduleRecyclerView == null) {
        break missingId;
      }

      id = R.id.scheduleSwipeRefreshLayout;
      SwipeRefreshLayout scheduleSwipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (scheduleSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.searchRecyclerView;
      RecyclerView searchRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (searchRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchSwipeRefreshLayout;
      SwipeRefreshLayout searchSwipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textViewScheduleEmpty;
      AppCompatTextView textViewScheduleEmpty = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewScheduleEmpty == null) {
        break missingId;
      }

      id = R.id.textViewSearchEmpty;
      AppCompatTextView textViewSearchEmpty = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewSearchEmpty == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      StaticViewPager viewPager = (StaticViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast again for the rootView field; it is the same object as rootLayout, so
      // getRoot and rootLayout always agree.
      return new DialogSubjectBinding((ConstraintLayout) rootView, buttonScheduleFilter,
          buttonSearch, cameraReaderButton, constraintLayoutParentSchedule,
          constraintLayoutParentSearch, constraintLayoutSearch, dateFilterLayout, dateFilterView,
          editTextInputSearch, filterLabelView, imageButtonCancel, newSubjectButton, offlineModeView,
          progressBarSchedule, progressBarSearch, rootLayout, scheduleRecyclerView,
          scheduleSwipeRefreshLayout, searchRecyclerView, searchSwipeRefreshLayout, tabLayout,
          textViewScheduleEmpty, textViewSearchEmpty, toolbar, viewPager);
    }
    // The exception message comes from getResourceName on the last id assigned, so it shows the
    // full resource name rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
