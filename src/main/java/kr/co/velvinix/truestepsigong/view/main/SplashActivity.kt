package kr.co.velvinix.truestepsigong.view.main

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.lib.common.BaseActivity
import kr.co.velvinix.truestepsigong.lib.common.I
import kr.co.velvinix.truestepsigong.lib.common.Utils
import kr.co.velvinix.truestepsigong.view.main.main.MainActivity

class SplashActivity : BaseActivity() {
    private val mContext: Context = this


    override fun init() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val iv_splash_logo = findViewById<ImageView>(R.id.iv_splash_logo)

        // Configuration.locales exists only from API 24. "Greater than M" means API 24 and up;
        // older versions read the single locale field.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // Any language code containing "ko" picks the Korean splash. Every other language gets
            // the English one.
            if (resources.configuration.locales.get(0).language.contains("ko")) {
                iv_splash_logo.setImageResource(R.drawable.splash_ko)
            } else {
                iv_splash_logo.setImageResource(R.drawable.splash_en)
            }
        } else {
            if (resources.configuration.locale.language.contains("ko")) {
                iv_splash_logo.setImageResource(R.drawable.splash_ko)
            } else {
                iv_splash_logo.setImageResource(R.drawable.splash_en)
            }
        }

        showLoadingDialog()

        /*
       저장된 Log Data가 없거나 네트워크에 연결되어 있지 않은 경우,
       바로 메인 화면으로 이동한다.
     */
        val logData = I.P.getLogData(mContext)
        // Missing or blank log data, or no network, navigates from here. Saved log data with a
        // network would be sent first, which nothing here does, so it navigates as well.
        if (logData == null ||
            logData.trim().isEmpty() ||
            !Utils.checkNetwork(mContext)
        ) {
            showMainActivity()
        } else {
            showMainActivity()
        }
    }

    fun showMainActivity() {
        // After 800 ms on the main looper, this hides the dialog, opens MainActivity and finishes
        // the splash, so Back does not return to it.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            hideLoadingDialog()
            val intent = Intent(mContext, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, 800)
    }
}
