/*
 * Binds the schedule subject-filter dialog layout to typed references: a ConstraintLayout root and
 * fifteen required descendants. They are an apply Button, three divider Views, two
 * AppCompatImageViews, two RelativeLayouts and seven AppCompatTextViews. inflate() creates the
 * tree from R.layout.dialog_schedule_subject_filter and delegates to bind(). bind() resolves each
 * child by id in a fixed order and builds the binding only when all fifteen were found; otherwise
 * it throws, naming the first missing id. The returned object never changes, and every public
 * field on it is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garmevex.speech.write.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScheduleSubjectFilterBinding implements ViewBinding  {

    /**
     * Same instance that bind() received, cast to ConstraintLayout; it is not looked up by id.
     */
    private final ConstraintLayout rootView;


    public final Button buttonApplyFilter;

    /**
     * Filled from the view whose id is headerDivider, not an id matching this field name, so a
     * missing-view message for it names headerDivider.
     */
    public final View dialogSubjectTypeHeaderDivider;

    public final AppCompatImageView imageViewListType;

    public final AppCompatImageView imageViewSubjectType;

    public final View listTypeDivider;

    public final RelativeLayout relativeLayoutListType;

    /**
     * Filled from id relativeLayoutSubjectType; the field name is spelled differently from that
     * id, so search by the id when tracing this view in the layout.
     */
    public final RelativeLayout relativeLaytoutSubjectType;

    public final View subjectTypeTypeDivider;

    public final AppCompatTextView textViewClear;

    public final AppCompatTextView textViewClose;

    public final AppCompatTextView textViewListType;

    public final AppCompatTextView textViewListTypeValue;

    public final AppCompatTextView textViewSubjectType;

    public final AppCompatTextView textViewSubjectTypeValue;

    public final AppCompatTextView textViewTitle;

    private ScheduleSubjectFilterBinding(ConstraintLayout rootView, Button buttonApplyFilter,
            View dialogSubjectTypeHeaderDivider, AppCompatImageView imageViewListType,
            AppCompatImageView imageViewSubjectType, View listTypeDivider,
            RelativeLayout relativeLayoutListType, RelativeLayout relativeLaytoutSubjectType,
            View subjectTypeTypeDivider, AppCompatTextView textViewClear,
            AppCompatTextView textViewClose, AppCompatTextView textViewListType,
            AppCompatTextView textViewListTypeValue, AppCompatTextView textViewSubjectType,
            AppCompatTextView textViewSubjectTypeValue, AppCompatTextView textViewTitle) {
        this.rootView = rootView;
        this.buttonApplyFilter = buttonApplyFilter;
        this.dialogSubjectTypeHeaderDivider = dialogSubjectTypeHeaderDivider;
        this.imageViewListType = imageViewListType;
        this.imageViewSubjectType = imageViewSubjectType;
        this.listTypeDivider = listTypeDivider;
        this.relativeLayoutListType = relativeLayoutListType;
        this.relativeLaytoutSubjectType = relativeLaytoutSubjectType;
        this.subjectTypeTypeDivider = subjectTypeTypeDivider;
        this.textViewClear = textViewClear;
        this.textViewClose = textViewClose;
        this.textViewListType = textViewListType;
        this.textViewListTypeValue = textViewListTypeValue;
        this.textViewSubjectType = textViewSubjectType;
        this.textViewSubjectTypeValue = textViewSubjectTypeValue;
        this.textViewTitle = textViewTitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ScheduleSubjectFilterBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated unattached so the parent only contributes layout parameters;
        // attaching is a separate step that needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_schedule_subject_filter, parent, false);
        if (attachToParent) {
            // addView runs before bind(), so the tree is already in the parent even if bind() then
            // throws for a missing child.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScheduleSubjectFilterBinding bind(View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // A null lookup breaks out of this block past the return to the throw, with id still
        // holding the failed lookup. For example, if textViewClear and textViewTitle are both
        // absent, the message names textViewClear, because lookups stop at the first gap.
        missingId: {
            id = R.id.buttonApplyFilter;
            Button buttonApplyFilter = (Button) ViewBindings.findChildViewById(rootView, id);
            if (buttonApplyFilter == null) {
                break missingId;
            }

            id = R.id.headerDivider;
            // The three dividers are kept as plain View with no cast, so any view class under
            // these ids is accepted without a ClassCastException.
            View dialogSubjectTypeHeaderDivider = ViewBindings.findChildViewById(rootView, id);
            if (dialogSubjectTypeHeaderDivider == null) {
                break missingId;
            }

            id = R.id.imageViewListType;
            AppCompatImageView imageViewListType = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageViewListType == null) {
                break missingId;
            }

            id = R.id.imageViewSubjectType;
            AppCompatImageView imageViewSubjectType = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageViewSubjectType == null) {
                break missingId;
            }

            id = R.id.listTypeDivider;
            View listTypeDivider = ViewBindings.findChildViewById(rootView, id);
            if (listTypeDivider == null) {
                break missingId;
            }

            id = R.id.relativeLayoutListType;
            RelativeLayout relativeLayoutListType = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (relativeLayoutListType == null) {
                break missingId;
            }

            id = R.id.relativeLayoutSubjectType;
            RelativeLayout relativeLaytoutSubjectType = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (relativeLaytoutSubjectType == null) {
                break missingId;
            }

            id = R.id.subjectTypeTypeDivider;
            View subjectTypeTypeDivider = ViewBindings.findChildViewById(rootView, id);
            if (subjectTypeTypeDivider == null) {
                break missingId;
            }

            id = R.id.textViewClear;
            AppCompatTextView textViewClear = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (textViewClear == null) {
                break missingId;
            }

            id = R.id.textViewClose;
            AppCompatTextView textViewClose = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (textViewClose == null) {
                break missingId;
            }

            id = R.id.textViewListType;
            AppCompatTextView textViewListType = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (textViewListType == null) {
                break missingId;
            }

            id = R.id.textViewListTypeValue;
            AppCompatTextView textViewListTypeValue = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (textViewListTypeValue == null) {
                break missingId;
            }

            id = R.id.textViewSubjectType;
            AppCompatTextView textViewSubjectType = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (textViewSubjectType == null) {
                break missingId;
            }

            id = R.id.textViewSubjectTypeValue;
            AppCompatTextView textViewSubjectTypeValue = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (textViewSubjectTypeValue == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            AppCompatTextView textViewTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            // The root is cast only here, after all fifteen lookups succeeded, so a missing child
            // is always reported before a root of the wrong type can raise ClassCastException.
            return new ScheduleSubjectFilterBinding((ConstraintLayout) rootView, buttonApplyFilter,
                    dialogSubjectTypeHeaderDivider, imageViewListType, imageViewSubjectType,
                    listTypeDivider, relativeLayoutListType, relativeLaytoutSubjectType,
                    subjectTypeTypeDivider, textViewClear, textViewClose, textViewListType,
                    textViewListTypeValue, textViewSubjectType, textViewSubjectTypeValue,
                    textViewTitle);
        }
        // getResourceName gives the full package:type/entry form of the id, so the exception text
        // identifies the exact layout id rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
