/*
 * Wraps a root view that is itself a MaterialCalendarView; bind checks for null and casts, with no
 * child lookups and no inflate method.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public final class CalendarViewBinding implements ViewBinding {
  @NonNull
  private final MaterialCalendarView rootView;

  @NonNull
  public final MaterialCalendarView calendarView;

  private CalendarViewBinding(@NonNull MaterialCalendarView rootView,
      @NonNull MaterialCalendarView calendarView) {
    this.rootView = rootView;
    this.calendarView = calendarView;
  }

  @Override
  @NonNull
  public MaterialCalendarView getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // A null argument is reported as NullPointerException with the message rootView.
      throw new NullPointerException("rootView");
    }

    // Both fields end up pointing at the same object, the cast root.
    MaterialCalendarView calendarView = (MaterialCalendarView) rootView;

    return new CalendarViewBinding((MaterialCalendarView) rootView, calendarView);
  }
}
