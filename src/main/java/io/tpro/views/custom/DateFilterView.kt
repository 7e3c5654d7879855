/*
 * A date stepper that shows one day between previous and next arrows and opens a date picker when
 * the whole view is tapped. Every change goes through the observable current date, which notifies
 * the listener and refreshes the label. The label reads today, yesterday or tomorrow when one
 * applies, and a formatted date otherwise.
 */
package io.tpro.views.custom

import android.app.DatePickerDialog
import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates
import com.garmevex.speech.write.R

class DateFilterView(context: Context, set: AttributeSet?) : LinearLayout(context, set) {

  private val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
  private val previousButton: ImageView
  private val nextButton: ImageView
  private val dateTextView: TextView
  private var onDayUpdateListener: OnDayUpdateListener? = null
  /**
   * Fires on every assignment, even when the same date is set again, so the listener and the label
   * never fall out of step with the stored date.
   */
  private var _currentDate: Date by Delegates.observable(Date()) { _, _, _ ->
    notifyDateListener()
    updateDisplayText()
  }

  init {
    orientation = HORIZONTAL
    // The layout must be inflated before the lookups below; the !! calls throw if it lacks any of
    // the three ids.
    inflate(context, R.layout.view_date_filter, this)

    previousButton = findViewById<ImageView>(R.id.imageViewPrevious)!!
    nextButton = findViewById<ImageView>(R.id.imageViewNext)!!
    dateTextView = findViewById<TextView>(R.id.textViewDateDisplay)!!
    setupClickListeners()

    setOnClickListener { showDatePicker() }
  }

  private fun setupClickListeners() {
    nextButton.setOnClickListener { nextDay() }
    previousButton.setOnClickListener { previousDay() }
  }

  fun setOnDayUpdateListener(onDateUpdateListener: OnDayUpdateListener) {
    onDayUpdateListener = onDateUpdateListener

    // Pushes the current date to the new listener right away, so it does not have to wait for the
    // first change.
    notifyDateListener()
    updateDisplayText()
  }

  fun setCurrentDate(newDate: Date) {
    _currentDate = newDate
  }

  fun nextDay() {
    // Steps by a fixed 86,400,000 ms (24 hours), keeping the time of day.
    _currentDate = Date(_currentDate.time + 86400000)
  }

  private fun previousDay() {
    _currentDate = Date(_currentDate.time - 86400000)
  }

  private fun updateDisplayText() {
    if (DateUtils.isToday(_currentDate.time)) {
      dateTextView.setText(R.string.today)
      return
    }
    // If adding one day lands on today, the shown date is yesterday; the next check mirrors this
    // for tomorrow.
    if (DateUtils.isToday(_currentDate.time + 86400000)) {
      dateTextView.setText(R.string.yesterday)
      return
    }
    if (DateUtils.isToday(_currentDate.time - 86400000)) {
      dateTextView.setText(R.string.tomorrow)
      return
    }
    dateTextView.text = dateFormat.format(_currentDate.time)
  }

  private fun showDatePicker() {
    val calendar = Calendar.getInstance()
    // The dialog always opens on today, not on the date being shown; the chosen day keeps the
    // current time of day.
    calendar.time = Date()
    val onDateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
          calendar.set(year, month, dayOfMonth)
          setCurrentDate(calendar.time)
        }
    val dialog =
        DatePickerDialog(
            context,
            onDateSetListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH))
    dialog.show()
  }

  private fun notifyDateListener() {
    onDayUpdateListener?.onDayUpdated(_currentDate)
  }

  interface OnDayUpdateListener {
    fun onDayUpdated(date: Date)
  }

  companion object
}
