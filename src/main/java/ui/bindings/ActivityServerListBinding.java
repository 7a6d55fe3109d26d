/*
 * View binding for the activity_server_list layout: inflate builds the view tree without attaching
 * it and optionally adds it to a parent. bind then looks up each required child by ID and hands
 * them all to the constructor. bind fails fast with a NullPointerException naming the first ID it
 * cannot find, so any binding it returns has every field non-null. The root must be a
 * ConstraintLayout, since bind casts it.
 */
package ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.dranorex.gamebooster.R;

/**
 * Holds direct references to the layout's views so callers skip repeated findViewById lookups;
 * every field is final and set once in the constructor.
 */
public final class ActivityServerListBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnReport;

  @NonNull
  public final EditText edtSearch;

  @NonNull
  public final ProgressBar progressBar6;

  @NonNull
  public final RecyclerView rcvList;

  @NonNull
  public final SwipeRefreshLayout swRefresh;

  @NonNull
  public final TextView textView;

  @NonNull
  public final View view;

  /**
   * Stores the given views as they are, without checks; bind is the path that ensures they are
   * non-null.
   */
  public ActivityServerListBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull ImageView btnBack, @NonNull ImageView btnReport, @NonNull EditText edtSearch,
      @NonNull ProgressBar progressBar6, @NonNull RecyclerView rcvList,
      @NonNull SwipeRefreshLayout swRefresh, @NonNull TextView textView, @NonNull View view) {
    this.rootView = rootView;
    this.adView = adView;
    this.btnBack = btnBack;
    this.btnReport = btnReport;
    this.edtSearch = edtSearch;
    this.progressBar6 = progressBar6;
    this.rcvList = rcvList;
    this.swRefresh = swRefresh;
    this.textView = textView;
    this.view = view;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and attachToParent false, so the caller must add getRoot()
    // to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout's own root rather than the parent; the
    // parent only supplies layout parameters, and attaching is done by hand just below.
    View root = inflater.inflate(R.layout.activity_server_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerListBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it still holds the ID that failed; for
    // example, if btnReport is absent the checks stop there and the message names btnReport.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below; reaching the
    // return means all nine children were found.
    missingId: {
      id = R.id.adView;
      AdView adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnReport;
      ImageView btnReport = rootView.findViewById(id);
      if (btnReport == null) {
        break missingId;
      }

      id = R.id.edtSearch;
      EditText edtSearch = rootView.findViewById(id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.progressBar6;
      ProgressBar progressBar6 = rootView.findViewById(id);
      if (progressBar6 == null) {
        break missingId;
      }

      id = R.id.rcvList;
      RecyclerView rcvList = rootView.findViewById(id);
      if (rcvList == null) {
        break missingId;
      }

      id = R.id.swRefresh;
      SwipeRefreshLayout swRefresh = rootView.findViewById(id);
      if (swRefresh == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      return new ActivityServerListBinding((ConstraintLayout) rootView, adView, btnBack, btnReport,
          edtSearch, progressBar6, rcvList, swRefresh, textView, view);
    }
    // Turns the numeric ID into its full resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
