/*
 * Binds activity_home: a FrameLayout root that doubles as contentFrame, plus an included lockView
 * wrapped in a PinScreenBinding. bind requires lockView and throws NullPointerException naming its
 * id when it is absent. Otherwise bind hands that view to PinScreenBinding.bind and keeps the
 * result.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

public final class HomeActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final PinScreenBinding lockView;

  private HomeActivityBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentFrame,
      @NonNull PinScreenBinding lockView) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.lockView = lockView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching.
   */
  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      // The root cast comes first, so a wrong root type throws ClassCastException before any
      // lookup.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.lockView;
      View lockView = ViewBindings.findChildViewById(rootView, id);
      if (lockView == null) {
        break missingId;
      }
      // The nested binding is built with lockView as its own root.
      PinScreenBinding binding_lockView = PinScreenBinding.bind(lockView);

      return new HomeActivityBinding((FrameLayout) rootView, contentFrame, binding_lockView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
