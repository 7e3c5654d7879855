package random

/**
 * Platform random that reads its generator from [implStorage].
 */
internal class PlatformRandom: RandomBase() {
    private val implStorage = ImplStorage()

    /**
     * Each access reads the generator from implStorage again instead of holding one.
     */
    override val impl: java.util.Random get() = implStorage.get()
}
