package app.permission;

import com.gun0912.tedpermission.PermissionListener;

/**
 * The permission callback (onPermissionGranted, onPermissionDenied) that TedPermissionActivity
 * reports to.
 */
public interface PermissionListener2 extends PermissionListener {
}
