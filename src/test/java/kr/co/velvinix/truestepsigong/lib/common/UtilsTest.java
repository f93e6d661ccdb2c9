/*
 * Robolectric tests for the Utils helpers: date strings, app version, network check, Glide
 * loading, fragment transactions, system bars and the Bluetooth permission request. Each test
 * builds its own activity, so no state carries over between them. Glide loads are awaited through
 * TestSupport because they finish on other threads.
 */
package kr.co.velvinix.truestepsigong.lib.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formatsDates() {
        // A 20-digit stamp is read from its first 14 digits and laid out as date and time with
        // dashes, a space and colons.
        assertEquals("2026-12-17 10:11:12", Utils.convertDataFormatter("20261217101112000123"));
        // An input too short for the full pattern, and a null input, both give an empty string.
        assertEquals("", Utils.convertDataFormatter("2026121710111"));
        assertEquals("", Utils.convertDataFormatter(null));
        assertTrue(Utils.getCurrentDate().matches("\\d{20}"));
        assertTrue(Utils.getCurrentDateForFirmware().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // Only the first 16 characters are compared, up to the minute, so the two clock reads may
        // fall in different seconds.
        assertEquals(Utils.getCurrentDateForFirmware().substring(0, 16),
                Utils.convertDataFormatter(Utils.getCurrentDate()).substring(0, 16));
    }

    @Test
    public void readsTheAppVersionAndTheNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("1.0", Utils.getAppVersion(activity));
        assertTrue(Utils.checkNetwork(activity));
        // With no active network reported by the system, the check must return false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Utils.checkNetwork(activity));
    }

    @Test
    public void loadsPicturesWithGlideIntoLayoutsAndImages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        ImageView image = new ImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        // The views get fixed sizes and are attached to the activity, so the loads have a real
        // target size to work with.
        root.addView(layout, 100, 100);
        root.addView(image, 100, 100);
        activity.setContentView(root);

        Utils.setBackgroundResourceWithGlide(activity, layout, R.drawable.help_en);
        Utils.setBackgroundResourceWithGlide(activity, image, R.drawable.help_ko);
        TestSupport.waitForImage(image);
        // A layout has no image drawable, so this waits until its background has been replaced by
        // a bitmap.
        TestSupport.waitFor(() -> layout.getBackground() instanceof BitmapDrawable);
        assertTrue(layout.getBackground() instanceof BitmapDrawable);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void addsAndReplacesFragments() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment first = new Fragment();
        Utils.addFragmentToActivity(fragments, first, android.R.id.content);
        // Fragment transactions are committed asynchronously, so they are flushed here before the
        // container is inspected.
        fragments.executePendingTransactions();
        assertSame(first, fragments.findFragmentById(android.R.id.content));

        Fragment second = new Fragment();
        // replaceFragmentToActivity returns the fragment it was given.
        assertSame(second, Utils.replaceFragmentToActivity(fragments, second, android.R.id.content));
        fragments.executePendingTransactions();
        assertSame(second, fragments.findFragmentById(android.R.id.content));
        // The replaced fragment must be removed, not kept underneath the new one.
        assertFalse(first.isAdded());
    }

    @Test
    public void hidesTheSystemBars() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.hideSystemBar(activity);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Only these three flags are checked, so any other visibility bits that are also set do
        // not matter.
        assertEquals(hidden, flags & hidden);
    }

    @Test
    public void checksBluetoothPermissionsAndAsksWhenMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing granted, the check returns false and requests the permissions, using the
        // request code and list the test asserts.
        assertFalse(Utils.checkBTPermissions(activity));
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_PRIVILEGED},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Granting only the two location permissions is enough for the check to pass.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(Utils.checkBTPermissions(activity));
    }
}
