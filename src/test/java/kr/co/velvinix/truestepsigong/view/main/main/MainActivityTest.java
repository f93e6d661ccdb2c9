/*
 * Tests the block-programming screen of MainActivity: a palette of 13 draggable blocks and a board
 * of five rows holding 30 slots in all. block and row are package-visible so that BluetoothTest
 * can place blocks the same way; TestSupport.touch starts a drag on a view and returns its
 * payload, and drop releases that payload onto a target. The tests cover the start-block rules,
 * moving and trashing blocks, the reset confirmation, the buttons shown only on one device model,
 * and the location request made at startup.
 */
package kr.co.velvinix.truestepsigong.view.main.main;

import static kr.co.velvinix.truestepsigong.TestSupport.clickInDialog;
import static kr.co.velvinix.truestepsigong.TestSupport.dialog;
import static kr.co.velvinix.truestepsigong.TestSupport.dialogMessage;
import static kr.co.velvinix.truestepsigong.TestSupport.drop;
import static kr.co.velvinix.truestepsigong.TestSupport.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.TestSupport;
import kr.co.velvinix.truestepsigong.data.TruebotActionDTO;
import kr.co.velvinix.truestepsigong.view.main.Insects.FirstLeft;
import kr.co.velvinix.truestepsigong.view.main.Insects.TwoUp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected drawable for each palette tag at index tag - 1, kept in the same order as PALETTE.
     */
    static final int[] PICTURES = {R.drawable.first_left, R.drawable.first_up, R.drawable.step_left, R.drawable.step_up,
            R.drawable.three_left, R.drawable.three_up, R.drawable.hand, R.drawable.first_right, R.drawable.first_down,
            R.drawable.step_right, R.drawable.step_down, R.drawable.three_right, R.drawable.three_down};
    /**
     * Palette container ids at index tag - 1; each container holds its block as child 0.
     */
    static final int[] PALETTE = {R.id.btn_first_left, R.id.btn_first_up, R.id.btn_two_left, R.id.btn_two_up,
            R.id.btn_three_left, R.id.btn_three_up, R.id.btn_hand, R.id.btn_first_right, R.id.btn_first_down,
            R.id.btn_two_right, R.id.btn_two_down, R.id.btn_three_right, R.id.btn_three_down};

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The palette block of the given tag: tags 1 to 13 follow PALETTE. */
    static View block(MainActivity activity, int tag) {
        // Tag 1 reads PALETTE[0]; a tag outside 1 to 13 throws ArrayIndexOutOfBoundsException.
        return ((LinearLayout) activity.findViewById(PALETTE[tag - 1])).getChildAt(0);
    }

    /** Row 0 to 4 of the board. */
    static List<LinearLayout> row(MainActivity activity, int row) {
        // Picks one of the activity's five row lists, index 0 being the first row; an index above
        // 4 throws.
        return Arrays.asList(activity.getArrayRow1(), activity.getArrayRow2(), activity.getArrayRow3(),
                activity.getArrayRow4(), activity.getArrayRow5()).get(row);
    }

    private LinearLayout slot(int row, int column) {
        return row(activity, row).get(column);
    }

    /**
     * Counts child views across all slots; in these tests a slot never holds more than one block,
     * so the total equals the number of placed blocks.
     */
    private int filledSlots() {
        int filled = 0;
        for (int row = 0; row < 5; row++) {
            for (LinearLayout slot : row(activity, row)) {
                filled += slot.getChildCount();
            }
        }
        return filled;
    }

    @Test
    public void showsThePaletteTheEmptyBoardAndAsksForLocation() throws Exception {
        for (int tag = 1; tag <= 13; tag++) {
            View block = block(activity, tag);
            assertEquals(tag, block.getTag());
            // Glide loads images asynchronously, so waitForImage is called before the drawable is
            // read.
            ImageView picture = TestSupport.waitForImage((ImageView) block.findViewById(R.id.img_view_action));
            assertNotNull(picture.getDrawable());
            assertEquals(PICTURES[tag - 1], TestSupport.glideModel(picture));
        }
        assertEquals(0, filledSlots());
        int slots = 0;
        for (int row = 0; row < 5; row++) {
            slots += row(activity, row).size();
        }
        // The five rows together hold 30 slots; the size of each single row is not checked.
        assertEquals(30, slots);
        assertEquals("not connected", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(R.drawable.bluetooth_ico_off,
                shadowOf(((ImageView) activity.findViewById(R.id.btn_bluetooth)).getDrawable()).getCreatedFromResId());
        // Starting the activity already requests fine location.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void placesAndMovesBlocksByTheStartBlockRules() {
        // Tag 4 cannot be picked up while no start block is on the board: touch returns null and
        // an error dialog opens.
        assertNull(touch(block(activity, 4)));
        assertEquals(activity.getString(R.string.error_do_not_input_not_first_button), dialogMessage());
        clickInDialog(R.id.txt_ok);

        TruebotActionDTO firstLeft = (TruebotActionDTO) touch(block(activity, 1));
        assertTrue(firstLeft.getElement() instanceof FirstLeft);
        // touch hands out a new FirstLeft element rather than the palette view itself, so the
        // palette keeps its block.
        assertNotSame(block(activity, 1), firstLeft.getElement());
        drop(firstLeft, slot(0, 0));
        assertSame(firstLeft.getElement(), slot(0, 0).getChildAt(0));
        assertNull(dialog());

        // Tag 8 is refused at slot (0, 1) with a different message, and the slot stays empty.
        drop(touch(block(activity, 8)), slot(0, 1));
        assertEquals(activity.getString(R.string.error_do_not_input_first_button), dialogMessage());
        assertEquals(0, slot(0, 1).getChildCount());
        clickInDialog(R.id.txt_ok);

        TruebotActionDTO twoUp = (TruebotActionDTO) touch(block(activity, 4));
        assertTrue(twoUp.getElement() instanceof TwoUp);
        drop(twoUp, slot(2, 3));
        // Dropping tag 13 on the occupied slot (2, 3) replaces TwoUp instead of adding to it, so
        // the slot keeps one child tagged 13.
        drop(touch(block(activity, 13)), slot(2, 3));
        assertEquals(1, slot(2, 3).getChildCount());
        assertEquals(13, slot(2, 3).getChildAt(0).getTag());

        // Dragging a placed block moves it: the source slot empties, and the count stays at 2,
        // FirstLeft at (0, 0) plus tag 13 at (4, 5).
        drop(touch(slot(2, 3).getChildAt(0)), slot(4, 5));
        assertEquals(0, slot(2, 3).getChildCount());
        assertEquals(13, slot(4, 5).getChildAt(0).getTag());
        assertEquals(2, filledSlots());
    }

    @Test
    public void aBlockDroppedOnTheTrashLeavesItsSlotEmptyAndThePaletteWhole() {
        // A palette block dropped on the trash leaves the palette intact, while a placed block
        // dropped there is removed, leaving the board at 0.
        drop(touch(block(activity, 1)), activity.findViewById(R.id.btn_trash));
        assertEquals(1, block(activity, 1).getTag());
        drop(touch(block(activity, 1)), slot(1, 2));
        drop(touch(slot(1, 2).getChildAt(0)), activity.findViewById(R.id.btn_trash));
        assertEquals(0, filledSlots());
    }

    @Test
    public void resetEmptiesTheBoardOnlyOnYes() {
        drop(touch(block(activity, 2)), slot(0, 0));
        drop(touch(block(activity, 5)), slot(3, 4));

        // Reset asks first: No keeps both blocks, Yes clears them, and the board then accepts tag
        // 9 in the last row again.
        activity.findViewById(R.id.actionReset).performClick();
        assertEquals(activity.getString(R.string.Initialization_2), dialogMessage());
        clickInDialog(R.id.txt_no);
        assertEquals(2, filledSlots());

        activity.findViewById(R.id.actionReset).performClick();
        clickInDialog(R.id.txt_yes);
        assertEquals(0, filledSlots());

        drop(touch(block(activity, 9)), slot(4, 0));
        assertEquals(9, slot(4, 0).getChildAt(0).getTag());
    }

    @Test
    public void closeAndHomeShowOnlyOnHl106AndEndTheApp() {
        // On the default Robolectric device model, close and home stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_home).getVisibility());

        // ShadowBuild.setModel makes activities built afterwards see this model, which shows both
        // buttons; close simply finishes the activity.
        ShadowBuild.setModel("TB-HL106");
        MainActivity tablet = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.btn_home).getVisibility());
        tablet.findViewById(R.id.btn_close).performClick();
        assertTrue(tablet.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home).performClick();
        // Home starts an activity in another package through an explicit ComponentName and
        // finishes this screen.
        Intent companion = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("kr.co.velvinix.truegate", "kr.co.velvinix.truegate.main.MainActivity"),
                companion.getComponent());
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusingLocationShowsThePermissionDialog() {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The request code and permission list are fed back with a denial, so that the permission
        // dialog appears.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.info_permission_do_not_have), dialogMessage());
    }
}
