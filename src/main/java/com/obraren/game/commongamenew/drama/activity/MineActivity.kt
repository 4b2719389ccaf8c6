package com.obraren.game.commongamenew.drama.activity

import android.os.Bundle
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.BaseActivity
import com.obraren.game.commongamenew.drama.fragment.MineFragment

/**
 * 我的: hosts MineFragment
 */
class MineActivity : BaseActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, MineFragment()).commit()
        }
    }
}
