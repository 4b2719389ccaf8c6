package com.obraren.game.commongamenew

import android.app.Application
import android.content.Context
import unnamed.SyncManager

class GameApplication : Application() {

    companion object {
        private lateinit var instance: GameApplication

        val appContext: Context
            get() = instance.applicationContext

        @JvmStatic
        fun getInstance(): GameApplication = instance

        @JvmStatic
        fun getContext(): Context = appContext
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        SyncManager.initSync(this)
    }
}
