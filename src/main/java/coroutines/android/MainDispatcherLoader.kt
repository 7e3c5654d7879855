/*
 * Builds the main-thread dispatcher once, when the object is initialized, from an async-requested
 * handler on the main looper; the handler factory picks how to construct it from the platform
 * level and the async flag.
 */
package coroutines.android

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatcherLoader {

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainDispatcher: HandlerDispatcher? = try {
        HandlerMainDispatcher(createHandler(Looper.getMainLooper(), true))
    } catch (e: Throwable) {
        // Any Throwable from building the handler or dispatcher leaves the dispatcher null instead
        // of failing object initialization.
        null
    }

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler =
        if (!async || Build.VERSION.SDK_INT < 16) {
            Handler(looper)
        } else if (Build.VERSION.SDK_INT >= 28) {
            // Handler.createAsync is looked up reflectively
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            // Hidden constructor taking an "async" flag; fall back to a plain handler when it is absent
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
                constructor.newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Without the three-argument constructor, levels 16 to 27 get a plain handler.
                Handler(looper)
            }
        }
}
