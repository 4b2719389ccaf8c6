/*
 * Builds a new-user dialog that plays two Lottie animations and starts a countdown of 5200 that
 * shows the remaining seconds. When the countdown finishes, it runs the positive listener on its
 * own. Tapping the open animation cancels the countdown and runs the positive listener. Closing
 * dismisses the dialog, which also cancels the countdown, and then runs the negative listener.
 * startCountDown is called only after mTvCountDown is assigned, because the tick callback writes
 * to it.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.leiting
import unnamed.CountDownHelper
import unnamed.DramaTracker

class NewUserRedDialogNew(val activity: Activity)
    : BaseDialog(activity, R.layout.dialog_new_user_red_new, true) {

    private lateinit var mLottieLight : LottieAnimationView
    private lateinit var mLottieOpen : LottieAnimationView
    private lateinit var mTvCountDown : TextView
    /**
     * Created on the first startCountDown call and reused afterwards. It stays null until then, so
     * a dismiss before the countdown starts cancels nothing.
     */
    private var mCountDownHelper : CountDownHelper? = null

    private fun startCountDown() {
        if (mCountDownHelper == null) {
            mCountDownHelper = CountDownHelper()
        }
        mCountDownHelper?.start(5200, object : CountDownHelper.CountDownListener{
            override fun onTick(
                day: Int,
                hour: Int,
                minute: Int,
                second: Int
            ) {
                // Only the seconds field reaches the text view; day, hour and minute are received
                // but not shown.
                val countString = second.toString() + leiting.huren("")
                mTvCountDown.text = countString
            }

            override fun onFinish() {
                mPositiveListener?.run()
            }
        })
    }

    override fun dismiss() {
        mCountDownHelper?.cancel()
        super.dismiss()
    }

    override fun initView() {
        mTvCountDown = findViewById<TextView>(R.id.tv_count_down)!!
        mLottieLight = findViewById<LottieAnimationView>(R.id.lottie_light)!!
        mLottieOpen = findViewById<LottieAnimationView>(R.id.lottie_open)!!
        val btnClose = findViewById<View>(R.id.btn_close)

        mLottieLight.playAnimation()
        mLottieOpen.playAnimation()

        startCountDown()

        btnClose?.setOnClickListener {
            dismiss()
            mNegativeListener?.run()
            DramaTracker.trackStatusDetails(leiting.huren(""))
        }

        mLottieOpen.setOnClickListener {
            mCountDownHelper?.cancel()
            mPositiveListener?.run()
            DramaTracker.trackStatusDetails(leiting.huren(""))
        }
        DramaTracker.trackStatusDetails(leiting.huren(""))
    }

}
