// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// what to choose among the camera's capabilities (each a selector picking one of the available
// values), and what to do with each preview frame.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.off

class CameraConfiguration(
    val flashMode: Iterable<Flash>.() -> Flash? = off(),
    val focusMode: Iterable<FocusMode>.() -> FocusMode? = firstAvailable(continuousFocusPicture(), autoFocus()),
    val frameProcessor: ((Frame) -> Unit)? = null,
    val previewFpsRange: Iterable<FpsRange>.() -> FpsRange? = highestFps(),
    val previewResolution: Iterable<Resolution>.() -> Resolution? = highestResolution(),
)
