/*
 * Wraps the reject-document dialog layout in a binding that holds its root FrameLayout and five
 * required child views as final references. inflate() builds the view tree from
 * R.layout.dialog_reject_document and hands it to bind(). bind() looks up each child by id and
 * either returns a fully populated binding or throws, naming the first id it could not find.
 * Callers then read the public fields directly, and none of them is null on a returned binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.garmevex.speech.write.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RejectDocumentDialogBinding implements ViewBinding {

    private final FrameLayout rootView;


    public final Button cancelButton;

    public final CardView cardView;

    /**
     * Not found by id: bind() passes the root FrameLayout here, so this is the same object that
     * getRoot() returns.
     */
    public final FrameLayout constraintLayout;

    public final LinearLayout innerContainer;

    public final Button rejectButton;

    public final Button sendBackButton;

    private RejectDocumentDialogBinding(FrameLayout rootView, Button cancelButton,
            CardView cardView, FrameLayout constraintLayout, LinearLayout innerContainer,
            Button rejectButton, Button sendBackButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.cardView = cardView;
        this.constraintLayout = constraintLayout;
        this.innerContainer = innerContainer;
        this.rejectButton = rejectButton;
        this.sendBackButton = sendBackButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static RejectDocumentDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false lets the parent supply layout parameters only;
        // attaching is a separate step, so parent must be non-null whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.dialog_reject_document, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RejectDocumentDialogBinding bind(View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // A failed lookup breaks past the return to the throw. For example, with both rejectButton
        // and sendBackButton absent, only rejectButton is named, because no later lookup runs.
        missingId: {
            id = R.id.cancelButton;
            Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.cardView;
            CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so a non-FrameLayout root throws
            // ClassCastException, but only once cancelButton and cardView were found.
            FrameLayout frameLayout = (FrameLayout) rootView;

            id = R.id.innerContainer;
            LinearLayout innerContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (innerContainer == null) {
                break missingId;
            }

            id = R.id.rejectButton;
            Button rejectButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (rejectButton == null) {
                break missingId;
            }

            id = R.id.sendBackButton;
            Button sendBackButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (sendBackButton == null) {
                break missingId;
            }

            return new RejectDocumentDialogBinding(frameLayout, cancelButton, cardView,
                    frameLayout, innerContainer, rejectButton, sendBackButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
