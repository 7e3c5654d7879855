/*
 * Loads country flag images from the app's assets as bitmaps. getFlagIconForDialCode looks up a
 * phone dial code in the country list read from country_code.json, then passes the matching
 * country code to loadFlagIcon, which opens and decodes the PNG.
 */
package app.flags

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.getCountryCodesFromFile

class CountryFlags {

    fun loadFlagIcon(countryCode: String, context: Context?): Bitmap? {
        var flagBitmap: Bitmap? = null
        // A code such as "fr" becomes flags/fr.png; the code is used exactly as given, with no
        // format check.
        val assetPath = "flags/$countryCode.png"
        if (context != null) {
            try {
                val ims = context.assets.open(assetPath)
                flagBitmap = BitmapFactory.decodeStream(ims)
                ims.close()
            } catch (ex: Exception) {
                // Any open or decode failure goes to the emitter, if one is set, and the method
                // returns null.
                LoggerDelegate.emitter?.invoke(ex)
            }

        }
        return flagBitmap
    }


    fun getFlagIconForDialCode(countryDialCode: String, context: Context?): Bitmap? {
        if (context == null)
            return null

        // Find the country whose dial code matches
        val countryCodeJsonFile = "country_code.json"
        val countryCodeList = getCountryCodesFromFile(context, countryCodeJsonFile)
        // The first entry whose dial code matches exactly wins, and any later duplicates are
        // ignored.
        val phoneCountryCode = countryCodeList.firstOrNull { it.dialCode == countryDialCode }
        return if (phoneCountryCode != null)
            loadFlagIcon(phoneCountryCode.code, context)
        else
            null
    }

    private companion object
}
