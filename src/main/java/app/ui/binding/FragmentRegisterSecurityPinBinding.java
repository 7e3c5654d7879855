/*
 * Gives the PIN registration screen typed fields for its toolbar, its toolbar title and two
 * PinView inputs with their titles. inflate builds R.layout.fragment_register_security_pin and
 * passes the root to bind. bind looks up the six ids in order and returns the binding only when
 * all of them are found; otherwise it throws a NullPointerException naming the first one missing.
 * getRoot returns the LinearLayout root.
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

import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.chaos.view.PinView;

/**
 * Holds the views of R.layout.fragment_register_security_pin, one final field per required id, each set once in the
 * constructor. Instances come only from bind, which has already checked every field for null.
 */
public final class FragmentRegisterSecurityPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView titleFirstPinView;

  @NonNull
  public final PinView firstPinView;

  @NonNull
  public final TextView titleSecondPinView;

  @NonNull
  public final PinView secondPinView;

  private FragmentRegisterSecurityPinBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull TextView titleFirstPinView, @NonNull PinView firstPinView, @NonNull TextView titleSecondPinView, @NonNull PinView secondPinView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.titleFirstPinView = titleFirstPinView;
    this.firstPinView = firstPinView;
    this.titleSecondPinView = titleSecondPinView;
    this.secondPinView = secondPinView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterSecurityPinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the new root, which bind needs;
    // parent still supplies the layout params, and the view is attached by hand when asked.
    View root = inflater.inflate(R.layout.fragment_register_security_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterSecurityPinBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup being tried, so the exception after this block names exactly the view
    // that failed. For example, if secondPinView is absent, the five lookups before it succeed and
    // the message names secondPinView.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.titleFirstPinView;
      TextView titleFirstPinView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleFirstPinView == null) {
        break missingId;
      }

      id = R.id.firstPinView;
      // The explicit cast succeeds only if the layout declares a PinView at this id; a view of
      // another class fails with ClassCastException rather than the null check.
      PinView firstPinView = (PinView) ViewBindings.findChildViewById(rootView, id);
      if (firstPinView == null) {
        break missingId;
      }

      id = R.id.titleSecondPinView;
      TextView titleSecondPinView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleSecondPinView == null) {
        break missingId;
      }

      id = R.id.secondPinView;
      PinView secondPinView = (PinView) ViewBindings.findChildViewById(rootView, id);
      if (secondPinView == null) {
        break missingId;
      }

      // Built only after all six lookups passed; casting the root throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new FragmentRegisterSecurityPinBinding((LinearLayout) rootView, toolbar, toolbarTitle, titleFirstPinView, firstPinView, titleSecondPinView, secondPinView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
