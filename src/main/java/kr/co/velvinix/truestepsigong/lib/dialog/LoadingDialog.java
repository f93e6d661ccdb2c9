/*
 * Shows a borderless progress dialog with an optional message; show creates and displays it in one
 * call, and dialogCancel closes it.
 */
package kr.co.velvinix.truestepsigong.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.velvinix.truestepsigong.R;

public class LoadingDialog extends Dialog {

	private String mMessage;
	private Context context;

	public static LoadingDialog show(Context context, String message, boolean isCanceled) {

		LoadingDialog dialog = new LoadingDialog(context, message);
		// Window features must be requested before the content view is set, and that happens in
		// onCreate during show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// isCanceled controls both the back key and outside touches.
		if (isCanceled) {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		} else {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		dialog.show();

		return dialog;
	}

	public LoadingDialog(Context context, String message) {
		super(context);

		mMessage = message;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_loading_translate);

		// When no message is given, the message view keeps its layout visibility.
		if (mMessage != null) {
			((TextView) findViewById(R.id.txt_message)).setText(mMessage);
			findViewById(R.id.txt_message).setVisibility(View.VISIBLE);
		}
		Drawable progressBarDrawable = ((ProgressBar) findViewById(R.id.progress)).getIndeterminateDrawable();
		// Multiplies the spinner's colors by the orange resource, which tints it without changing
		// its shape.
		progressBarDrawable.setColorFilter(context.getResources().getColor(R.color.orange),PorterDuff.Mode.MULTIPLY);
	}

	public void dialogCancel(){
		dismiss();
	}
}
