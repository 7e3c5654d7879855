/*
 * Binds the task-editor layout to typed fields: a ConstraintLayout root and eighteen required
 * descendants. Ten are ImageButtons named for text actions, held inside a HorizontalScrollView
 * with an inner LinearLayout; the others are a RecyclerView, two ProgressBars, a save Button, a
 * warning FrameLayout and a Toolbar. inflate() builds the tree from R.layout.fragment_task_editor
 * and hands it to bind(). bind() resolves each child by id in field order, casts the root, and
 * returns the binding only if every lookup succeeded; otherwise it throws, naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.speech.write.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TaskEditorBinding implements ViewBinding {

    /**
     * Same object as the public constraintLayout field; bind() passes the cast root into both
     * parameters.
     */
    private final ConstraintLayout rootView;


    public final ImageButton actionAlignCenter;

    public final ImageButton actionAlignLeft;

    public final ImageButton actionAlignRight;

    public final ImageButton actionBold;

    public final ImageButton actionItalic;

    public final ImageButton actionOrderedList;

    public final ImageButton actionSubscript;

    public final ImageButton actionSuperscript;

    public final ImageButton actionUnderline;

    public final ImageButton actionUnorderedList;

    /**
     * This layout's containerWarningView is a FrameLayout, unlike the LinearLayout of the same id
     * in the task-detail layout, so each binding casts to its own layout's type.
     */
    public final FrameLayout containerWarningView;

    public final ProgressBar progressBar;

    public final HorizontalScrollView richTextEditor;

    public final LinearLayout richTextEditorLinearLayout;

    public final Button saveButton;

    /**
     * A second ProgressBar with its own id, separate from progressBar; both must exist, and their
     * field order is fixed by the constructor.
     */
    public final ProgressBar saveProgressBar;

    public final RecyclerView taskEditorRecyclerView;

    public final ConstraintLayout constraintLayout;
    public final Toolbar toolbar;

    /**
     * Parameters are positional: the root arrives first as rootView and again just before toolbar
     * as constraintLayout. A reordering here has to match bind()'s call exactly.
     */
    private TaskEditorBinding(ConstraintLayout rootView,
            ImageButton actionAlignCenter, ImageButton actionAlignLeft,
            ImageButton actionAlignRight, ImageButton actionBold, ImageButton actionItalic,
            ImageButton actionOrderedList, ImageButton actionSubscript,
            ImageButton actionSuperscript, ImageButton actionUnderline,
            ImageButton actionUnorderedList, FrameLayout containerWarningView,
            ProgressBar progressBar, HorizontalScrollView richTextEditor,
            LinearLayout richTextEditorLinearLayout, Button saveButton,
            ProgressBar saveProgressBar, RecyclerView taskEditorRecyclerView,
            ConstraintLayout constraintLayout, Toolbar toolbar) {
        this.rootView = rootView;
        this.actionAlignCenter = actionAlignCenter;
        this.actionAlignLeft = actionAlignLeft;
        this.actionAlignRight = actionAlignRight;
        this.actionBold = actionBold;
        this.actionItalic = actionItalic;
        this.actionOrderedList = actionOrderedList;
        this.actionSubscript = actionSubscript;
        this.actionSuperscript = actionSuperscript;
        this.actionUnderline = actionUnderline;
        this.actionUnorderedList = actionUnorderedList;
        this.containerWarningView = containerWarningView;
        this.progressBar = progressBar;
        this.richTextEditor = richTextEditor;
        this.richTextEditorLinearLayout = richTextEditorLinearLayout;
        this.saveButton = saveButton;
        this.saveProgressBar = saveProgressBar;
        this.taskEditorRecyclerView = taskEditorRecyclerView;
        this.constraintLayout = constraintLayout;
        this.toolbar = toolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static TaskEditorBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating unattached lets the parent supply layout parameters only; attachToParent true
        // requires a non-null parent because addView is called on it.
        View root = inflater.inflate(R.layout.fragment_task_editor, parent, false);
        if (attachToParent) {
            // The view is added before bind() runs, so it stays attached to the parent even when
            // bind() then throws for a missing child.
            parent.addView(root);
        }
        return bind(root);
    }

    public static TaskEditorBinding bind(View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // A null result breaks past the return to the throw, with id holding the failed lookup.
        // For example, if actionBold and saveButton are both absent, only actionBold is named,
        // because lookups stop at the first gap.
        missingId: {
            id = R.id.actionAlignCenter;
            ImageButton actionAlignCenter = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionAlignCenter == null) {
                break missingId;
            }

            id = R.id.actionAlignLeft;
            ImageButton actionAlignLeft = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionAlignLeft == null) {
                break missingId;
            }

            id = R.id.actionAlignRight;
            ImageButton actionAlignRight = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionAlignRight == null) {
                break missingId;
            }

            id = R.id.actionBold;
            ImageButton actionBold = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionBold == null) {
                break missingId;
            }

            id = R.id.actionItalic;
            ImageButton actionItalic = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionItalic == null) {
                break missingId;
            }

            id = R.id.actionOrderedList;
            ImageButton actionOrderedList = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionOrderedList == null) {
                break missingId;
            }

            id = R.id.actionSubscript;
            ImageButton actionSubscript = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionSubscript == null) {
                break missingId;
            }

            id = R.id.actionSuperscript;
            ImageButton actionSuperscript = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionSuperscript == null) {
                break missingId;
            }

            id = R.id.actionUnderline;
            ImageButton actionUnderline = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionUnderline == null) {
                break missingId;
            }

            id = R.id.actionUnorderedList;
            ImageButton actionUnorderedList = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionUnorderedList == null) {
                break missingId;
            }

            id = R.id.containerWarningView;
            FrameLayout containerWarningView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (containerWarningView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.richTextEditor;
            // Cast to HorizontalScrollView, while its inner container is looked up separately as
            // richTextEditorLinearLayout; the two ids must each resolve to those exact classes or
            // the cast throws.
            HorizontalScrollView richTextEditor = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (richTextEditor == null) {
                break missingId;
            }

            id = R.id.richTextEditorLinearLayout;
            LinearLayout richTextEditorLinearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (richTextEditorLinearLayout == null) {
                break missingId;
            }

            id = R.id.saveButton;
            Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.saveProgressBar;
            ProgressBar saveProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (saveProgressBar == null) {
                break missingId;
            }

            id = R.id.taskEditorRecyclerView;
            RecyclerView taskEditorRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (taskEditorRecyclerView == null) {
                break missingId;
            }

            // The root cast comes after seventeen successful lookups and before toolbar. A root
            // that is not a ConstraintLayout therefore fails with ClassCastException only when all
            // ten action buttons and the seven views after them exist.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The same constraintLayout reference fills both the root slot and the
            // constraintLayout field slot, which keeps getRoot() and that field identical.
            return new TaskEditorBinding(constraintLayout, actionAlignCenter,
                    actionAlignLeft, actionAlignRight, actionBold, actionItalic, actionOrderedList,
                    actionSubscript, actionSuperscript, actionUnderline, actionUnorderedList,
                    containerWarningView, progressBar, richTextEditor, richTextEditorLinearLayout,
                    saveButton, saveProgressBar, taskEditorRecyclerView,
                            constraintLayout,toolbar );
        }
        // getResourceName converts the failed id into package:type/entry form, so the exception
        // text names the layout id rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
