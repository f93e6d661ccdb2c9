/*
 * Base for plain Activity screens that gives subclasses shared OK dialogs, a reusable loading
 * dialog and a runtime permission check. The loading dialog and the PermissionAdapter are each
 * created on first use and then kept, so repeated show, hide or permission calls work on the same
 * objects. Permission results come back through onRequestPermissionsResult, which forwards them
 * only after a check has created the adapter.
 */
package kr.co.velvinix.truestepsigong.lib.common;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.common.permission.PermissionAdapter;
import kr.co.velvinix.truestepsigong.lib.common.permission.PermissionListener;
import kr.co.velvinix.truestepsigong.lib.dialog.LoadingDialog;
import kr.co.velvinix.truestepsigong.lib.dialog.OkDialog;
import kr.co.velvinix.truestepsigong.lib.dialog.OnOkListener;

public abstract class BaseActivity extends Activity{

    /**
     * Created by the first showLoadingDialog call; hideLoadingDialog dismisses it but keeps the
     * reference, so later shows reuse the same instance.
     */
    private LoadingDialog loadingDialog = null;

    private PermissionAdapter mPermissionAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passes notifier to the dialog returned by OkDialog.show so the caller hears when OK is
     * pressed.
     */
    public void showOKDialog(String strMessage, OnOkListener notifier){
        OkDialog.show(this, strMessage, false).setOnOkListener(notifier);
    }

    public void showOKDialog(String strMessage) {
        OkDialog.show(this, strMessage, false);
    }

    public void showLoadingDialog() {

        if(loadingDialog == null)
            loadingDialog = LoadingDialog.show(BaseActivity.this, null, false);
        else {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if(loadingDialog != null ) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Declared for subclasses to implement; nothing in this class calls it.
     */
    public abstract void init();

    public void checkPermissionTargetOverAndroidM(PermissionListener listener, String[] permission) {
        if (mPermissionAdapter == null) {
            mPermissionAdapter = new PermissionAdapter(this);
        }

        // Default denial text, replaced below when any requested permission is fine location.
        String message = getString(R.string.permission_alert);

        // Location permission is needed for Bluetooth scanning, so show the Bluetooth-specific message
        for (String p : permission) {
            if (p.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                message = getString(R.string.bt_permission_alert);
            }
        }

        // One adapter is reused, so each call overwrites the permissions, listener and message of
        // the previous call before check runs.
        mPermissionAdapter.setPermissions(permission)
                .setPermissionListener(listener)
                .setDeniedMessage(message)
                .check();
    }

    /**
     * Results go to the adapter assigned only in checkPermissionTargetOverAndroidM; a result that
     * arrives before it exists is dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionAdapter != null)
            mPermissionAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
