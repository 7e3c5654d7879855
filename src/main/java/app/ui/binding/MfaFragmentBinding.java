/*
 * Binds fragment_mfa, whose root is a ScrollView, to typed fields: a cancel AppCompatButton, a
 * PinView and three AppCompatTextViews. inflate creates the layout without attaching, adds it to
 * parent when asked, and passes it to bind. bind resolves the five views by id in a fixed order
 * and throws NullPointerException naming the first id it cannot find. getRoot returns the
 * ScrollView itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chaos.view.PinView;
import com.garmevex.speech.write.R;

public final class MfaFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton buttonCancel;

  @NonNull
  public final PinView firstPinView;

  @NonNull
  public final AppCompatTextView textViewDescription;

  @NonNull
  public final AppCompatTextView textViewRequestCode;

  @NonNull
  public final AppCompatTextView textViewTitle;

  /**
   * Private; reached only from bind once every view is found.
   */
  private MfaFragmentBinding(@NonNull ScrollView rootView, @NonNull AppCompatButton buttonCancel,
      @NonNull PinView firstPinView, @NonNull AppCompatTextView textViewDescription,
      @NonNull AppCompatTextView textViewRequestCode, @NonNull AppCompatTextView textViewTitle) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.firstPinView = firstPinView;
    this.textViewDescription = textViewDescription;
    this.textViewRequestCode = textViewRequestCode;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MfaFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens through addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_mfa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MfaFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // Each lookup sets id first so the error below can name it.
    missingId: {
      id = R.id.buttonCancel;
      AppCompatButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.firstPinView;
      PinView firstPinView = ViewBindings.findChildViewById(rootView, id);
      if (firstPinView == null) {
        break missingId;
      }

      id = R.id.textViewDescription;
      AppCompatTextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewDescription == null) {
        break missingId;
      }

      id = R.id.textViewRequestCode;
      AppCompatTextView textViewRequestCode = ViewBindings.findChildViewById(rootView, id);
      if (textViewRequestCode == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      AppCompatTextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast requires a ScrollView root; any other root throws ClassCastException.
      return new MfaFragmentBinding((ScrollView) rootView, buttonCancel, firstPinView,
          textViewDescription, textViewRequestCode, textViewTitle);
    }
    // Turns the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
