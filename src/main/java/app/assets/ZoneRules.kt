package app.assets

import android.content.Context
import org.threeten.bp.zone.ZoneRulesInitializer
import java.util.concurrent.atomic.AtomicBoolean

private val zoneRulesSet = AtomicBoolean()

/**
 * Has ThreeTen read its time-zone rules from the app's assets. ThreeTen takes its initializer once
 * per process.
 */
fun initZoneRules(context: Context) {
    if (zoneRulesSet.getAndSet(true)) return
    ZoneRulesInitializer.setInitializer(AssetStreamLoader(context.applicationContext, "org/threeten/bp/TZDB.dat"))
}
