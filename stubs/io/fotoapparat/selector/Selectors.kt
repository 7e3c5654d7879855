// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// selectors, each picking one value among those a camera offers (null when none fits).
package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import kotlin.math.abs

private fun <T> single(value: T): Iterable<T>.() -> T? = { firstOrNull { it == value } }

/** The first non-null choice of the given selectors, in order. */
fun <T> firstAvailable(vararg selectors: Iterable<T>.() -> T?): Iterable<T>.() -> T? =
    { selectors.asSequence().mapNotNull { it(this) }.firstOrNull() }

fun back(): Iterable<LensPosition>.() -> LensPosition? = single(LensPosition.Back)

fun off(): Iterable<Flash>.() -> Flash? = single(Flash.Off)
fun torch(): Iterable<Flash>.() -> Flash? = single(Flash.Torch)
fun autoFlash(): Iterable<Flash>.() -> Flash? = single(Flash.Auto)

fun continuousFocusPicture(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.ContinuousFocusPicture)
fun autoFocus(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.Auto)

fun highestFps(): Iterable<FpsRange>.() -> FpsRange? = { maxWithOrNull(compareBy({ it.max }, { it.min })) }

fun highestResolution(): Iterable<Resolution>.() -> Resolution? = { maxByOrNull { it.area } }
fun lowestResolution(): Iterable<Resolution>.() -> Resolution? = { minByOrNull { it.area } }

/** Among the 16:9 sizes, the one the selector picks (if it is one of them). */
fun wideRatio(selector: Iterable<Resolution>.() -> Resolution?): Iterable<Resolution>.() -> Resolution? =
    ratio(16f / 9f, selector)

/** Among the 4:3 sizes, the one the selector picks (if it is one of them). */
fun standardRatio(selector: Iterable<Resolution>.() -> Resolution?): Iterable<Resolution>.() -> Resolution? =
    ratio(4f / 3f, selector)

private fun ratio(target: Float, selector: Iterable<Resolution>.() -> Resolution?): Iterable<Resolution>.() -> Resolution? = {
    val matching = filter { abs(maxOf(it.width, it.height).toFloat() / minOf(it.width, it.height) - target) < 0.05f }
    matching.selector()?.takeIf { it in matching }
}
