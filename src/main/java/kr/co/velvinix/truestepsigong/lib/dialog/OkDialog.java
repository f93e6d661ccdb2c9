/*
 * Single-button message dialog with an optional title and optional button text; tapping the button
 * calls the registered OnOkListener and closes the dialog. The static show methods build,
 * configure and display a fresh dialog. getDialog instead keeps one shared instance, reused for
 * the same activity so only its message changes. The back key or an outside touch, when allowed,
 * closes the dialog without calling the listener.
 */
package kr.co.velvinix.truestepsigong.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kr.co.velvinix.truestepsigong.R;

public class OkDialog extends Dialog {
    private String mTitle;
    private String mMessage;
    private String mDoneMsg;
    private OnOkListener mOnOkListener;

    /**
     * Last dialog made by getDialog; because it is static, it persists across calls and activities
     * until replaced.
     */
    private static OkDialog mOkDialog;

    public static OkDialog show(Context context, String message, boolean isCanceled) {
        OkDialog dialog = new OkDialog(context, message);
        // The context is cast to Activity, so it must be one; a finishing activity gets the dialog
        // back unshown.
        if (! ((Activity)context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (isCanceled) {
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
            } else {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
        }
        return dialog;
    }

    public static OkDialog show(Context context, String title, String message, String doneMsg, boolean isCanceled) {
        OkDialog dialog = new OkDialog(context, title, message, doneMsg);
        if (!((Activity)context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (isCanceled) {
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
            } else {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
        }
        return dialog;
    }

    public void show(Context context, boolean isCanceled) {
        // Applies the same activity and finishing checks as the static show methods, for a dialog
        // already built by getDialog.
        if (!((Activity)context).isFinishing()) {
            if (isCanceled) {
                setCancelable(true);
                setCanceledOnTouchOutside(true);
            } else {
                setCancelable(false);
                setCanceledOnTouchOutside(false);
            }
            show();
        }
    }


    public static OkDialog getDialog(Context context, String message) {
        // The dialog's context wraps the given one with the BasicDialog theme. Its base context is
        // compared by identity to decide whether the cached dialog belongs to this activity.
        if (mOkDialog != null && ((ContextWrapper) mOkDialog.getContext()).getBaseContext() == context) {
            mOkDialog.setTextMessage(message);
        } else {
            mOkDialog = new OkDialog(context, message);
        }
        return mOkDialog;
    }

    private OkDialog(Context context, String message) {
        super(context, R.style.BasicDialog);
        mMessage = message;
    }

    private OkDialog(Context context, String title, String message, String doneMsg) {
        super(context, R.style.BasicDialog);
        mTitle = title;
        mMessage = message;
        mDoneMsg = doneMsg;
    }

    public void setTextMessage(String message) {
        // Parses the message as HTML, whereas onCreate sets the first message as plain text.
        mMessage = message;
        ((TextView) findViewById(R.id.txt_message)).setText(Html.fromHtml(message));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.dialog_ok);
        ((TextView) findViewById(R.id.txt_message)).setText(mMessage);
        // The title and button text keep their layout defaults when empty or null.
        if(!TextUtils.isEmpty(mTitle)){
            ((TextView) findViewById(R.id.txt_title)).setText(mTitle);
        }
        if(!TextUtils.isEmpty(mDoneMsg)) {
            ((TextView) findViewById(R.id.txt_ok)).setText(mDoneMsg);
        }
        findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, so setOnOkListener must be called before
                // the first tap.
                notifyOk();
                dismiss();
            }
        });

        setOnCancelListener(new OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        mOnOkListener = onOkListener;
    }


    private void notifyOk() {
        mOnOkListener.notifyOk();
    }
}
