/*
 * Exposes a current amplitude value that a renderer can sample.
 */
package app.gl

interface AmplitudeSource {
    val amplitude: Float
}
