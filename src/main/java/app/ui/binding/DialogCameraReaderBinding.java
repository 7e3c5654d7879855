/*
 * Binds the dialog_camera_reader layout, whose root must be a FrameLayout, to typed fields for its
 * camera view, result image and two image buttons. inflate builds the layout and hands it to bind,
 * or callers can call bind on a root they already have. bind finds the four children by ID below
 * the root and reuses the root itself as containerLayout. It runs the private constructor only
 * after every lookup succeeds, so no field of a returned instance is null. A missing child stops
 * binding with a NullPointerException naming its ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

import io.fotoapparat.view.CameraView;

public final class DialogCameraReaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final ImageView cameraViewResult;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageButton flashlightButton;

  /**
   * This is the same object that getRoot returns: the root cast to FrameLayout, not a separate
   * child view.
   */
  @NonNull
  public final FrameLayout containerLayout;

  private DialogCameraReaderBinding(@NonNull FrameLayout rootView, @NonNull CameraView cameraView,
      @NonNull ImageView cameraViewResult, @NonNull ImageButton closeButton,
      @NonNull ImageButton flashlightButton, @NonNull FrameLayout containerLayout) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.cameraViewResult = cameraViewResult;
    this.closeButton = closeButton;
    this.flashlightButton = flashlightButton;
    this.containerLayout = containerLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCameraReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it. Attaching is left
    // false here and done by addView below, so both paths end in bind. With attachToParent true,
    // the parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_camera_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraReaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cameraView;
      CameraView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.cameraViewResult;
      ImageView cameraViewResult = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewResult == null) {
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

      // The root is cast after the four child lookups, so a missing child is reported before a
      // root of the wrong type fails with ClassCastException.
      FrameLayout containerLayout = (FrameLayout) rootView;

      return new DialogCameraReaderBinding((FrameLayout) rootView, cameraView, cameraViewResult,
          closeButton, flashlightButton, containerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
