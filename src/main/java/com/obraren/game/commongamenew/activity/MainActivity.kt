package com.obraren.game.commongamenew.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.service.ForegroundService
import com.obraren.game.commongamenew.drama.fragment.HomeFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.EventMessage

/**
 * 主页: hosts HomeFragment, puts the splash over itself, starts the foreground service and hands notification and
 * widget launches on.
 */
class MainActivity : BaseActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        ContextCompat.startForegroundService(this, Intent(this, ForegroundService::class.java))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, HomeFragment()).commit()
            startActivity(Intent(this, SplashActivity::class.java))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleLaunch()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /** HomeFragment posts 10000 once its tabs are set up. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(eventData: EventMessage) {
        if (eventData.type == 10000) handleLaunch()
    }

    /** A launch from a notification, the widget or a shortcut carries an action or extras. */
    private fun handleLaunch() {
        if (intent.action != Intent.ACTION_MAIN || intent.extras != null) {
            EventBus.getDefault().post(EventMessage(1001))
        }
    }
}
