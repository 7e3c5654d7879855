package app.ui.binding

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendBackDialogBindingTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun inflatesTheLayoutAndBindsItsViews() {
        val binding = SendBackDialogBinding.inflate(LayoutInflater.from(context), FrameLayout(context), false)

        assertSame(binding.root, binding.frame)
        assertSame(binding.innerContainer, binding.root.findViewById(com.garmevex.speech.write.R.id.innerContainer))
        binding.reasonTextInputEditText.setText("too short")
        assertEquals("too short", binding.reasonTextInputEditText.text.toString())
    }

    @Test
    fun bindingALayoutWithoutTheViewsNamesTheFirstMissingOne() {
        val error = assertThrows(NullPointerException::class.java) {
            SendBackDialogBinding.bind(FrameLayout(context))
        }
        assertEquals("Missing required view with ID: com.garmevex.speech.write:id/cancelButton", error.message)
    }
}
