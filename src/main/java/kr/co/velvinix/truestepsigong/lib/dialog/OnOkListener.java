/*
 * Callback run when the user taps the OK button of an OkDialog.
 */
package kr.co.velvinix.truestepsigong.lib.dialog;

public interface OnOkListener {
	public void notifyOk();
}
