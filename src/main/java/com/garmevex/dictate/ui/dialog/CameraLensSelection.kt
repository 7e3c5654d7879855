/*
 * Pairs a lens choice over available positions with the camera configuration to use.
 */
package com.garmevex.dictate.ui.dialog

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration

internal class CameraLensSelection(
    val lensSelector: Iterable<LensPosition>.() -> LensPosition?,
    val configuration: CameraConfiguration
)
