/*
 * Static helpers shared across screens: Bluetooth location permission checks, immersive
 * full-screen mode, Glide background loading, app version lookup, timestamp formatting, a
 * network-state probe and fragment transactions. The methods keep no state; each works only from
 * its arguments, the device clock or system services. getCurrentDate produces a 20-character
 * timestamp whose first 14 digits are exactly what convertDataFormatter expects, so the two pair
 * up for display.
 */
package kr.co.velvinix.truestepsigong.lib.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.gson.internal.$Gson$Preconditions;

import java.util.Calendar;

import kr.co.velvinix.truestepsigong.lib.image.LinearLayoutTarget;

/**
 * Performs miscellaneous utility operations
 */
public class Utils {
    /**
     * Prevent the construction of an instance of non-instantiatable class
     */
    private Utils() {
    }

    /**
     * Log tag for the network and permission messages written below.
     */
    private static final String TAG = "Utils";

    /**
     *  Checks the location permissions needed for Bluetooth and requests them if missing.
     * @param activity
     * @return boolean - true if the permissions are already granted or not needed
     */
    public static boolean checkBTPermissions(Activity activity) {

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
        // location permissions are granted: fine granted plus coarse denied gives -1, both denied
        // gives -2, and either case triggers a request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionCheck += activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != 0) {
                // The request is asynchronous; the answer arrives in the activity's
                // onRequestPermissionsResult with request code 1001, and this call returns false
                // meanwhile. Bluetooth permissions are asked for in the same request.
                activity.requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.BLUETOOTH_PRIVILEGED},
                        1001); //Any number
            } else {
                return true;
            }
        } else {
            Log.d(TAG, "checkBTPermissions: No need to check permissions. SDK version < LOLLIPOP.");
            // Below Android M permissions are granted at install time, so no runtime check is
            // made.
            return true;
        }
        return false;
    }
    
    @SuppressLint("NewApi")
	public static void hideSystemBar(Activity activity){
        View mDecorView = activity.getWindow().getDecorView();

        // Starts from the current flags so existing visibility bits are kept and only the hide
        // flags are added.
        int v = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            v = v | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v = v | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode lets a swipe reveal the bars briefly, after which they hide
            // again without app code.
            v = v | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        mDecorView.setSystemUiVisibility(v);
    }

    /**
     * this method is for display image on background using Glide
     * @param context
     * @param ll
     * @param mResId
     */
    public static void setBackgroundResourceWithGlide(final Context context, final LinearLayout ll,
                                                      int mResId) {
        // Loads the resource as a bitmap and delivers it to a LinearLayoutTarget wrapping ll,
        // since a LinearLayout is not an ImageView that Glide can fill directly.
        Glide.with(context)
                .load(mResId)
                .asBitmap()
                .into(new LinearLayoutTarget(context, ll));
    }

    /**
     * Same as the three-argument form, but Glide shows placeholder until the resource has loaded.
     */
    public static void setBackgroundResourceWithGlide(final Context context, final LinearLayout ll,
                                                      int mResId, int placeholder) {
        Glide.with(context)
                .load(mResId)
                .asBitmap()
                .placeholder(placeholder)
                .into(new LinearLayoutTarget(context, ll));
    }

    public static void setBackgroundResourceWithGlide(final Context context, final ImageView iv,
                                                      int mResId) {
        Glide.with(context)
                .load(mResId)
                .asBitmap()
                .into(iv);
    }

    // Get Application Version
    public static String getAppVersion(Context context) {

        // Returns the manifest versionName, or an empty string when the package lookup throws.
        PackageManager pm = context.getPackageManager();

        String versionName = "";

        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            return versionName;
        } catch (Exception e) {
            return versionName;
        }
    }

    // yyyyMMddHHmmss followed by six-digit milliseconds
    public static String getCurrentDate() {
        if (Utils.getCurrentTime() == null)
            return "";
        else {
            // One instant for every field, so none of them comes from a later clock reading.
            Calendar now = Utils.getCurrentTime();
            // Calendar months are zero-based, hence the +1; milliseconds are zero-padded to six
            // digits, so 45 ms becomes 000045 and the string is 4+2+2+2+2+2+6 = 20 characters.
            return String.format("%04d%02d%02d%02d%02d%02d%06d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), now.get(Calendar.MILLISECOND));
        }

    }

    public static Calendar getCurrentTime() {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        return cal;
    }

    public static String convertDataFormatter(String msg) {
        // Needs at least the 14 leading digits yyyyMMddHHmmss; shorter or null input yields an
        // empty string. 12345678901234 becomes 1234-56-78 90:12:34, and anything past the 14th
        // character is ignored.
        if (msg == null || msg.length() < 14)
            return "";
        else
            return String.format("%s-%s-%s %s:%s:%s", msg.substring(0, 4), msg.substring(4, 6), msg.substring(6, 8), msg.substring(8, 10), msg.substring(10, 12), msg.substring(12, 14));

    }

    /**
     * Same fields as getCurrentDate, formatted as yyyy-MM-dd HH:mm:ss without milliseconds.
     */
    public static String getCurrentDateForFirmware() {
        if (Utils.getCurrentTime() == null)
            return "";
        else
            return String.format("%04d-%02d-%02d %02d:%02d:%02d", Utils.getCurrentTime().get(Calendar.YEAR), Utils.getCurrentTime().get(Calendar.MONTH) + 1, Utils.getCurrentTime().get(Calendar.DATE), Utils.getCurrentTime().get(Calendar.HOUR_OF_DAY), Utils.getCurrentTime().get(Calendar.MINUTE), Utils.getCurrentTime().get(Calendar.SECOND));

    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = null;
        boolean isOnline = false;
        boolean isMobile = false;

        if (cm != null)
            netInfo = cm.getAllNetworkInfo();
        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++) {
                // Stops at the first connected network; isMobile reflects only that network and is
                // used just for the log line.
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    isOnline = true;
                    if (netInfo[i].getType() == ConnectivityManager.TYPE_MOBILE)
                        isMobile = true;

                    break;
                }
            }
        }

        Log.v(TAG, "isOnline= " + isOnline + ", mobileData= " + isMobile);

        return isOnline;
    }

    /**
     * The {@code fragment} is added to the container view with id {@code frameId}. The operation is
     * performed by the {@code fragmentManager}.
     *
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
        // Gson's precondition check throws NullPointerException for a null manager or fragment
        // before any transaction starts.
        $Gson$Preconditions.checkNotNull(fragmentManager);
        $Gson$Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit schedules the transaction, so the fragment is attached on a later main-thread
        // pass, not during this call.
        transaction.commit();
    }

    public static <T extends Fragment> T replaceFragmentToActivity(@NonNull FragmentManager fragmentManager, T fragment, int frameId) {
        $Gson$Preconditions.checkNotNull(fragmentManager);
        $Gson$Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace removes whatever fragments sit in frameId and fades the new one in; the same
        // fragment is returned so the call site can keep using it.
        transaction.replace(frameId, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

        return fragment;
    }
}
