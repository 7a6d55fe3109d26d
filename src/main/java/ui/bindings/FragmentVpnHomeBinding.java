/*
 * View binding for fragment_vpn_home: inflate creates the tree unattached, optionally adds it to
 * the parent, and bind resolves seventeen required children by ID before constructing the binding.
 * A missing ID ends binding with a NullPointerException naming that ID, so every field of a
 * binding built by bind is non-null. The root field is not looked up; it is the inflated root cast
 * to ConstraintLayout, the same object as rootView.
 */
package ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dranorex.gamebooster.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Each field is final and refers to a view inside the single tree returned by getRoot().
 */
public final class FragmentVpnHomeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView btnReport;

  @NonNull
  public final TextView byteInTv;

  @NonNull
  public final TextView byteOutTv;

  @NonNull
  public final CardView connectedserver;

  @NonNull
  public final CardView cvDownload;

  @NonNull
  public final CardView cvUpload;

  @NonNull
  public final TextView durationTv;

  /**
   * A ConstraintLayout Group, which applies visibility to the views it references together without
   * containing them.
   */
  @NonNull
  public final Group grData;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView ivFlag;

  @NonNull
  public final TextView logTv;

  @NonNull
  public final AVLoadingIndicatorView prgLoading;

  /**
   * Same object as rootView, exposed under a second name.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView tvConnectedserver;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final ImageView vpnBtn;

  /**
   * Stores its arguments without checks; only bind verifies they are non-null, and bind passes the
   * same view for rootView and root, so the two fields stay identical.
   */
  public FragmentVpnHomeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnReport,
      @NonNull TextView byteInTv, @NonNull TextView byteOutTv, @NonNull CardView connectedserver,
      @NonNull CardView cvDownload, @NonNull CardView cvUpload, @NonNull TextView durationTv,
      @NonNull Group grData, @NonNull ImageView imageView8, @NonNull ImageView ivFlag,
      @NonNull TextView logTv, @NonNull AVLoadingIndicatorView prgLoading,
      @NonNull ConstraintLayout root, @NonNull TextView textView2, @NonNull TextView textView4,
      @NonNull TextView tvConnectedserver, @NonNull TextView tvStatus, @NonNull ImageView vpnBtn) {
    this.rootView = rootView;
    this.btnReport = btnReport;
    this.byteInTv = byteInTv;
    this.byteOutTv = byteOutTv;
    this.connectedserver = connectedserver;
    this.cvDownload = cvDownload;
    this.cvUpload = cvUpload;
    this.durationTv = durationTv;
    this.grData = grData;
    this.imageView8 = imageView8;
    this.ivFlag = ivFlag;
    this.logTv = logTv;
    this.prgLoading = prgLoading;
    this.root = root;
    this.textView2 = textView2;
    this.textView4 = textView4;
    this.tvConnectedserver = tvConnectedserver;
    this.tvStatus = tvStatus;
    this.vpnBtn = vpnBtn;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVpnHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the layout's own root is returned rather than the parent; the parent only
    // supplies layout parameters. There is no single-argument overload here, so callers pass null
    // and false to get a detached tree.
    View root = inflater.inflate(R.layout.fragment_vpn_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVpnHomeBinding bind(@NonNull View rootView) {
    // Updated before every lookup so the error path reports the ID that failed; for example, a
    // layout without durationTv stops at that check and the message names durationTv.
    int id;
    // Lookups run in field order and stop at the first missing view, so later views go unchecked
    // and only one missing ID is reported per failure.
    missingId: {
      id = R.id.btnReport;
      TextView btnReport = rootView.findViewById(id);
      if (btnReport == null) {
        break missingId;
      }

      id = R.id.byteInTv;
      TextView byteInTv = rootView.findViewById(id);
      if (byteInTv == null) {
        break missingId;
      }

      id = R.id.byteOutTv;
      TextView byteOutTv = rootView.findViewById(id);
      if (byteOutTv == null) {
        break missingId;
      }

      id = R.id.connectedserver;
      CardView connectedserver = rootView.findViewById(id);
      if (connectedserver == null) {
        break missingId;
      }

      id = R.id.cvDownload;
      CardView cvDownload = rootView.findViewById(id);
      if (cvDownload == null) {
        break missingId;
      }

      id = R.id.cvUpload;
      CardView cvUpload = rootView.findViewById(id);
      if (cvUpload == null) {
        break missingId;
      }

      id = R.id.durationTv;
      TextView durationTv = rootView.findViewById(id);
      if (durationTv == null) {
        break missingId;
      }

      id = R.id.grData;
      Group grData = rootView.findViewById(id);
      if (grData == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = rootView.findViewById(id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.ivFlag;
      ImageView ivFlag = rootView.findViewById(id);
      if (ivFlag == null) {
        break missingId;
      }

      id = R.id.logTv;
      TextView logTv = rootView.findViewById(id);
      if (logTv == null) {
        break missingId;
      }

      id = R.id.prgLoading;
      AVLoadingIndicatorView prgLoading = rootView.findViewById(id);
      if (prgLoading == null) {
        break missingId;
      }

      // Needs no lookup because the root is the view passed in; this cast runs before the
      // remaining checks, so a root that is not a ConstraintLayout throws ClassCastException even
      // if textView2 or later views are missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = rootView.findViewById(id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.tvConnectedserver;
      TextView tvConnectedserver = rootView.findViewById(id);
      if (tvConnectedserver == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.vpnBtn;
      ImageView vpnBtn = rootView.findViewById(id);
      if (vpnBtn == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; rootView is cast again here, giving the
      // same object as root.
      return new FragmentVpnHomeBinding((ConstraintLayout) rootView, btnReport, byteInTv,
          byteOutTv, connectedserver, cvDownload, cvUpload, durationTv, grData, imageView8, ivFlag,
          logTv, prgLoading, root, textView2, textView4, tvConnectedserver, tvStatus, vpnBtn);
    }
    // getResourceName turns the numeric ID into its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
