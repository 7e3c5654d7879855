// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// one preview frame: its size, its NV21 bytes and the clockwise rotation in degrees (0, 90, 180
// or 270) that makes it upright.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)
