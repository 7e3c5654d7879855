/*
 * Sets the RecorderNavigator on a RecorderFragment by writing its recorderNavigator field
 * directly.
 */
package recorderui;

import app.navigation.RecorderNavigator;
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment;

public final class RecorderFragmentMembersInjector {
    public static void injectNavigator(RecorderFragment instance, RecorderNavigator navigator) {
        instance.recorderNavigator = navigator;
    }
}
