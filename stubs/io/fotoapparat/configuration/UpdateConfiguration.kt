// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// a change to a running camera's configuration (null keeps the current choice).
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash

class UpdateConfiguration(val flashMode: (Iterable<Flash>.() -> Flash?)? = null)
