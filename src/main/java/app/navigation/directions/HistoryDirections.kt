/*
 * Creates the directions from the task history screen to the calendar, carrying an optional date
 * range as two nullable LocalDate values. The companion factory wraps both dates in a private data
 * class, and getArguments writes each date into a new Bundle under its own key whenever it is
 * called.
 */
package app.navigation.directions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garmevex.speech.write.R
import java.io.Serializable
import org.threeten.bp.LocalDate

class HistoryDirections private constructor() {
    private data class CalendarAction(
            val dateRangeStart: LocalDate?,
            val dateRangeEndInclusive: LocalDate?,
    ) : NavDirections {

        override fun getActionId(): Int {
            return R.id.action_task_history_to_calendar
        }

        override fun getArguments(): Bundle {
            val result = Bundle()
            // This tests the declared LocalDate type rather than a runtime value, so the same
            // branch is taken on every call. The threetenbp LocalDate is Serializable and not
            // Parcelable, so putSerializable is the branch that runs.
            if(Parcelable::class.java.isAssignableFrom(LocalDate::class.java)) {
                result.putParcelable("dateRangeStart", this.dateRangeStart as Parcelable?)
            } else if(Serializable::class.java.isAssignableFrom(LocalDate::class.java)) {
                // The nullable cast lets a missing date through, so a null start is still written
                // as a null entry under "dateRangeStart".
                result.putSerializable("dateRangeStart", this.dateRangeStart as Serializable?)
            } else {
                throw UnsupportedOperationException(LocalDate::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            if(Parcelable::class.java.isAssignableFrom(LocalDate::class.java)) {
                result.putParcelable("dateRangeEndInclusive", this.dateRangeEndInclusive as Parcelable?)
            } else if(Serializable::class.java.isAssignableFrom(LocalDate::class.java)) {
                result.putSerializable("dateRangeEndInclusive", this.dateRangeEndInclusive as Serializable?)
            } else {
                throw UnsupportedOperationException(LocalDate::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun toString(): String = "ActionTaskHistoryToCalendar(dateRangeStart=$dateRangeStart, dateRangeEndInclusive=$dateRangeEndInclusive)"
    }

    companion object Companion {
        public fun calendarAction(dateRangeStart: LocalDate?, dateRangeEndInclusive: LocalDate?): NavDirections = CalendarAction(dateRangeStart, dateRangeEndInclusive)
    }
}
