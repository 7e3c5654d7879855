// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// where a camera's lens faces.
package io.fotoapparat.characteristic

enum class LensPosition { Back, Front, External }
