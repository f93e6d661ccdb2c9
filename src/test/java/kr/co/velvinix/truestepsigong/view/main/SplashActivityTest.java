/*
 * Checks the splash screen: a logo that depends on the locale, a LoadingDialog shown while
 * waiting, and the hand-off to MainActivity once 800 ms of looper time have passed. Time is
 * advanced with TestSupport.idleFor, so the launch moment can be pinned between 700 and 800 ms.
 */
package kr.co.velvinix.truestepsigong.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.TestSupport;
import kr.co.velvinix.truestepsigong.lib.common.I;
import kr.co.velvinix.truestepsigong.lib.dialog.LoadingDialog;
import kr.co.velvinix.truestepsigong.view.main.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Returns the resource id that the logo drawable was created from, so tests compare against
     * R.drawable constants instead of bitmaps.
     */
    private static int splashImage(SplashActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_splash_logo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSplashAndOpensTheMainScreenAfter800ms() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(R.drawable.splash_en, splashImage(splash));
        assertTrue(TestSupport.dialog() instanceof LoadingDialog);
        // At 700 ms nothing has been started yet; the next 100 ms crosses the 800 ms mark, after
        // which MainActivity is started, the splash is finishing and the loading dialog is gone.
        TestSupport.idleFor(700);
        assertNull(shadowOf(splash).getNextStartedActivity());

        TestSupport.idleFor(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(TestSupport.dialog() instanceof LoadingDialog);
    }

    @Test
    @Config(qualifiers = "ko")
    public void showsTheKoreanSplashInKorean() {
        assertEquals(R.drawable.splash_ko, splashImage(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void opensTheMainScreenWithSavedLogDataAndANetworkToo() {
        // With log data saved beforehand, the same 800 ms wait must still lead to MainActivity and
        // finish the splash.
        I.P.setLogData(RuntimeEnvironment.getApplication(), "20261217101010000001");
        SplashActivity online = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idleFor(800);
        assertEquals(MainActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
        assertTrue(online.isFinishing());
    }
}
