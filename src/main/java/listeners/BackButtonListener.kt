package listeners

/** Told when Back is pressed while an input holds the focus (see BackButtonTextInputEditText). */
interface BackButtonListener {
  fun onBackPressed()
}
