package com.obraren.game.commongamenew.drama.activity

import org.json.JSONObject
import unnamed.JsonCallback

class JsonResultCallback : JsonCallback {
    override fun callback(jsonObject: JSONObject) {
        // The response is not used.
    }
}
