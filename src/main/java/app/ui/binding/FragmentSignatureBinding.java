/*
 * Holds typed references to the views of the fragment_signature layout: a signature pad with its
 * card, line and buttons, a preview area with an image, text fields and a line, a toolbar, and
 * several containers. inflate builds the tree and hands the root to bind. bind performs 22 ID
 * lookups in a fixed order, uses the root itself for the coordinatorLayout field, and throws a
 * NullPointerException naming the first ID it cannot find. Every field is final and set only by
 * the private constructor, which bind calls once all views are found, so a returned binding has no
 * null view fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.garmevex.speech.write.R;

public final class FragmentSignatureBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatButton approveButton;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final RelativeLayout bottomSheetPreview;

  /**
   * Typed as plain View, so any view class carrying this ID satisfies the lookup. The same holds
   * for signatureLine and signaturePreviewLine.
   */
  @NonNull
  public final View bottomSheetPreviewShadow;

  @NonNull
  public final AppCompatButton buttonSignatureAction;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final CardView cardViewSignature;

  @NonNull
  public final LinearLayout dataLayout;

  @NonNull
  public final ImageView example;

  @NonNull
  public final LinearLayout layout2;

  /**
   * Not a child view: bind stores the root CoordinatorLayout here, so this is the same object that
   * getRoot() returns.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final View signatureLine;

  @NonNull
  public final SignaturePad signaturePad;

  @NonNull
  public final AppCompatTextView signaturePreviewApprovalDate;

  @NonNull
  public final AppCompatImageView signaturePreviewBitmap;

  @NonNull
  public final AppCompatTextView signaturePreviewId;

  @NonNull
  public final View signaturePreviewLine;

  @NonNull
  public final AppCompatTextView testtest;

  /**
   * Typed as Button, while most other buttons here are AppCompatButton, so the view with this ID
   * only has to be a Button or one of its subclasses.
   */
  @NonNull
  public final Button textViewSignatureClear;

  @NonNull
  public final AppCompatTextView textViewSignatureLabel;

  /**
   * Typed as TextView, the widest text type among these fields, so any TextView subclass with this
   * ID is accepted.
   */
  @NonNull
  public final TextView textViewSignatureSkip;

  @NonNull
  public final AppCompatTextView textViewVerifyPhoneLabel;

  @NonNull
  public final Toolbar toolbar;

  private FragmentSignatureBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatButton approveButton, @NonNull LinearLayout bottom,
      @NonNull RelativeLayout bottomSheetPreview, @NonNull View bottomSheetPreviewShadow,
      @NonNull AppCompatButton buttonSignatureAction, @NonNull AppCompatButton cancelButton,
      @NonNull CardView cardViewSignature, @NonNull LinearLayout dataLayout,
      @NonNull ImageView example, @NonNull LinearLayout layout2,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull View signatureLine,
      @NonNull SignaturePad signaturePad, @NonNull AppCompatTextView signaturePreviewApprovalDate,
      @NonNull AppCompatImageView signaturePreviewBitmap,
      @NonNull AppCompatTextView signaturePreviewId, @NonNull View signaturePreviewLine,
      @NonNull AppCompatTextView testtest, @NonNull Button textViewSignatureClear,
      @NonNull AppCompatTextView textViewSignatureLabel, @NonNull TextView textViewSignatureSkip,
      @NonNull AppCompatTextView textViewVerifyPhoneLabel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.approveButton = approveButton;
    this.bottom = bottom;
    this.bottomSheetPreview = bottomSheetPreview;
    this.bottomSheetPreviewShadow = bottomSheetPreviewShadow;
    this.buttonSignatureAction = buttonSignatureAction;
    this.cancelButton = cancelButton;
    this.cardViewSignature = cardViewSignature;
    this.dataLayout = dataLayout;
    this.example = example;
    this.layout2 = layout2;
    this.coordinatorLayout = coordinatorLayout;
    this.signatureLine = signatureLine;
    this.signaturePad = signaturePad;
    this.signaturePreviewApprovalDate = signaturePreviewApprovalDate;
    this.signaturePreviewBitmap = signaturePreviewBitmap;
    this.signaturePreviewId = signaturePreviewId;
    this.signaturePreviewLine = signaturePreviewLine;
    this.testtest = testtest;
    this.textViewSignatureClear = textViewSignatureClear;
    this.textViewSignatureLabel = textViewSignatureLabel;
    this.textViewSignatureSkip = textViewSignatureSkip;
    this.textViewVerifyPhoneLabel = textViewVerifyPhoneLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lets the inflater compute layout parameters for the CoordinatorLayout root
    // without attaching it. Attaching is left to the next step so that bind always receives the
    // inflated root.
    View root = inflater.inflate(R.layout.fragment_signature, parent, false);
    if (attachToParent) {
      // addView is called only when asked, and with a null parent this call throws. Callers that
      // attach later should pass false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignatureBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each failed check leaves the block through break missingId. The block's only normal exit is
    // the return, so falling through to the error path means exactly one lookup failed.
    missingId: {
      id = R.id.approveButton;
      // The result type is inferred from the variable, so a view with this ID of another class
      // throws ClassCastException here instead of reporting a missing view.
      AppCompatButton approveButton = ViewBindings.findChildViewById(rootView, id);
      if (approveButton == null) {
        break missingId;
      }

      // The ID constant comes from the com.google.firebase.R class instead of the app's R. The
      // lookup succeeds only if that constant matches the ID the layout gives this LinearLayout.
      id = com.google.firebase.R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.bottomSheetPreview;
      RelativeLayout bottomSheetPreview = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPreview == null) {
        break missingId;
      }

      id = R.id.bottomSheetPreviewShadow;
      View bottomSheetPreviewShadow = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPreviewShadow == null) {
        break missingId;
      }

      id = R.id.buttonSignatureAction;
      AppCompatButton buttonSignatureAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignatureAction == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cardViewSignature;
      CardView cardViewSignature = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSignature == null) {
        break missingId;
      }

      id = R.id.dataLayout;
      LinearLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataLayout == null) {
        break missingId;
      }

      id = R.id.example;
      ImageView example = ViewBindings.findChildViewById(rootView, id);
      if (example == null) {
        break missingId;
      }

      id = R.id.layout2;
      LinearLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      // The root is cast only after the first ten lookups succeed. Those views are therefore
      // reported as missing before a root that is not a CoordinatorLayout can fail with
      // ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.signatureLine;
      View signatureLine = ViewBindings.findChildViewById(rootView, id);
      if (signatureLine == null) {
        break missingId;
      }

      id = R.id.signaturePad;
      SignaturePad signaturePad = ViewBindings.findChildViewById(rootView, id);
      if (signaturePad == null) {
        break missingId;
      }

      id = R.id.signaturePreviewApprovalDate;
      AppCompatTextView signaturePreviewApprovalDate = ViewBindings.findChildViewById(rootView, id);
      if (signaturePreviewApprovalDate == null) {
        break missingId;
      }

      id = R.id.signaturePreviewBitmap;
      AppCompatImageView signaturePreviewBitmap = ViewBindings.findChildViewById(rootView, id);
      if (signaturePreviewBitmap == null) {
        break missingId;
      }

      id = R.id.signaturePreviewId;
      AppCompatTextView signaturePreviewId = ViewBindings.findChildViewById(rootView, id);
      if (signaturePreviewId == null) {
        break missingId;
      }

      id = R.id.signaturePreviewLine;
      View signaturePreviewLine = ViewBindings.findChildViewById(rootView, id);
      if (signaturePreviewLine == null) {
        break missingId;
      }

      // The field keeps the ID's name as it stands; the lookup follows the same missing-view rule
      // as the rest.
      id = R.id.testtest;
      AppCompatTextView testtest = ViewBindings.findChildViewById(rootView, id);
      if (testtest == null) {
        break missingId;
      }

      id = R.id.textViewSignatureClear;
      Button textViewSignatureClear = ViewBindings.findChildViewById(rootView, id);
      if (textViewSignatureClear == null) {
        break missingId;
      }

      id = R.id.textViewSignatureLabel;
      AppCompatTextView textViewSignatureLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewSignatureLabel == null) {
        break missingId;
      }

      id = R.id.textViewSignatureSkip;
      TextView textViewSignatureSkip = ViewBindings.findChildViewById(rootView, id);
      if (textViewSignatureSkip == null) {
        break missingId;
      }

      id = R.id.textViewVerifyPhoneLabel;
      AppCompatTextView textViewVerifyPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewVerifyPhoneLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All 22 lookups succeeded. The root is cast a second time for the root field, so rootView
      // and coordinatorLayout refer to one object.
      return new FragmentSignatureBinding((CoordinatorLayout) rootView, approveButton, bottom,
          bottomSheetPreview, bottomSheetPreviewShadow, buttonSignatureAction, cancelButton,
          cardViewSignature, dataLayout, example, layout2, coordinatorLayout, signatureLine,
          signaturePad, signaturePreviewApprovalDate, signaturePreviewBitmap, signaturePreviewId,
          signaturePreviewLine, testtest, textViewSignatureClear, textViewSignatureLabel,
          textViewSignatureSkip, textViewVerifyPhoneLabel, toolbar);
    }
    // id identifies the lookup that failed. For example, if signaturePad is absent, the checks
    // through signatureLine passed and id equals R.id.signaturePad. The message names only
    // signaturePad, even if toolbar is also absent, because later IDs are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers are not forced to handle it. getResourceName
    // can itself throw Resources.NotFoundException if id has no resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
