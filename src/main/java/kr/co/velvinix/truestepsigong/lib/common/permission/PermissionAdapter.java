/*
 * Runs a runtime permission request for a given activity. Callers set the permissions, the
 * listener and an optional message, then call check. check shows an explanatory OK dialog when
 * Android asks for a rationale and runs checkPermission once OK is tapped; otherwise it runs
 * checkPermission directly. checkPermission either reports success at once or asks the activity
 * for the listed permissions. onRequestPermissionsResult then splits the answer into granted and
 * denied lists for the listener.
 */
package kr.co.velvinix.truestepsigong.lib.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.dialog.OkDialog;
import kr.co.velvinix.truestepsigong.lib.dialog.OnOkListener;

public class PermissionAdapter extends Activity implements OnOkListener {

    private OkDialog mOkDialog = null;

    /**
     * Request code that tags the request made in checkPermission; results carrying any other code
     * are ignored.
     */
    private static final int RESULT_PERMISSION_OVER_ANDROID = 999;

    private String[] permissions;
    private String infoMsg = "";
    /**
     * Cleared when any permission is found denied, then set back to true before checkPermission
     * returns, so each check starts from granted.
     */
    private boolean hasPermission = true;
    private PermissionListener listener;
    private Activity compatActivity;

    public PermissionAdapter(Activity compatActivity) {
        hasPermission = true;
        this.compatActivity = compatActivity;
    }

    public String getInfoMsg() {
        return infoMsg;
    }


    public boolean isHasPermission() {
        return hasPermission;
    }

    public PermissionListener getListener() {
        return listener;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public PermissionAdapter checkPermission() {
        // Below Android 6.0 permissions are granted at install, so success is reported with a null
        // list, as it also is when no permissions were set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length == 0) {
            listener.onPermissionGranted(null);
            return this;
        }
        String[] denied = new String[permissions.length];
        int count = 0;
        ArrayList<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(compatActivity, permission) == PackageManager.PERMISSION_DENIED) {
                deniedList.add(permission);
                hasPermission = false;
            }
        }
        if (hasPermission) {
            listener.onPermissionGranted(Arrays.asList(permissions));
        } else {
            for (int i = 0; i < deniedList.size(); i++) {
                denied[i] = deniedList.get(i);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Asks for the full list, not only the denied ones, so the result covers every
                // listed permission.
                compatActivity.requestPermissions(permissions, RESULT_PERMISSION_OVER_ANDROID);
            }
        }
        hasPermission = true;
        return this;
    }


    public PermissionAdapter setPermissionListener(PermissionListener listener) {
        if (listener == null) {
            return this;
        }
        this.listener = listener;
        return this;
    }


    public void check() {
        // Below Android 6.0 this returns without reporting anything to the listener, unlike
        // checkPermission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                boolean showRationale = compatActivity.shouldShowRequestPermissionRationale(permission);
                if (showRationale) {
                    // The first permission that needs a rationale shows the dialog; tapping OK
                    // calls notifyOk, which runs checkPermission.
                    showOKDialog(TextUtils.isEmpty(infoMsg) ? compatActivity.getString(R.string.permission_alert) : infoMsg, this);

                    return;
                }
            }
        }

        checkPermission();

    }


    /**
     * The request goes through the constructor's activity, so its result reaches this method only
     * if that activity passes it on from its own callback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RESULT_PERMISSION_OVER_ANDROID) {
            return;
        }
        // Android delivers empty arrays when the request is interrupted; every asked permission is
        // then reported as denied, with a null granted list.
        if (grantResults.length <= 0) {
            listener.onPermissionDenied(null, Arrays.asList(permissions));
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Example: CAMERA granted and LOCATION denied give granted [CAMERA] and denied [LOCATION],
        // so onPermissionDenied is called; onPermissionGranted runs only when all are granted.
        if (granted.size() == permissions.length) {
            listener.onPermissionGranted(granted);
        } else {
            listener.onPermissionDenied(granted, denied);
        }

    }

    /**
     * Reuses the shared OkDialog when it belongs to this activity; the listener is attached after
     * show, which is enough because it is only read on a tap.
     */
    public void showOKDialog(String message, OnOkListener listener) {
        mOkDialog = OkDialog.getDialog(compatActivity, message);
        mOkDialog.show(compatActivity, false);
        mOkDialog.setOnOkListener(listener);
    }

    public PermissionAdapter setDeniedMessage(String infoMsg) {
        this.infoMsg = infoMsg;
        return this;
    }

    public PermissionAdapter setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public void notifyOk() {

        checkPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
