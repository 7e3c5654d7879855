/*
 * Gives dialog code typed access to the document type dialog's card, refresh container, list,
 * progress bar and warning text. inflate creates the tree from R.layout.dialog_document_type and
 * passes its root to bind. bind finds the six required views one by one and either returns a
 * binding holding them or throws a NullPointerException naming the first missing id. Here
 * containerFrame is found as a child of the root, so it and getRoot are separate views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the views of R.layout.dialog_document_type, one final field per required id, each set once in the
 * constructor. Instances come only from bind, which has already checked every field for null.
 */
public final class DialogDocumentTypeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerFrame;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RecyclerView documentTypeRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView warningTextView;

  private DialogDocumentTypeBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout containerFrame, @NonNull CardView cardView, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RecyclerView documentTypeRecyclerView, @NonNull ProgressBar progressBar, @NonNull TextView warningTextView) {
    this.rootView = rootView;
    this.containerFrame = containerFrame;
    this.cardView = cardView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.documentTypeRecyclerView = documentTypeRecyclerView;
    this.progressBar = progressBar;
    this.warningTextView = warningTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDocumentTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false gives the new root layout params that match parent,
    // while still returning the root itself. Attaching with true would make inflate return parent,
    // and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.dialog_document_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDocumentTypeBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every failed lookup one shared exit, and id keeps the last id tried.
    // For example, if only progressBar is absent, the first four lookups pass, the break happens
    // here, and the error names progressBar's resource.
    missingId: {
      id = R.id.containerFrame;
      // findChildViewById searches the views under rootView and skips rootView itself, so a
      // containerFrame id placed on the root would not be found.
      FrameLayout containerFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerFrame == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.documentTypeRecyclerView;
      RecyclerView documentTypeRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (documentTypeRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.warningTextView;
      TextView warningTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (warningTextView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the root cast throws ClassCastException if
      // the layout's root is not a FrameLayout.
      return new DialogDocumentTypeBinding((FrameLayout) rootView, containerFrame, cardView, swipeRefreshLayout, documentTypeRecyclerView, progressBar, warningTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
