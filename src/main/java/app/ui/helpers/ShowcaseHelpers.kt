/*
 * Shows single-use highlight overlays through MaterialShowcaseView. createShowcase returns null
 * unless both activity and view are present. Otherwise it builds a bold title over a smaller
 * description, shows an overlay on the view, widens the text padding and forwards the display
 * event to onDisplayed.
 */
package app.ui.helpers

import android.app.Activity
import android.text.SpannableString
import android.view.View
import androidx.core.content.ContextCompat
import com.garmevex.speech.write.R
import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

fun MaterialShowcaseView.dismissShowcase() {
    this.hide()
}

fun createShowcase(titleId: Int, descriptionId: Int, view: View?, index: Int?, activity: Activity?, onDisplayed: () -> Unit): MaterialShowcaseView? {
    //skip invalid showcases
    activity?.run {
        view?.run {
            // getString resolves on the activity, the outer receiver, because View has no
            // getString.
            val titleString = getString(titleId)
            val descriptionString = getString(descriptionId)

            val paddingHorizontal =
                activity.resources.getDimensionPixelSize(R.dimen.medium_showcase_horizontal_padding)
            //Set bold title

            val masterString = SpannableString(titleString + "\n\n" + descriptionString)
            masterString.applyBold(0, titleString.length)
            // Adding 2 skips the "\n\n" separator. With a 3-character title, the description is
            // shrunk to 0.65 size from index 5 to the end.
            masterString.applyRelativeSize(0.65f, titleString.length + 2, masterString.length)

            // Any touch dismisses the overlay, touches still reach the target, and the overlay
            // appears after a 5000 ms delay. singleUse is keyed by view id and index, so a null
            // index appears as the text null in the key.
            val newShowcase = MaterialShowcaseView.Builder(activity)
                .setTarget(view)
                .setMaskColour(ContextCompat.getColor(activity, R.color.showcaseDim))
                .setContentText(masterString)
                .setDismissOnTouch(true)
                .setTargetTouchable(true)
                .setDelay(5000).setShapePadding(activity.resources.getDimensionPixelSize(R.dimen.medium_showcase_target_padding))
                .singleUse("${view.id}_$index").show()

            //bump up the horizontal padding for text
            newShowcase.setPadding(
                newShowcase.paddingLeft + paddingHorizontal,
                newShowcase.paddingTop,
                newShowcase.paddingRight + paddingHorizontal,
                newShowcase.paddingBottom
            )

            newShowcase?.addShowcaseListener(object : IShowcaseListener {
                override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView?) {
                    onDisplayed()
                }

                override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView?) = Unit
            })

            return newShowcase
        }
    }

    return null
}
