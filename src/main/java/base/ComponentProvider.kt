/*
 * Every function and property here resolves a fragment to the TproApplication by passing its
 * context to AppComponentProvider.get, which casts the application context. requireContext throws
 * IllegalStateException while the fragment is not attached, so none of them may be called before
 * onAttach or after onDetach.
 */
package base

import androidx.fragment.app.Fragment
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.TproApplication

/**
 * Reaches the application, which holds the app component, from a fragment or dialog.
 */
object ComponentProvider {

    @JvmStatic
    operator fun get(fragment: Fragment): TproApplication = AppComponentProvider.get(fragment.requireContext())

    @JvmStatic
    fun from(fragment: Fragment): TproApplication = get(fragment)

    @JvmStatic
    fun of(fragment: Fragment): TproApplication = get(fragment)

    @JvmStatic
    fun provide(fragment: Fragment): TproApplication = get(fragment)

    @JvmStatic
    @JvmName("applicationOf")
fun application(fragment: Fragment): TproApplication = get(fragment)
}

fun Fragment.componentProvider(): TproApplication = ComponentProvider.get(this)

/**
 * JvmName is needed because this function and the extension function componentProvider() would
 * both compile to a static componentProvider(Fragment); appOf and applicationOf below solve the
 * same clash.
 */
@JvmName("componentProviderOf")
fun componentProvider(fragment: Fragment): TproApplication = ComponentProvider.get(fragment)

val Fragment.componentProvider: TproApplication
    get() = ComponentProvider.get(this)

fun Fragment.componentHolder(): TproApplication = ComponentProvider.get(this)

fun Fragment.appContext(): TproApplication = ComponentProvider.get(this)

fun Fragment.application(): TproApplication = ComponentProvider.get(this)

fun Fragment.app(): TproApplication = ComponentProvider.get(this)

val Fragment.app: TproApplication
    get() = ComponentProvider.get(this)

fun Fragment.appInstance(): TproApplication = ComponentProvider.get(this)

@JvmName("appOf")
fun app(fragment: Fragment): TproApplication = ComponentProvider.get(fragment)

@JvmName("applicationOf")
fun application(fragment: Fragment): TproApplication = ComponentProvider.get(fragment)
