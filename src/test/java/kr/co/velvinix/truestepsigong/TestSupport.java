package kr.co.velvinix.truestepsigong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Helpers that play a user's touches and let app time pass. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Glide decodes on its own threads: idles the main looper until done, for 5 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    public static ImageView waitForImage(ImageView view) throws InterruptedException {
        waitFor(() -> view.getDrawable() != null);
        return view;
    }

    /** The resource that Glide was asked to load into the view. */
    public static Object glideModel(ImageView view) {
        return ReflectionHelpers.getField(view.getTag(), "model");
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(R.id.txt_message)).getText().toString();
    }

    public static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** Touches the view and returns the drag's local state, as startDrag left it. */
    public static Object touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        return ReflectionHelpers.getField(view.getViewRootImpl(), "mLocalDragState");
    }

    /** Drops what the touch dragged onto the target view. */
    public static void drop(Object localState, View target) {
        target.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, localState));
        target.dispatchDragEvent(event(DragEvent.ACTION_DROP, localState));
        idle();
    }

    private static DragEvent event(int action, Object localState) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(localState).build();
    }
}
