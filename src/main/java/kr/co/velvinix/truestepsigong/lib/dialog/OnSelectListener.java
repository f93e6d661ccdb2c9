/*
 * Callback that receives the key and value of a confirmed single-list selection.
 */
package kr.co.velvinix.truestepsigong.lib.dialog;

public interface OnSelectListener {
    public void itemSelected(String key, String value);
}
