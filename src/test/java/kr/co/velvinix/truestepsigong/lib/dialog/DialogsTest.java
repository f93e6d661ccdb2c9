/*
 * Exercises the app's dialog classes under Robolectric by showing each one on a freshly built
 * Activity, reading its texts back through view ids and clicking its buttons. Listener callbacks
 * append labels to the shared heard list, so each test checks which callbacks fired, and in what
 * order, by comparing heard.toString() with a bracketed string. The last test drives the ok and
 * loading dialogs through a BaseFragment attached to an AppCompatActivity, and finds the showing
 * dialog through TestSupport.dialog().
 */
package kr.co.velvinix.truestepsigong.lib.dialog;

import static kr.co.velvinix.truestepsigong.TestSupport.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.common.BaseFragment;
import kr.co.velvinix.truestepsigong.lib.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Rebuilt by setUp for every test, so the per-context reuse checked in the first test always
     * starts from a new context.
     */
    private Activity activity;
    /**
     * Collects callback labels in arrival order; JUnit 4 builds a new test instance per test
     * method, so it starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads the TextView with the given id as a plain string; the cast throws if that id belongs
     * to another kind of view.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void okDialogShowsItsTextsCallsOkAndIsReusedPerContext() {
        OkDialog plain = OkDialog.show(activity, "Saved", false);
        plain.setOnOkListener(() -> heard.add("ok"));
        assertEquals("Saved", text(plain, R.id.txt_message));
        // Clicking OK is expected to call the listener exactly once and to dismiss the dialog.
        plain.findViewById(R.id.txt_ok).performClick();
        assertEquals("[ok]", heard.toString());
        assertFalse(plain.isShowing());

        OkDialog titled = OkDialog.show(activity, "Robot", "Found", "Fine", true);
        assertEquals("Robot", text(titled, R.id.txt_title));
        assertEquals("Found", text(titled, R.id.txt_message));
        assertEquals("Fine", text(titled, R.id.txt_ok));

        // getDialog is expected to hand back one instance per context: a second call with the same
        // activity returns the same object with its message replaced, and the HTML tags in the new
        // message are rendered away, leaving only Second as text.
        OkDialog shared = OkDialog.getDialog(activity, "First");
        shared.show(activity, false);
        assertSame(shared, OkDialog.getDialog(activity, "<b>Second</b>"));
        assertEquals("Second", text(shared, R.id.txt_message));
        // A different activity gets a distinct dialog, so the reuse is keyed by context rather
        // than shared app-wide.
        assertNotSame(shared, OkDialog.getDialog(Robolectric.buildActivity(Activity.class).setup().get(), "Other"));
    }

    @Test
    public void yesNoDialogReportsEachButton() {
        OnYesNoListener listener = new OnYesNoListener() {
            @Override
            public void notifyYes() {
                heard.add("yes");
            }

            @Override
            public void notifyNo() {
                heard.add("no");
            }
        };
        YesNoDialog ask = YesNoDialog.show(activity, "Sure?", false);
        ask.setOnOkListener(listener);
        assertEquals("Sure?", text(ask, R.id.txt_message));
        ask.findViewById(R.id.txt_yes).performClick();
        YesNoDialog again = YesNoDialog.show(activity, "Title", "Sure?", "Do", "Skip", false);
        again.setOnOkListener(listener);
        assertEquals("Do", text(again, R.id.txt_yes));
        again.findViewById(R.id.txt_no).performClick();
        // One listener serves both dialogs; yes on the first and no on the second must arrive in
        // that order, giving [yes, no].
        assertEquals("[yes, no]", heard.toString());
        // Either button is expected to dismiss its own dialog.
        assertFalse(ask.isShowing() || again.isShowing());
    }

    @Test
    public void loadingDialogShowsWithAndWithoutAMessage() {
        // A null message is expected to hide the message view as GONE instead of showing empty
        // text, while a non-null message makes it VISIBLE.
        LoadingDialog quiet = LoadingDialog.show(activity, null, false);
        assertTrue(quiet.isShowing());
        assertEquals(View.GONE, quiet.findViewById(R.id.txt_message).getVisibility());
        LoadingDialog told = LoadingDialog.show(activity, "Connecting", true);
        assertEquals(View.VISIBLE, told.findViewById(R.id.txt_message).getVisibility());
        assertEquals("Connecting", text(told, R.id.txt_message));
    }

    @Test
    public void singleSelectMarksTheTappedRowAndReportsItOnOk() {
        // Labels and values are parallel arrays, so position 1 pairs Fast with 2; the last
        // argument names an initially selected label, and null means none is selected.
        SingleSelectListDialog select = SingleSelectListDialog.show(activity, "Speed",
                new String[]{"Slow", "Fast"}, new String[]{"1", "2"}, false, null);
        select.setOnSelectListener((key, value) -> heard.add(key + "=" + value));
        ListView list = select.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        // With no row chosen and nothing preselected, OK is expected to do nothing: no callback
        // fires and the dialog stays open.
        select.findViewById(R.id.txt_ok).performClick();
        assertTrue(heard.isEmpty());
        assertTrue(select.isShowing());

        // getView is called on the adapter directly rather than through ListView layout, so each
        // call builds a fresh row that reflects the adapter's current selection.
        View fast = list.getAdapter().getView(1, null, list);
        assertEquals("Fast", ((TextView) fast.findViewById(R.id.txt_item)).getText().toString());
        fast.findViewById(R.id.txt_item).performClick();
        // Fetching the rows again after the click shows that the selection lives in the adapter:
        // row 1 now uses the pressed radio drawable and row 0 the plain one.
        ImageView radio = list.getAdapter().getView(1, null, list).findViewById(R.id.img_select_button);
        assertEquals(R.drawable.btn_radio_p, shadowOf(radio.getDrawable()).getCreatedFromResId());
        ImageView other = list.getAdapter().getView(0, null, list).findViewById(R.id.img_select_button);
        assertEquals(R.drawable.btn_radio, shadowOf(other.getDrawable()).getCreatedFromResId());

        // Now OK reports the label and value of the chosen row, Fast=2, and closes the dialog.
        select.findViewById(R.id.txt_ok).performClick();
        assertEquals("[Fast=2]", heard.toString());
        assertFalse(select.isShowing());

        // Preselecting Slow lets OK report without any tap, appending Slow=1 after the earlier
        // entry.
        SingleSelectListDialog preselected = SingleSelectListDialog.show(activity, "Speed",
                new String[]{"Slow", "Fast"}, new String[]{"1", "2"}, false, "Slow");
        preselected.setOnSelectListener((key, value) -> heard.add(key + "=" + value));
        preselected.findViewById(R.id.txt_ok).performClick();
        assertEquals("[Fast=2, Slow=1]", heard.toString());
    }

    @Test
    public void baseFragmentShowsItsOkAndLoadingDialogs() {
        // BaseFragment needs a FragmentManager, so it is added to android.R.id.content of an
        // AppCompatActivity, and the pending transaction is run at once so the fragment is
        // attached before its dialogs are requested.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BaseFragment fragment = new BaseFragment();
        Utils.addFragmentToActivity(host.getSupportFragmentManager(), fragment, android.R.id.content);
        host.getSupportFragmentManager().executePendingTransactions();

        fragment.showOKDialog("Hello");
        assertEquals("Hello", text(dialog(), R.id.txt_message));
        dialog().findViewById(R.id.txt_ok).performClick();
        // Once OK is clicked no dialog is showing any more, so dialog() is expected to return
        // null.
        assertNull(dialog());

        LoadingDialog loading = fragment.showLoadingDialog();
        assertTrue(loading.isShowing());
        fragment.hideLoadingDialog();
        assertFalse(loading.isShowing());
        // Showing the loading dialog again after hiding it returns the same LoadingDialog object,
        // so the fragment keeps one instance and shows it again.
        assertSame(loading, fragment.showLoadingDialog());
    }
}
