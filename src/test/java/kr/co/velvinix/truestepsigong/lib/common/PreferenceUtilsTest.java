/*
 * Checks a store of values reached through I.P against a fresh Robolectric application. Each
 * getter must give false, null or an empty string before anything is stored. After the set calls,
 * each getter must return what was written.
 */
package kr.co.velvinix.truestepsigong.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import kr.co.velvinix.truestepsigong.view.main.TrueInfoDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {
    /**
     * Every test gets a fresh application, so the first reads see no stored values.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachValueIsEmptyUntilStoredAndThenReadsBack() {
        assertFalse(I.P.getGyoroNoti(context));
        assertNull(I.P.getTrueInfo(context));
        assertEquals("", I.P.getRegisterTrueTrue(context));
        assertEquals("", I.P.getDeviceUUID(context));
        assertEquals("", I.P.getLogData(context));

        I.P.setGyoroNoti(context, true);
        I.P.setRegisterTrueTrue(context, "SN0042");
        I.P.setDeviceUUID(context, "uuid-1");
        I.P.setLogData(context, "log");
        // Only two fields of the object are filled, and the read-back shows how an unset field is
        // returned.
        TrueInfoDTO info = new TrueInfoDTO();
        info.Model = "TB-100";
        info.REV = "1.3";
        I.P.setTrueInfo(context, info);

        assertTrue(I.P.getGyoroNoti(context));
        assertEquals("SN0042", I.P.getRegisterTrueTrue(context));
        assertEquals("uuid-1", I.P.getDeviceUUID(context));
        assertEquals("log", I.P.getLogData(context));
        TrueInfoDTO read = I.P.getTrueInfo(context);
        assertEquals("TB-100", read.Model);
        assertEquals("1.3", read.REV);
        // The Serial field was never set, yet it reads back as an empty string rather than null.
        assertEquals("", read.Serial);
    }
}
