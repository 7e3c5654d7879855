/*
 * Binds one country row: it tags the row with its position for the shared click listener, shows
 * the name and a dial code with a leading plus, and loads the flag from the app assets under
 * flags/, named by the country code.
 */
package app.list.holder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.CountryCode
import com.garmevex.speech.write.R
import java.io.FileNotFoundException

class CountryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val flagImageView: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.flagImageView)!!
    }

    private val countryNameTextView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.countryNameTextView)!!
    }

    private val countryCodeTextView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.countryCodeTextView)!!
    }

    @SuppressLint("SetTextI18n")
    fun bind(context: Context, clickListener: View.OnClickListener, position: Int, country: CountryCode) {
        itemView.setTag(position)
        itemView.setOnClickListener(clickListener)
        countryNameTextView.text = country.name
        countryCodeTextView.text = "+" + country.dialCode
        try {
            // A code of DE opens flags/DE.png; the code is used as given, so the asset name must
            // match it exactly.
            val stream = context.assets.open("flags/" + country.code + ".png")
            val drawable = Drawable.createFromStream(stream, null)
            flagImageView.setImageDrawable(drawable)
            stream.close()
        } catch (ex: Exception) {
            // Clearing the image keeps a recycled holder from showing the previous country's flag;
            // a missing file is silent, and other failures go to the emitter when one is set.
            flagImageView.setImageDrawable(null)
            if (ex is FileNotFoundException) {
                // ignore
            } else {
                LoggerDelegate.emitter?.invoke(ex)
            }
        }
    }
}
