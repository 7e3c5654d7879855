// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// a picture or preview size in pixels.
package io.fotoapparat.parameter

data class Resolution(val width: Int, val height: Int) {
    val area: Int get() = width * height
}
