package app.permission;

import java.util.List;

import app.permission.util.PermissionUtils;

public class PermissionResult {
    public boolean granted;
    public List<String> permissions;

    public PermissionResult(List<String> permissions) {
        // Granted exactly when PermissionUtils.isEmpty holds for the list; the granted path passes
        // null.
        granted = PermissionUtils.isEmpty(permissions);
        this.permissions = permissions;
    }

    public boolean isGranted() {
        return granted;
    }
}
