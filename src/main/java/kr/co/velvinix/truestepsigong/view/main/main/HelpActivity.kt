/*
 * Shows the help screen. On creation it loads a help image chosen by locale through Glide, fills
 * three Bluetooth help text views from HTML string resources, and wires four buttons. Two close
 * buttons finish the activity. Two move buttons switch between the general help panel and the
 * Bluetooth help panel by setting their visibility in opposite directions, so after either tap
 * exactly one panel is visible.
 */
package kr.co.velvinix.truestepsigong.view.main.main

import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.lib.common.BaseAppCompatActivity

/**
 * Help 페이지 화면
 */

class HelpActivity : BaseAppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The layout must be inflated first, because each findViewById below searches the layout
        // set here.
        setContentView(R.layout.activity_help)

        // The image is chosen by the language code of the current locale. For example, Korean
        // gives "ko", which loads help_ko, and Japanese gives "ja", which loads help_jp. Any other
        // code, including every English region variant, takes the else branch and loads help_en.
        val language = resources.configuration.locale.language
        Log.v("language", language)

        //언어에 따라 Help 이미지를 변경
        when (language) {
            "ko" -> {
                // 한글
                Glide.with(this)
                    .load(R.drawable.help_ko)
                    .centerCrop()
                    .crossFade()
                    .fitCenter()
                    .into(findViewById(R.id.img_help) as ImageView)
            }
            "ja" -> {
                // 일본어
                Glide.with(this)
                    .load(R.drawable.help_jp)
                    .centerCrop()
                    .crossFade()
                    .fitCenter()
                    .into(findViewById(R.id.img_help) as ImageView)
            }
            else -> {
                // 그 외
                Glide.with(this)
                    .load(R.drawable.help_en)
                    .centerCrop()
                    .crossFade()
                    .fitCenter()
                    .into(findViewById(R.id.img_help) as ImageView)
            }
        }

        /**
         *  블루투스 도움말 연동
         */
        (findViewById(R.id.textView2) as TextView).text = Html.fromHtml(getString(R.string.help_bluetooth_connect_2))

        (findViewById(R.id.textView3) as TextView).text = Html.fromHtml(getString(R.string.help_bluetooth_connect_3))

        (findViewById(R.id.textView5) as TextView).text = Html.fromHtml(getString(R.string.help_bluetooth_center_2))




        (findViewById(R.id.btn_close) as FrameLayout).setOnClickListener {
            finish()
        }

        (findViewById(R.id.btn_close_2) as FrameLayout).setOnClickListener {
            finish()
        }

        (findViewById(R.id.btn_moveBlueToothHelp) as LinearLayout).setOnClickListener {
            (findViewById(R.id.linear_help) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.linear_bluetooth_help) as LinearLayout).visibility = View.VISIBLE
        }


        (findViewById(R.id.btn_moveHelp) as LinearLayout).setOnClickListener {
            (findViewById(R.id.linear_help) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.linear_bluetooth_help) as LinearLayout).visibility = View.GONE
        }
    }
}
