/*
 * Binds the dialog_country_code layout, whose root must be a ConstraintLayout. inflate builds the
 * layout under an optional parent and passes it to bind, which looks up the close button, the list
 * and the search field by ID below the root. The lookups run in a fixed order. The first one that
 * returns null ends binding with a NullPointerException naming that ID, so an instance never holds
 * a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmevex.speech.write.R;

public final class DialogCountryCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is declared as Button, while the camera dialog binds a view with the same ID name as an
   * ImageButton. Each bind searches only its own root, so sharing the ID name across layouts
   * causes no clash.
   */
  @NonNull
  public final Button closeButton;

  @NonNull
  public final RecyclerView countryCodeRecyclerView;

  @NonNull
  public final EditText countryCodeSearchEditText;

  private DialogCountryCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button closeButton, @NonNull RecyclerView countryCodeRecyclerView,
      @NonNull EditText countryCodeSearchEditText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.countryCodeRecyclerView = countryCodeRecyclerView;
    this.countryCodeSearchEditText = countryCodeSearchEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCountryCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_country_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCountryCodeBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup. When a break leaves this block, id still
    // holds the ID that failed, and the code after the block can name it in the message.
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.countryCodeRecyclerView;
      RecyclerView countryCodeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeRecyclerView == null) {
        break missingId;
      }

      id = R.id.countryCodeSearchEditText;
      EditText countryCodeSearchEditText = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeSearchEditText == null) {
        break missingId;
      }

      return new DialogCountryCodeBinding((ConstraintLayout) rootView, closeButton,
          countryCodeRecyclerView, countryCodeSearchEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
