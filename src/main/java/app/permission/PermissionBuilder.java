package app.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;

import androidx.annotation.StringRes;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import app.permission.util.PermissionUtils;

/**
 * Fluent builder. T is the concrete subclass, so setters return it and chain without casts.
 */
public abstract class PermissionBuilder<T extends PermissionBuilder> {

    public final Context context;

    public PermissionListener listener;

    public String[] permissions;
    public CharSequence rationaleMessage;
    public CharSequence rationaleTitle;
    public CharSequence denyMessage;
    public CharSequence denyTitle;
    public boolean showSettingButton = true;
    public CharSequence settingButtonText;

    public CharSequence denyDialogCloseText;
    public CharSequence rationaleConfirmText;
    public int screenOrientation;

    public PermissionBuilder() {
        // This context is dereferenced immediately, so it must be non-null before any builder is
        // constructed.
        this.context = TedPermissionProvider.context;
        denyDialogCloseText = context.getString(StringResources.tedpermission_close);
        rationaleConfirmText = context.getString(StringResources.tedpermission_confirm);
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }


    public void request() {
        if (listener == null) throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
        // Rejects permissions that PermissionUtils.isEmpty reports as empty, before any UI is
        // started.
        if (PermissionUtils.isEmpty(permissions))
            throw new IllegalArgumentException("You must setPermissions() on TedPermission");

        // Below Android 6.0 (M), permissions are granted at install, so the listener hears
        // "granted" with no dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onPermissionGranted();
            return;
        }

        Intent intent = new Intent(context, TedPermissionActivity.class);
        // Unset CharSequence fields go in as null extras.
        intent.putExtra("permissions", permissions);
        intent.putExtra("rationale_title", rationaleTitle);
        intent.putExtra("rationale_message", rationaleMessage);
        intent.putExtra("deny_title", denyTitle);
        intent.putExtra("deny_message", denyMessage);
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("setting_button", showSettingButton);
        intent.putExtra("denied_dialog_close_text", denyDialogCloseText);
        intent.putExtra("rationale_confirm_text", rationaleConfirmText);
        intent.putExtra("setting_button_text", settingButtonText);
        intent.putExtra("screen_orientation", screenOrientation);
        // NEW_TASK is needed because the context is not necessarily an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_USER_ACTION suppresses onUserLeaveHint for the activity being left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        TedPermissionActivity.startActivity(context, intent, listener);
        //start checker
        PermissionChecker.startRequest(permissions);
    }


    public final CharSequence getText(int id) {
        return context.getText(id);
    }


    public T setListener(PermissionListener listener) {
        this.listener = listener;
        // Unchecked cast; it is correct only while each subclass passes itself as T, as
        // RxPermissionBuilder does.
        return (T) this;
    }

    public T setPermissions(String... permissions) {

        // The varargs array is stored by reference, so later changes by the caller show up in
        // request.
        this.permissions = permissions;
        return (T) this;
    }

    // set string rationale message by Resource
    public T setRationaleMessage(@StringRes int resource) {
        return setRationaleMessage(getText(resource));
    }

    public T setRationaleMessage(CharSequence rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return (T) this;
    }

    // set string rationale title by Resource
    public T setRationaleTitle(@StringRes int resource) {
        return setRationaleTitle(getText(resource));
    }

    public T setRationaleTitle(CharSequence rationaleTitle) {
        this.rationaleTitle = rationaleTitle;
        return (T) this;
    }


}
