/*
 * Static entry point that receives the names of the requested permissions.
 */
package app.permission;

/**
 * Hook run once the permission screen has been started for the given permissions.
 */
public class PermissionChecker {

    public static void startRequest(String[] permissions) {
    }
}
