/*
 * Binds the fragment_open_source layout, whose root must be a ScrollView, to its one required
 * child, createdAtTextView. inflate inflates the layout without attaching, optionally adds it to
 * the parent, and calls bind. If that child is absent, bind throws NullPointerException with the
 * ID's resource name; otherwise it returns a binding that holds both views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

public final class FragmentOpenSourceBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView createdAtTextView;

  private FragmentOpenSourceBinding(@NonNull ScrollView rootView,
      @NonNull TextView createdAtTextView) {
    this.rootView = rootView;
    this.createdAtTextView = createdAtTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOpenSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_open_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOpenSourceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.createdAtTextView;
      TextView createdAtTextView = ViewBindings.findChildViewById(rootView, id);
      if (createdAtTextView == null) {
        break missingId;
      }

      // The root cast happens only after the child is found, so a root that is not a ScrollView
      // passes the lookup and then fails here with ClassCastException.
      return new FragmentOpenSourceBinding((ScrollView) rootView, createdAtTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
