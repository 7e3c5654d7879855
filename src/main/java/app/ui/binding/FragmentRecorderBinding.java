/*
 * Binds the fragment_recorder layout, a FrameLayout root, to 38 typed child views: buttons,
 * counters, labels, containers, a list and a GL timeline view. inflate inflates the layout
 * detached, optionally adds it to the parent, and calls bind. bind looks the children up one at a
 * time in a fixed order and records each ID before its lookup. The first null jumps out of the
 * labeled block to build a NullPointerException from that ID's resource name. Only a full set of
 * views reaches the private constructor, so every public field of an instance is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garmevex.speech.write.R;

import io.tpro.timelineview.TimelineViewGLSurfaceView;

public final class FragmentRecorderBinding implements ViewBinding {
  /**
   * This is kept private and exposed through getRoot, which narrows ViewBinding's View return type
   * to FrameLayout. It is the same object bind received, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton attachmentButton;

  /**
   * This is bound under its own ID, independently of attachmentButtonCounterTextView. Both are
   * required, so removing either from the layout makes bind throw.
   */
  @NonNull
  public final CardView attachmentButtonCounterContainer;

  @NonNull
  public final TextView attachmentButtonCounterTextView;

  @NonNull
  public final ImageButton backwardButton;

  /**
   * Any ProgressBar subclass with this ID works. bind sets no state on it, leaving visibility and
   * progress as the layout declares them.
   */
  @NonNull
  public final ProgressBar bouncingAudioProgressBar;

  /**
   * This is one of five FloatingActionButton fields. The layout view with this ID must be a
   * FloatingActionButton or a subclass; otherwise the typed assignment in bind throws
   * ClassCastException instead of the missing-ID NullPointerException.
   */
  @NonNull
  public final FloatingActionButton cancelRecordingButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ConstraintLayout editController;

  @NonNull
  public final ImageButton forwardButton;

  /**
   * Guideline is a View subclass from ConstraintLayout, so it is found and required like any
   * visible child. Deleting it from the layout makes binding fail.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final FloatingActionButton insertRecordingButton;

  /**
   * This is bound by its own ID, independently of insertRecordingButton. bind does not link the
   * two, so callers must update each view themselves.
   */
  @NonNull
  public final TextView insertTextView;

  @NonNull
  public final ImageButton notesButton;

  @NonNull
  public final CardView notesButtonCounterContainer;

  @NonNull
  public final TextView notesButtonCounterTextView;

  @NonNull
  public final FloatingActionButton overwriteRecordingButton;

  @NonNull
  public final TextView overwriteTextView;

  /**
   * This FrameLayout is bound separately from playPauseRecordButton, an ImageView. Both IDs must
   * exist, and since the two names differ only by the Button suffix, each lookup in bind must keep
   * its matching ID.
   */
  @NonNull
  public final FrameLayout playPauseRecord;

  @NonNull
  public final ImageView playPauseRecordButton;

  @NonNull
  public final CoordinatorLayout recorderCoordinatorLayout;

  /**
   * This is a LinearLayout found by ID below the root, distinct from the FrameLayout that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout recorderFragmentRoot;

  @NonNull
  public final TextView recorderTitle;

  @NonNull
  public final RelativeLayout recorderViewContainer;

  @NonNull
  public final ImageButton rejectButton;

  /**
   * Only the RecyclerView itself is bound here. This class sets no adapter or layout manager, so
   * callers must attach them before any items can show.
   */
  @NonNull
  public final RecyclerView settingsRecyclerView;

  /**
   * This is typed as plain View, as is stubView, so any view class with this ID satisfies bind.
   * Callers get only View methods unless they cast.
   */
  @NonNull
  public final View shadowView;

  @NonNull
  public final ImageButton snapToEndButton;

  @NonNull
  public final ImageButton snapToStartButton;

  @NonNull
  public final ImageView snapshotImageView;

  @NonNull
  public final FloatingActionButton startRecordingButton;

  @NonNull
  public final FloatingActionButton stopRecordingButton;

  @NonNull
  public final View stubView;

  @NonNull
  public final TextView timeTextView;

  /**
   * The layout view with ID timelineView must be a TimelineViewGLSurfaceView or a subclass for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final TimelineViewGLSurfaceView timelineView;

  @NonNull
  public final ConstraintLayout timelineViewContainer;

  @NonNull
  public final TextView titleAboveFabButton;

  /**
   * This is a FrameLayout, not a Toolbar widget. Code written against FragmentPdfViewerBinding's
   * toolbar field calls a different API and cannot be reused here unchanged.
   */
  @NonNull
  public final FrameLayout toolbar;

  @NonNull
  public final AppCompatTextView uploadTaskButton;

  /**
   * The constructor is private and positional, and bind supplies the arguments in parameter order.
   * Many parameters share a type (eight ImageButtons, five FloatingActionButtons, seven
   * TextViews), so a misordered call still compiles and silently binds the wrong views.
   */
  private FragmentRecorderBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton attachmentButton,
      @NonNull CardView attachmentButtonCounterContainer,
      @NonNull TextView attachmentButtonCounterTextView, @NonNull ImageButton backwardButton,
      @NonNull ProgressBar bouncingAudioProgressBar,
      @NonNull FloatingActionButton cancelRecordingButton, @NonNull ImageButton closeButton,
      @NonNull ConstraintLayout editController, @NonNull ImageButton forwardButton,
      @NonNull Guideline guideline, @NonNull FloatingActionButton insertRecordingButton,
      @NonNull TextView insertTextView, @NonNull ImageButton notesButton,
      @NonNull CardView notesButtonCounterContainer, @NonNull TextView notesButtonCounterTextView,
      @NonNull FloatingActionButton overwriteRecordingButton,
      @NonNull TextView overwriteTextView, @NonNull FrameLayout playPauseRecord,
      @NonNull ImageView playPauseRecordButton,
      @NonNull CoordinatorLayout recorderCoordinatorLayout,
      @NonNull LinearLayout recorderFragmentRoot, @NonNull TextView recorderTitle,
      @NonNull RelativeLayout recorderViewContainer, @NonNull ImageButton rejectButton,
      @NonNull RecyclerView settingsRecyclerView, @NonNull View shadowView,
      @NonNull ImageButton snapToEndButton, @NonNull ImageButton snapToStartButton,
      @NonNull ImageView snapshotImageView, @NonNull FloatingActionButton startRecordingButton,
      @NonNull FloatingActionButton stopRecordingButton, @NonNull View stubView,
      @NonNull TextView timeTextView, @NonNull TimelineViewGLSurfaceView timelineView,
      @NonNull ConstraintLayout timelineViewContainer, @NonNull TextView titleAboveFabButton,
      @NonNull FrameLayout toolbar, @NonNull AppCompatTextView uploadTaskButton) {
    this.rootView = rootView;
    this.attachmentButton = attachmentButton;
    this.attachmentButtonCounterContainer = attachmentButtonCounterContainer;
    this.attachmentButtonCounterTextView = attachmentButtonCounterTextView;
    this.backwardButton = backwardButton;
    this.bouncingAudioProgressBar = bouncingAudioProgressBar;
    this.cancelRecordingButton = cancelRecordingButton;
    this.closeButton = closeButton;
    this.editController = editController;
    this.forwardButton = forwardButton;
    this.guideline = guideline;
    this.insertRecordingButton = insertRecordingButton;
    this.insertTextView = insertTextView;
    this.notesButton = notesButton;
    this.notesButtonCounterContainer = notesButtonCounterContainer;
    this.notesButtonCounterTextView = notesButtonCounterTextView;
    this.overwriteRecordingButton = overwriteRecordingButton;
    this.overwriteTextView = overwriteTextView;
    this.playPauseRecord = playPauseRecord;
    this.playPauseRecordButton = playPauseRecordButton;
    this.recorderCoordinatorLayout = recorderCoordinatorLayout;
    this.recorderFragmentRoot = recorderFragmentRoot;
    this.recorderTitle = recorderTitle;
    this.recorderViewContainer = recorderViewContainer;
    this.rejectButton = rejectButton;
    this.settingsRecyclerView = settingsRecyclerView;
    this.shadowView = shadowView;
    this.snapToEndButton = snapToEndButton;
    this.snapToStartButton = snapToStartButton;
    this.snapshotImageView = snapshotImageView;
    this.startRecordingButton = startRecordingButton;
    this.stopRecordingButton = stopRecordingButton;
    this.stubView = stubView;
    this.timeTextView = timeTextView;
    this.timelineView = timelineView;
    this.timelineViewContainer = timelineViewContainer;
    this.titleAboveFabButton = titleAboveFabButton;
    this.toolbar = toolbar;
    this.uploadTaskButton = uploadTaskButton;
  }

  /**
   * Returns the view that bind was given. After inflate, that is the freshly inflated layout,
   * attached to the parent only if attachToParent was true.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params for that container without
    // attaching it. If attachToParent is true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_recorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecorderBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below can jump to the end of this labeled block with break. That skips the
    // constructor and lands on the error path with id still set to the failed ID.
    missingId: {
      // Setting id before each lookup keeps the error message accurate. A lookup added without its
      // own id assignment would report the previous ID instead.
      id = R.id.attachmentButton;
      // findChildViewById searches the views below rootView and returns null when the ID is
      // absent; the check below turns that null into a break.
      ImageButton attachmentButton = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButton == null) {
        break missingId;
      }

      id = R.id.attachmentButtonCounterContainer;
      CardView attachmentButtonCounterContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButtonCounterContainer == null) {
        break missingId;
      }

      id = R.id.attachmentButtonCounterTextView;
      TextView attachmentButtonCounterTextView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButtonCounterTextView == null) {
        break missingId;
      }

      id = R.id.backwardButton;
      ImageButton backwardButton = ViewBindings.findChildViewById(rootView, id);
      if (backwardButton == null) {
        break missingId;
      }

      id = R.id.bouncingAudioProgressBar;
      ProgressBar bouncingAudioProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (bouncingAudioProgressBar == null) {
        break missingId;
      }

      id = R.id.cancelRecordingButton;
      FloatingActionButton cancelRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelRecordingButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.editController;
      ConstraintLayout editController = ViewBindings.findChildViewById(rootView, id);
      if (editController == null) {
        break missingId;
      }

      id = R.id.forwardButton;
      ImageButton forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.insertRecordingButton;
      FloatingActionButton insertRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (insertRecordingButton == null) {
        break missingId;
      }

      id = R.id.insertTextView;
      TextView insertTextView = ViewBindings.findChildViewById(rootView, id);
      if (insertTextView == null) {
        break missingId;
      }

      id = R.id.notesButton;
      ImageButton notesButton = ViewBindings.findChildViewById(rootView, id);
      if (notesButton == null) {
        break missingId;
      }

      id = R.id.notesButtonCounterContainer;
      CardView notesButtonCounterContainer = ViewBindings.findChildViewById(rootView, id);
      if (notesButtonCounterContainer == null) {
        break missingId;
      }

      id = R.id.notesButtonCounterTextView;
      TextView notesButtonCounterTextView = ViewBindings.findChildViewById(rootView, id);
      if (notesButtonCounterTextView == null) {
        break missingId;
      }

      id = R.id.overwriteRecordingButton;
      FloatingActionButton overwriteRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (overwriteRecordingButton == null) {
        break missingId;
      }

      id = R.id.overwriteTextView;
      TextView overwriteTextView = ViewBindings.findChildViewById(rootView, id);
      if (overwriteTextView == null) {
        break missingId;
      }

      id = R.id.playPauseRecord;
      FrameLayout playPauseRecord = ViewBindings.findChildViewById(rootView, id);
      if (playPauseRecord == null) {
        break missingId;
      }

      id = R.id.playPauseRecordButton;
      ImageView playPauseRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseRecordButton == null) {
        break missingId;
      }

      // Containers such as this CoordinatorLayout are checked like controls, so a layout variant
      // that drops one fails binding here.
      id = R.id.recorderCoordinatorLayout;
      CoordinatorLayout recorderCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (recorderCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.recorderFragmentRoot;
      LinearLayout recorderFragmentRoot = ViewBindings.findChildViewById(rootView, id);
      if (recorderFragmentRoot == null) {
        break missingId;
      }

      id = R.id.recorderTitle;
      TextView recorderTitle = ViewBindings.findChildViewById(rootView, id);
      if (recorderTitle == null) {
        break missingId;
      }

      id = R.id.recorderViewContainer;
      RelativeLayout recorderViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (recorderViewContainer == null) {
        break missingId;
      }

      id = R.id.rejectButton;
      ImageButton rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      id = R.id.settingsRecyclerView;
      RecyclerView settingsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (settingsRecyclerView == null) {
        break missingId;
      }

      // With the result type inferred as View, this lookup accepts any view class and fails only
      // when the ID is absent.
      id = R.id.shadowView;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.snapToEndButton;
      ImageButton snapToEndButton = ViewBindings.findChildViewById(rootView, id);
      if (snapToEndButton == null) {
        break missingId;
      }

      id = R.id.snapToStartButton;
      ImageButton snapToStartButton = ViewBindings.findChildViewById(rootView, id);
      if (snapToStartButton == null) {
        break missingId;
      }

      id = R.id.snapshotImageView;
      ImageView snapshotImageView = ViewBindings.findChildViewById(rootView, id);
      if (snapshotImageView == null) {
        break missingId;
      }

      id = R.id.startRecordingButton;
      FloatingActionButton startRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (startRecordingButton == null) {
        break missingId;
      }

      id = R.id.stopRecordingButton;
      FloatingActionButton stopRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (stopRecordingButton == null) {
        break missingId;
      }

      id = R.id.stubView;
      View stubView = ViewBindings.findChildViewById(rootView, id);
      if (stubView == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      // The GL timeline view is located like any other child. bind does not touch its rendering,
      // so it only needs to exist and to have the right class.
      id = R.id.timelineView;
      TimelineViewGLSurfaceView timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.timelineViewContainer;
      ConstraintLayout timelineViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (timelineViewContainer == null) {
        break missingId;
      }

      id = R.id.titleAboveFabButton;
      TextView titleAboveFabButton = ViewBindings.findChildViewById(rootView, id);
      if (titleAboveFabButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      FrameLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This is the last required ID. Passing this check means all 38 lookups succeeded and none
      // of the constructor's arguments is null.
      id = R.id.uploadTaskButton;
      AppCompatTextView uploadTaskButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadTaskButton == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after every child has been found. A root of
      // another type is therefore reported as ClassCastException rather than as a missing ID.
      return new FragmentRecorderBinding((FrameLayout) rootView, attachmentButton,
          attachmentButtonCounterContainer, attachmentButtonCounterTextView, backwardButton,
          bouncingAudioProgressBar, cancelRecordingButton, closeButton, editController,
          forwardButton, guideline, insertRecordingButton, insertTextView, notesButton,
          notesButtonCounterContainer, notesButtonCounterTextView, overwriteRecordingButton,
          overwriteTextView, playPauseRecord, playPauseRecordButton, recorderCoordinatorLayout,
          recorderFragmentRoot, recorderTitle, recorderViewContainer, rejectButton,
          settingsRecyclerView, shadowView, snapToEndButton, snapToStartButton, snapshotImageView,
          startRecordingButton, stopRecordingButton, stubView, timeTextView, timelineView,
          timelineViewContainer, titleAboveFabButton, toolbar, uploadTaskButton);
    }
    // getResourceName maps the integer ID back to its package, type and entry name, giving a
    // message that identifies the missing view. It throws Resources.NotFoundException if the ID is
    // unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a binding with a null field. The failure shows
    // up at bind time rather than at the first use of a view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
