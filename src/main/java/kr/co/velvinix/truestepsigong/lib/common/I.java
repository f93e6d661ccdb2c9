/*
 * Short static handle I.P to the PreferenceUtils singleton; the private constructor prevents
 * instances.
 */
package kr.co.velvinix.truestepsigong.lib.common;

public class I {
	public final static PreferenceUtils P = PreferenceUtils.INSTANCE;

	private I() {}
}
