/*
 * Builds a profile screen with a back button, an avatar, a shadowed settings card and four
 * entries, each of which opens a screen and then reports the tap to DramaTracker. Tapping the
 * avatar while no avatar URL is stored starts WeChat binding. bindWechat checks that WeChat is
 * installed, logs in through AccountManager and sends the social profile to the server through
 * RequestNetData. On success it writes the logged-in flag and avatar URL into the shared
 * FeatureConfig state and shows the avatar. initView must run before any bind callback, because
 * the callback reads the lateinit avatar view.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.relax.game.business.util.AccountManager
import com.relax.game.data.bean.SocialInfo
import com.relax.game.data.net.RequestNetData
import com.relax.game.utils.util.DensityUtil
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xm.ark.support.functions.FunctionEntrance
import com.xm.ark.support.functions.setting.SettingBean
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.activity.DramaCollectActivity
import com.obraren.game.commongamenew.drama.activity.DramaRecordActivity
import com.obraren.game.commongamenew.drama.dialog.WechatLoginDialog

import org.json.JSONObject

import unnamed.ChannelInfo
import unnamed.DramaTracker
import unnamed.FeatureConfig
import unnamed.JsonCallback
import unnamed.MessageLogger

/**
 * 我的
 */
class MineFragment @JvmOverloads constructor(delay: Boolean? = false) : BaseFragment(
    R.layout.fragment_mine,
    delay
) {
    /**
     * Assigned only in initView; the bind callback uses its context, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mIvAvatar: ImageView
    private lateinit var mSettingLayout: QMUILinearLayout

    fun bindWechat() {
        MessageLogger.log(StringDecoder.decode(""))
        // Without WeChat, it shows a toast and returns before any login attempt.
        if (!isWechatInstall()) {
            Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
            MessageLogger.log(StringDecoder.decode(""))
            return
        }
        AccountManager.login(requireActivity(), SHARE_MEDIA.WEIXIN, object : AccountManager.LoginCallback {
            // A failed login only shows a toast and logs the message; FeatureConfig stays
            // unchanged.
            override fun onFail(msg: String) {
                Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
                MessageLogger.log(StringDecoder.decode("") + msg + "")
            }

            override fun onSuccess(socialInfo: SocialInfo) {
                RequestNetData.bindWechat(
                    socialInfo.unionid, socialInfo.name, socialInfo.openid, socialInfo.gender, socialInfo.iconurl,
                    object : JsonCallback {
                        override fun callback(jsonObject: JSONObject) {
                            var success = false
                            // optInt returns 0 when the key is absent, so a missing status falls
                            // outside 200..299 and counts as failure.
                            val statusCode = jsonObject.optInt(StringDecoder.decode(""))
                            val resp = jsonObject.optString(StringDecoder.decode(""))
                            // The response is read in two layers, an HTTP-style status and then a
                            // JSON body string. For example, status 200 with a non-blank body goes
                            // on to parsing, while 500 or a blank body goes straight to the
                            // failure log. JSONObject(resp) throws if the body is not valid JSON;
                            // nothing here catches it.
                            if (statusCode in 200..299 && resp.isNullOrBlank().not()) {
                                val respJson = JSONObject(resp)
                                // With a default of -1, a body without the inner code counts as
                                // failure; only exactly 0 succeeds.
                                val code = respJson.optInt(StringDecoder.decode(""), -1)
                                val message = respJson.optString(StringDecoder.decode(""), "")
                                success = code == 0
                                MessageLogger.log(
                                    if (success) {
                                        StringDecoder.decode("")
                                    } else {
                                        StringDecoder.decode("") + message + ""
                                    }
                                )
                            } else {
                                MessageLogger.log(StringDecoder.decode(""))
                            }
                            // A toast is shown for both outcomes; only its text depends on
                            // success.
                            Toast.makeText(
                                mIvAvatar.context,
                                StringDecoder.decode(if (success) "" else ""),
                                Toast.LENGTH_SHORT
                            ).show()
                            if (success) {
                                // Once avatarUrl is set, later avatar taps do nothing, because the
                                // click handler acts only while avatarUrl is blank.
                                FeatureConfig.loggedIn = true
                                FeatureConfig.avatarUrl = socialInfo.iconurl
                                // With the application context, the Glide request follows the
                                // application lifecycle instead of the fragment's.
                                Glide.with(mIvAvatar.context.applicationContext)
                                    .load(FeatureConfig.avatarUrl)
                                    .into(mIvAvatar)
                            }
                        }
                    })
            }
        })
    }

    override fun initView() {
        // If the fragment has no view yet, nothing is wired and mIvAvatar stays uninitialized.
        view?.apply {
            findViewById<View>(R.id.btn_back).setOnClickListener {
                requireActivity().finish()
            }
            mIvAvatar = findViewById(R.id.iv_avatar)
            FeatureConfig.run {
                // Restores a previously bound avatar, so a user who already bound WeChat sees it
                // without a new request.
                if (avatarUrl.isBlank().not()) {
                    Glide.with(requireContext().applicationContext)
                        .load(avatarUrl)
                        .into(mIvAvatar)
                }
            }
            mIvAvatar.setOnClickListener {
                FeatureConfig.run {
                    if (avatarUrl.isBlank()) {
                        // The channel number decides the path: a channel of 12 shows the login
                        // dialog first and binds only from its listener, while 150 binds at once.
                        if (ChannelInfo.getChannel().toInt() < 100) {
                            WechatLoginDialog(requireActivity()).also {
                                it.setDialogListener({
                                    bindWechat()
                                })
                            }.show()
                        } else {
                            bindWechat()
                        }
                    }
                }
            }
            mSettingLayout = findViewById(R.id.layout_setting)
            DensityUtil.apply {
                // Corner radius is 10dp and shadow elevation 7dp, each converted to pixels for the
                // current screen density.
                mSettingLayout.radius = dp2px(requireContext(), 10)
                mSettingLayout.setShadowElevation(dp2px(requireContext(), 7))
            }
            mSettingLayout.shadowColor = Color.parseColor(StringDecoder.decode(""))
            mSettingLayout.shadowAlpha = 0.55f

            val itemCollect = findViewById<View>(R.id.item_collect)
            val itemRecord = findViewById<View>(R.id.item_record)
            val itemFeedback = findViewById<View>(R.id.item_feedback)
            val itemSetting = findViewById<View>(R.id.item_setting)
            // Each entry starts its screen first and then tracks the tap, so a failing
            // startActivity skips the tracking call.
            itemCollect.setOnClickListener {
                startActivity(Intent(requireContext(), DramaCollectActivity::class.java))
                DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
            }
            itemRecord.setOnClickListener {
                startActivity(Intent(requireContext(), DramaRecordActivity::class.java))
                DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
            }
            itemFeedback.setOnClickListener {
                FunctionEntrance.launchUserFeedBackActivity(requireContext())
                DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
            }
            itemSetting.setOnClickListener {
                FunctionEntrance.launchSettingActivity(requireContext(), SettingBean())
                DramaTracker.trackTitleButtonClick(StringDecoder.decode(""), StringDecoder.decode(""))
            }
        }
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {

    }

    fun isWechatInstall(): Boolean {
        // Asks the UMeng share SDK whether the WeChat client is installed on the device.
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)
    }

    /**
     * The callback runs only when hide or show changes the hidden state, so the tracker fires each
     * time the fragment is shown again, not on its first display.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden.not()) {
            DramaTracker.trackTitleOnly(StringDecoder.decode(""))
        }
    }
}
