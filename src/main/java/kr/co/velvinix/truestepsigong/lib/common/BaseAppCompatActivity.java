/*
 * AppCompat counterpart of the plain base activity, adding a timeout that closes the loading
 * dialog without caller action. timeoutSettingDialog arms the timeout, the shared runnable fires
 * on the main looper and dismisses the dialog only if it is still showing, and onDestroy cancels
 * it. The loading dialog and PermissionAdapter are created lazily and reused, and permission
 * results reach the adapter after the AppCompat superclass has handled them.
 */
package kr.co.velvinix.truestepsigong.lib.common;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.common.permission.PermissionAdapter;
import kr.co.velvinix.truestepsigong.lib.common.permission.PermissionListener;
import kr.co.velvinix.truestepsigong.lib.dialog.LoadingDialog;
import kr.co.velvinix.truestepsigong.lib.dialog.OkDialog;
import kr.co.velvinix.truestepsigong.lib.dialog.OnOkListener;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog = null;

    private PermissionAdapter mPermissionAdapter;

    /**
     * Bound to the main looper so the timeout runnable touches the dialog on the UI thread,
     * whichever thread arms it.
     */
    private Handler timeOutHandler = new Handler(Looper.getMainLooper());

    /**
     * One shared instance, so removeCallbacks in timeoutSettingDialog and onDestroy can find and
     * cancel whatever is pending.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if(loadingDialog != null) {
                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showOKDialog(String strMessage, OnOkListener notifier){
        OkDialog.show(this, strMessage, false).setOnOkListener(notifier);
    }

    public void showOKDialog(String strMessage) {
        // Attaches an empty listener, so pressing OK runs no caller code.
        OkDialog.show(this, strMessage, false).setOnOkListener(new OnOkListener() {
            @Override
            public void notifyOk() {

            }
        });

    }

    /**
     * Cancels any pending timeout before posting, so each call restarts the countdown: calling
     * with 3000 and then with 5000 one second later closes the dialog five seconds after the
     * second call, not three seconds after the first. delay is in milliseconds.
     */
    public void timeoutSettingDialog(int delay) {
        if(timeOutHandler != null)
            timeOutHandler.removeCallbacks(runnable);

        timeOutHandler.postDelayed(runnable, delay);
    }

    /**
     * Drops a pending timeout and closes the loading dialog, so neither outlives the screen.
     */
    @Override
    protected void onDestroy() {
        timeOutHandler.removeCallbacks(runnable);
        hideLoadingDialog();
        super.onDestroy();
    }

    public void showLoadingDialog() {

        if(loadingDialog == null)
            loadingDialog = LoadingDialog.show(BaseAppCompatActivity.this, null, false);
        else {
            // Skips show when the dialog is already visible, so repeated calls do not re-show it.
            if(!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void hideLoadingDialog() {
        if(loadingDialog != null ) {
            loadingDialog.dismiss();
        }
    }

    public void checkPermissionTargetOverAndroidM(PermissionListener listener, String[] permission) {
        if (mPermissionAdapter == null) {
            mPermissionAdapter = new PermissionAdapter(this);
        }

        String message = getString(R.string.permission_alert);

        for (String p : permission) {
            if (p.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                message = getString(R.string.bt_permission_alert);
            }
        }

        mPermissionAdapter.setPermissions(permission)
                .setPermissionListener(listener)
                .setDeniedMessage(message)
                .check();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Super runs first so AppCompat can route results to fragments before the adapter sees
        // them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionAdapter != null)
            mPermissionAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
