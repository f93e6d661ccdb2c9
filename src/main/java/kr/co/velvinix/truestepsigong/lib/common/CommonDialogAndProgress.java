/*
 * Contract for screens that show OK, yes/no and receive dialogs plus a loading dialog;
 * showLoadingDialog returns the dialog so callers can keep working with it.
 */
package kr.co.velvinix.truestepsigong.lib.common;

import kr.co.velvinix.truestepsigong.lib.dialog.LoadingDialog;
import kr.co.velvinix.truestepsigong.lib.dialog.OnOkListener;

public interface CommonDialogAndProgress {

	void showOKDialog(String strMessage);

	void showOKDialog(String strMessage, OnOkListener oKListener);
	void showYesNoDialog(String strTextName);
	void showDialogReceive(String strTextName, boolean isForced);

	void hideLoadingDialog();
	LoadingDialog showLoadingDialog();
}
