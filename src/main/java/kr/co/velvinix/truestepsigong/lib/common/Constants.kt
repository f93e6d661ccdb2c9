/*
 * Gathers shared compile-time constants: string keys for intent extras, result codes, and a set of
 * numeric tags, all in a companion object. The nested DEFAULTS object holds the request code used
 * when GpsSetting asks the user to change location settings.
 */
package kr.co.velvinix.truestepsigong.lib.common

class Constants {

    companion object {
        const val LOG_TAG = "[TRUETRUE TAG] "

        /**
         * All intent keys share one dotted prefix. Extras are looked up by exact string, so each
         * key must stay distinct.
         */
        const val INTENT_TAG = "kr.co.velvinix.truebot.intent.tag";

        const val INTENT_URL = "kr.co.velvinix.truebot.intent.url";
        const val INTENT_DATA = "kr.co.velvinix.truebot.intent.data";
        const val INTENT_DATA_SPEED = "kr.co.velvinix.truebot.intent.data_speed";

        const val INTENT_REGISTER_SERIAL_NO = "kr.co.velvinix.truebot.intent.register_serial_no";

        const val INTENT_REGISTER_DATE = "kr.co.velvinix.truebot.intent.register_date";

        const val INTENT_REGISTER_BLUETOOTH_NAME = "kr.co.velvinix.truebot.intent.register_bluetooth_name";
        const val INTENT_REGISTER_BUILD_INFO = "kr.co.velvinix.truebot.intent.register_build_info";

        const val RESULT_GYERO_HELP = 100;

        const val RESULT_OTHER_APP = 9999;

        /**
         * The left and up tags take 1 to 6, the hand tag takes 7, and the right and down tags take
         * 8 to 13, so no two tags share a value.
         */
        const val TAG_FIRSTLEFT = 1
        const val TAG_FIRSTUP = 2
        const val TAG_TWOLEFT = 3
        const val TAG_TWOUP = 4
        const val TAG_THREELEFT = 5
        const val TAG_THREEUP = 6
        const val TAG_HAND = 7
        const val TAG_FIRSTRIGHT = 8
        const val TAG_FIRSTDOWN = 9
        const val TAG_TWORIGHT = 10
        const val TAG_TWODOWN = 11
        const val TAG_THREERIGHT = 12
        const val TAG_THREEDOWN = 13
    }

    // 전역 변수가 Static 해야 할 경우
    object DEFAULTS {
        /**
         * GpsSetting passes this to startResolutionForResult, and the activity receives it back in
         * onActivityResult to recognise the location-settings dialog's outcome.
         */
        const val GPS_SETTING_CODE = 1002
    }
}
