/*
 * Sets the same activity_help layout as the general help screen but wires only the close button,
 * which finishes the activity. The locale language is read only to write a verbose log line.
 */
package kr.co.velvinix.truestepsigong.view.main.main

import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.lib.common.BaseAppCompatActivity

/**
 * Help 페이지 화면
 */

class HelpBluetoothActivity : BaseAppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val language = resources.configuration.locale.language
        Log.v("language", language)

        (findViewById(R.id.btn_close) as FrameLayout).setOnClickListener {
            finish()
        }
    }
}
