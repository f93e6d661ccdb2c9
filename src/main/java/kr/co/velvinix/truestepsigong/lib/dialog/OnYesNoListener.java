/*
 * Callbacks for the yes and no buttons of a YesNoDialog.
 */
package kr.co.velvinix.truestepsigong.lib.dialog;

public interface OnYesNoListener {
	public void notifyYes();
	public void notifyNo();
}
