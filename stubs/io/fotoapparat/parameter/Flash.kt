// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// the flash modes the app selects among.
package io.fotoapparat.parameter

enum class Flash { Off, Auto, Torch }
