/*
 * Gives typed access to the views of R.layout.fragment_task_detail: a CoordinatorLayout root and
 * twenty-five required descendants. Among them are a SwipeRefreshLayout, a WebView, a SeekBar, a
 * FloatingActionButton, a Toolbar and two custom button classes. inflate() creates the tree and
 * passes it to bind(), which resolves each descendant by id in field order and casts the root
 * partway through. bind() returns a binding only if nothing is missing; otherwise it throws,
 * naming the first absent id. Every public field of a returned binding is non-null and fixed for
 * the binding's lifetime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garmevex.speech.write.R;

import io.tpro.views.custom.LeftDrawableTextButton;
import io.tpro.views.custom.PlayPauseButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TaskDetailBinding implements ViewBinding {

    /**
     * This is the same object as the public coordinatorLayout field, and getRoot() returns it.
     */
    private final CoordinatorLayout rootView;


    public final AppBarLayout appBarLayout;

    public final LeftDrawableTextButton approveButton;

    public final CardView attachmentButtonCounterContainer;

    public final TextView attachmentButtonCounterTextView;

    public final ImageButton attachmentsButton;

    public final LinearLayout bottomBar;

    /**
     * Declared as plain View, as is scrollViewShadow, so bind() accepts any view class under these
     * ids without a cast.
     */
    public final View bottomBarShadow;

    public final ConstraintLayout container;

    public final LinearLayout containerWarningView;

    /**
     * Looked up on its own, separately from documentWebView, so both must exist under their own
     * ids even though they are used together.
     */
    public final SwipeRefreshLayout documentSwipeRefreshLayout;

    public final WebView documentWebView;

    public final FloatingActionButton editFabButton;

    public final ImageButton notesButton;

    public final CardView notesButtonCounterContainer;

    public final TextView notesButtonCounterTextView;

    public final PlayPauseButton playPauseButton;

    public final LeftDrawableTextButton rejectButton;

    public final CoordinatorLayout coordinatorLayout;

    public final View scrollViewShadow;

    public final SeekBar seekBar;

    public final ConstraintLayout taskAdapterRoot;

    public final TextView timeCount;

    public final TextView titleView;

    public final Toolbar toolbar;

    public final TextView warningTextView;

    public final ImageView waves;

    /**
     * Arguments are positional. textView lands in timeCount and textView2 in titleView, and the
     * root is passed twice, once first and once after rejectButton. Any change to this parameter
     * order has to be mirrored in bind()'s single call.
     */
    private TaskDetailBinding(CoordinatorLayout rootView, AppBarLayout appBarLayout,
            LeftDrawableTextButton approveButton, CardView attachmentButtonCounterContainer,
            TextView attachmentButtonCounterTextView, ImageButton attachmentsButton,
            LinearLayout bottomBar, View bottomBarShadow,
            ConstraintLayout container, LinearLayout containerWarningView,
            SwipeRefreshLayout documentSwipeRefreshLayout, WebView documentWebView,
            FloatingActionButton editFabButton, ImageButton notesButton,
            CardView notesButtonCounterContainer, TextView notesButtonCounterTextView,
            PlayPauseButton playPauseButton,
            LeftDrawableTextButton rejectButton, CoordinatorLayout coordinatorLayout, View scrollViewShadow,
            SeekBar seekBar, ConstraintLayout taskAdapterRoot, TextView textView, TextView textView2,
            Toolbar toolbar, TextView warningTextView, ImageView waves) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.approveButton = approveButton;
        this.attachmentButtonCounterContainer = attachmentButtonCounterContainer;
        this.attachmentButtonCounterTextView = attachmentButtonCounterTextView;
        this.attachmentsButton = attachmentsButton;
        this.bottomBar = bottomBar;
        this.bottomBarShadow = bottomBarShadow;
        this.container = container;
        this.containerWarningView = containerWarningView;
        this.documentSwipeRefreshLayout = documentSwipeRefreshLayout;
        this.documentWebView = documentWebView;
        this.editFabButton = editFabButton;
        this.notesButton = notesButton;
        this.notesButtonCounterContainer = notesButtonCounterContainer;
        this.notesButtonCounterTextView = notesButtonCounterTextView;
        this.playPauseButton = playPauseButton;
        this.rejectButton = rejectButton;
        this.coordinatorLayout = coordinatorLayout;
        this.scrollViewShadow = scrollViewShadow;
        this.seekBar = seekBar;
        this.taskAdapterRoot = taskAdapterRoot;
        this.timeCount = textView;
        this.titleView = textView2;
        this.toolbar = toolbar;
        this.warningTextView = warningTextView;
        this.waves = waves;
    }

    @Override
    public CoordinatorLayout getRoot() {
        // Returns the exact view given to bind(), so attaching getRoot() places the whole inflated
        // tree, with every bound field inside it.
        return rootView;
    }

    public static TaskDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating unattached lets the parent only supply layout parameters; when attachToParent
        // is true, parent must be non-null because addView is called on it next.
        View root = inflater.inflate(R.layout.fragment_task_detail, parent, false);
        if (attachToParent) {
            // Attaching happens before bind(), so a missing child still leaves the inflated tree
            // added to the parent when bind() throws.
            parent.addView(root);
        }
        return bind(root);
    }

    public static TaskDetailBinding bind(View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // A null lookup breaks past the return to the throw, with id holding the failed lookup.
        // For example, if approveButton and waves are both absent, only approveButton is reported,
        // since the lookups stop there.
        missingId: {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.approveButton;
            LeftDrawableTextButton approveButton = (LeftDrawableTextButton) ViewBindings.findChildViewById(rootView, id);
            if (approveButton == null) {
                break missingId;
            }

            id = R.id.attachmentButtonCounterContainer;
            CardView attachmentButtonCounterContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (attachmentButtonCounterContainer == null) {
                break missingId;
            }

            id = R.id.attachmentButtonCounterTextView;
            TextView attachmentButtonCounterTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (attachmentButtonCounterTextView == null) {
                break missingId;
            }

            id = R.id.attachmentsButton;
            ImageButton attachmentsButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (attachmentsButton == null) {
                break missingId;
            }

            id = R.id.bottomBar;
            LinearLayout bottomBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.bottomBarShadow;
            View bottomBarShadow = ViewBindings.findChildViewById(rootView, id);
            if (bottomBarShadow == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.containerWarningView;
            LinearLayout containerWarningView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (containerWarningView == null) {
                break missingId;
            }

            id = R.id.documentSwipeRefreshLayout;
            SwipeRefreshLayout documentSwipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (documentSwipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.documentWebView;
            WebView documentWebView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (documentWebView == null) {
                break missingId;
            }

            id = R.id.editFabButton;
            FloatingActionButton editFabButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (editFabButton == null) {
                break missingId;
            }

            id = R.id.notesButton;
            ImageButton notesButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (notesButton == null) {
                break missingId;
            }

            id = R.id.notesButtonCounterContainer;
            CardView notesButtonCounterContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (notesButtonCounterContainer == null) {
                break missingId;
            }

            id = R.id.notesButtonCounterTextView;
            TextView notesButtonCounterTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (notesButtonCounterTextView == null) {
                break missingId;
            }

            id = R.id.playPauseButton;
            PlayPauseButton playPauseButton = (PlayPauseButton) ViewBindings.findChildViewById(rootView, id);
            if (playPauseButton == null) {
                break missingId;
            }

            id = R.id.rejectButton;
            LeftDrawableTextButton rejectButton = (LeftDrawableTextButton) ViewBindings.findChildViewById(rootView, id);
            if (rejectButton == null) {
                break missingId;
            }

            // The root cast sits between the seventeenth and eighteenth lookups. A root of another
            // type therefore raises ClassCastException only when appBarLayout through rejectButton
            // all exist; otherwise the missing-view exception comes first.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            id = R.id.scrollViewShadow;
            View scrollViewShadow = ViewBindings.findChildViewById(rootView, id);
            if (scrollViewShadow == null) {
                break missingId;
            }

            id = R.id.seekBar;
            SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.taskAdapterRoot;
            // A ConstraintLayout like container but under a different id; both are required, and
            // swapping their ids in the layout would bind each to the other's field.
            ConstraintLayout taskAdapterRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (taskAdapterRoot == null) {
                break missingId;
            }

            // The view with id timeCount is stored in the field timeCount.
            id = R.id.timeCount;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // Likewise, the view with id titleView is stored in titleView.
            id = R.id.titleView;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.warningTextView;
            TextView warningTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (warningTextView == null) {
                break missingId;
            }

            id = R.id.waves;
            ImageView waves = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (waves == null) {
                break missingId;
            }

            // coordinatorLayout appears twice, as the root argument and in its field slot. The two
            // TextViews follow taskAdapterRoot in timeCount, titleView order to match the
            // constructor.
            return new TaskDetailBinding(coordinatorLayout, appBarLayout, approveButton,
                    attachmentButtonCounterContainer, attachmentButtonCounterTextView,
                    attachmentsButton, bottomBar, bottomBarShadow, container,
                    containerWarningView, documentSwipeRefreshLayout, documentWebView,
                    editFabButton, notesButton, notesButtonCounterContainer,
                    notesButtonCounterTextView, playPauseButton, rejectButton,
                    coordinatorLayout, scrollViewShadow, seekBar, taskAdapterRoot, textView, textView2,
                    toolbar, warningTextView, waves);
        }
        // getResourceName turns the int id into package:type/entry form, so the exception message
        // names the layout id rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
