package app.assets

import android.content.Context
import org.threeten.bp.zone.ZoneRulesInitializer

/**
 * Has ThreeTen read its time-zone rules from the app's assets.
 */
fun initZoneRules(context: Context) {
    ZoneRulesInitializer.setInitializer(AssetStreamLoader(context, "org/threeten/bp/TZDB.dat"))
}
