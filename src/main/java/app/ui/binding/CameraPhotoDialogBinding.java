/*
 * Binds the views of dialog_camera_photo: a CameraView, two ImageButtons and a
 * FloatingActionButton held under a FrameLayout root. inflate creates the layout, optionally
 * attaches it to parent, and passes it to bind. bind resolves the four children by id in order and
 * throws NullPointerException with the name of the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garmevex.speech.write.R;

import io.fotoapparat.view.CameraView;

public final class CameraPhotoDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageButton flashlightButton;

  @NonNull
  public final FloatingActionButton takePhotoButton;

  /**
   * Only bind calls this, after every lookup succeeded.
   */
  private CameraPhotoDialogBinding(@NonNull FrameLayout rootView, @NonNull CameraView cameraView,
      @NonNull ImageButton closeButton, @NonNull ImageButton flashlightButton,
      @NonNull FloatingActionButton takePhotoButton) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.closeButton = closeButton;
    this.flashlightButton = flashlightButton;
    this.takePhotoButton = takePhotoButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraPhotoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens through addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_camera_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPhotoDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.cameraView;
      CameraView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.flashlightButton;
      ImageButton flashlightButton = ViewBindings.findChildViewById(rootView, id);
      if (flashlightButton == null) {
        break missingId;
      }

      id = R.id.takePhotoButton;
      FloatingActionButton takePhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (takePhotoButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other type throws
      // ClassCastException.
      return new CameraPhotoDialogBinding((FrameLayout) rootView, cameraView, closeButton,
          flashlightButton, takePhotoButton);
    }
    // Reached only through a break; id still holds the lookup that returned null, and
    // getResourceName turns it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
