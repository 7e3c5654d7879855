// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// told the value of a pending result once it is ready (null if it failed).
package io.fotoapparat.result

interface WhenDoneListener<T> {
    fun whenDone(result: T?)
}
