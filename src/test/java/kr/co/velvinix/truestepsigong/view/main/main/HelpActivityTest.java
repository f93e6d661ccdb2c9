/*
 * Checks the help screens: MainActivity's help button starts HelpActivity, the help picture loaded
 * through Glide depends on the locale, HTML help strings appear as rendered text, and two buttons
 * switch between the general and the Bluetooth help panels. Either close button finishes the
 * activity.
 */
package kr.co.velvinix.truestepsigong.view.main.main;

import static kr.co.velvinix.truestepsigong.TestSupport.glideModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.velvinix.truestepsigong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Builds a fresh HelpActivity without a launch intent, for tests that need no start from
     * MainActivity.
     */
    private static HelpActivity help() {
        return Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    /**
     * Returns the model Glide was asked to load into the help image, so tests compare drawable ids
     * rather than decoded pixels.
     */
    private static Object picture(HelpActivity help) {
        return glideModel((ImageView) help.findViewById(R.id.img_help));
    }

    private static String text(HelpActivity help, int id) {
        return ((TextView) help.findViewById(id)).getText().toString();
    }

    @Test
    public void theHelpButtonOpensHelpWhosePartsSwitchAndClose() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_help).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals(R.drawable.help_en, picture(help));
        // The expected texts go through Html.fromHtml as well, so markup in the strings is
        // compared as rendered text, not as raw tags.
        assertEquals(Html.fromHtml(help.getString(R.string.help_bluetooth_connect_2)).toString(), text(help, R.id.textView2));
        assertEquals(Html.fromHtml(help.getString(R.string.help_bluetooth_connect_3)).toString(), text(help, R.id.textView3));
        assertEquals(Html.fromHtml(help.getString(R.string.help_bluetooth_center_2)).toString(), text(help, R.id.textView5));

        // The two panels exclude each other: one button shows the Bluetooth help and hides the
        // general help, and the other button reverses it.
        help.findViewById(R.id.btn_moveBlueToothHelp).performClick();
        assertEquals(View.GONE, help.findViewById(R.id.linear_help).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.linear_bluetooth_help).getVisibility());
        help.findViewById(R.id.btn_moveHelp).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.linear_help).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.linear_bluetooth_help).getVisibility());

        help.findViewById(R.id.btn_close).performClick();
        assertTrue(help.isFinishing());
        // A second instance is needed to check the other close button, because the first one is
        // already finishing.
        HelpActivity second = help();
        second.findViewById(R.id.btn_close_2).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko")
    public void showsTheKoreanPictureInKorean() {
        assertEquals(R.drawable.help_ko, picture(help()));
    }

    @Test
    @Config(qualifiers = "ja")
    public void showsTheJapanesePictureInJapanese() {
        assertEquals(R.drawable.help_jp, picture(help()));
    }

    @Test
    public void bluetoothHelpShowsTheSameLayoutAndCloses() {
        // HelpBluetoothActivity is checked only for an ImageView at img_help and a working close
        // button.
        HelpBluetoothActivity help = Robolectric.buildActivity(HelpBluetoothActivity.class).setup().get();
        assertTrue(help.findViewById(R.id.img_help) instanceof ImageView);
        help.findViewById(R.id.btn_close).performClick();
        assertTrue(help.isFinishing());
    }
}
