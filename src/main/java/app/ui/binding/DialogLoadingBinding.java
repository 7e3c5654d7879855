/*
 * Binds dialog_loading's root FrameLayout and its one required CardView. bind checks only
 * cardView, and with a single lookup it needs no labeled block: a missing card throws at once with
 * its resource name. The root is stored both as root and as containerFrame.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

/**
 * Binding class for dialog_loading.xml: the progress card of LoadingDialog.
 */
public final class DialogLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final FrameLayout containerFrame;

  @NonNull
  public final CardView cardView;

  private DialogLoadingBinding(@NonNull FrameLayout root, @NonNull CardView cardView) {
    this.root = root;
    this.containerFrame = root;
    this.cardView = cardView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root, not parent, is returned; it is added to parent
    // afterwards only when requested.
    View root = inflater.inflate(R.layout.dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingBinding bind(@NonNull View rootView) {
    int id = R.id.cardView;
    CardView cardView = ViewBindings.findChildViewById(rootView, id);
    if (cardView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root cast throws ClassCastException if the layout's root is not a FrameLayout.
    return new DialogLoadingBinding((FrameLayout) rootView, cardView);
  }
}
