/*
 * Two-button question dialog with an optional title and optional button labels; tapping yes or no
 * calls the matching OnYesNoListener method and closes the dialog. The static show methods build,
 * configure and display a new dialog. getDialog instead keeps one shared instance, reused for the
 * same activity so only its message changes. The back key or an outside touch, when allowed,
 * closes the dialog without calling either method.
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

public class YesNoDialog extends Dialog {
    private String mTitle;
    private String mMessage;
    private String mYesMsg;
    private String mNoMsg;
    private OnYesNoListener mOnYesNoListener;

    /**
     * Last dialog returned by getDialog; it is shared across calls until a different activity
     * replaces it.
     */
    private static YesNoDialog mYesNoDialog;

    public static YesNoDialog show(Context context, String message, boolean isCanceled) {
        YesNoDialog dialog = new YesNoDialog(context, message);
        // The context is cast to Activity, so it must be one; if that activity is finishing, the
        // dialog is returned unshown.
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

    public static YesNoDialog show(Context context, String title, String message, String yesMsg, String noMsg, boolean isCanceled) {
        YesNoDialog dialog = new YesNoDialog(context, title, message, yesMsg, noMsg);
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

    /**
     * Shows a dialog obtained from getDialog with the given cancel behavior, skipping a finishing
     * activity.
     */
    public void show(Context context, boolean isCanceled) {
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


    public static YesNoDialog getDialog(Context context, String message) {
        // The dialog's context is the given one wrapped with the BasicDialog theme, so its base
        // context identifies the activity. A match reuses the dialog and replaces its message.
        if (mYesNoDialog != null && ((ContextWrapper) mYesNoDialog.getContext()).getBaseContext() == context) {
            mYesNoDialog.setTextMessage(message);
        } else {
            mYesNoDialog = new YesNoDialog(context, message);
        }
        return mYesNoDialog;
    }

    private YesNoDialog(Context context, String message) {
        super(context, R.style.BasicDialog);
        mMessage = message;
    }

    private YesNoDialog(Context context, String title, String message, String yesMsg, String noMsg) {
        super(context, R.style.BasicDialog);
        mTitle = title;
        mMessage = message;
        mYesMsg = yesMsg;
        mNoMsg = noMsg;
    }

    public void setTextMessage(String message) {
        // Parses HTML here, whereas onCreate shows the first message as plain text.
        mMessage = message;
        ((TextView) findViewById(R.id.txt_message)).setText(Html.fromHtml(message));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView for the window feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.dialog_yes_no);
        ((TextView) findViewById(R.id.txt_message)).setText(mMessage);
        // Each label replaces its layout default only when non-empty.
        if(!TextUtils.isEmpty(mTitle)){
            ((TextView) findViewById(R.id.txt_title)).setText(mTitle);
        }
        if(!TextUtils.isEmpty(mYesMsg)){
            ((TextView) findViewById(R.id.txt_yes)).setText(mYesMsg);
        }

        if(!TextUtils.isEmpty(mNoMsg)){
            ((TextView) findViewById(R.id.txt_no)).setText(mNoMsg);
        }
        findViewById(R.id.txt_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so setOnOkListener must be called before
                // either button is tapped.
                notifyYes();
                dismiss();
            }
        });

        findViewById(R.id.txt_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no button reports through the same listener, which must handle both
                // outcomes.
                notifyNo();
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

    /**
     * Registers the listener called by both the yes and the no button.
     */
    public void setOnOkListener(OnYesNoListener onYesNoListener) {
        mOnYesNoListener = onYesNoListener;
    }


    private void notifyYes() {
        mOnYesNoListener.notifyYes();
    }
    private void notifyNo() {
        mOnYesNoListener.notifyNo();
    }
}
