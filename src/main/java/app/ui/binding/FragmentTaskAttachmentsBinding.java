/*
 * Holds typed references to the eight child views of the fragment_task_attachments layout and to
 * its ConstraintLayout root. inflate creates the tree and delegates to bind. bind looks up the
 * eight IDs in order and either builds the binding or stops at the first absent ID and throws a
 * NullPointerException naming it. No field aliases the root, so getRoot() is the only way to reach
 * it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garmevex.speech.write.R;

public final class FragmentTaskAttachmentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addAttachmentButton;

  /**
   * Found by its own ID anywhere under the root; bind does not check whether it sits inside
   * swipeRefreshLayout.
   */
  @NonNull
  public final RecyclerView attachmentsRecyclerView;

  @NonNull
  public final FloatingActionButton openCameraButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView warningTextView;

  private FragmentTaskAttachmentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addAttachmentButton, @NonNull RecyclerView attachmentsRecyclerView,
      @NonNull FloatingActionButton openCameraButton, @NonNull ProgressBar progressBar,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView warningTextView) {
    this.rootView = rootView;
    this.addAttachmentButton = addAttachmentButton;
    this.attachmentsRecyclerView = attachmentsRecyclerView;
    this.openCameraButton = openCameraButton;
    this.progressBar = progressBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.warningTextView = warningTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while the root stays detached until the optional
    // addView below. A true flag with a null parent throws there.
    View root = inflater.inflate(R.layout.fragment_task_attachments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskAttachmentsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in declaration order, and the first failure breaks out of the block with id
    // still set to that view's constant. The return at the end is the block's only normal exit.
    missingId: {
      id = R.id.addAttachmentButton;
      Button addAttachmentButton = ViewBindings.findChildViewById(rootView, id);
      if (addAttachmentButton == null) {
        break missingId;
      }

      id = R.id.attachmentsRecyclerView;
      RecyclerView attachmentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.openCameraButton;
      // The type is inferred from this variable, so a view with this ID that is not a
      // FloatingActionButton fails with ClassCastException here, not with the missing-view
      // message.
      FloatingActionButton openCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (openCameraButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.warningTextView;
      TextView warningTextView = ViewBindings.findChildViewById(rootView, id);
      if (warningTextView == null) {
        break missingId;
      }

      // The root cast happens only after all eight lookups succeed, so a root that is not a
      // ConstraintLayout fails with ClassCastException at this point.
      return new FragmentTaskAttachmentsBinding((ConstraintLayout) rootView, addAttachmentButton,
          attachmentsRecyclerView, openCameraButton, progressBar, swipeRefreshLayout, toolbar,
          toolbarTitle, warningTextView);
    }
    // id names the first missing view. For example, with both toolbar and warningTextView absent,
    // the loop stops at toolbar, id equals R.id.toolbar, and the message mentions only that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
