/*
 * Marks a drama as collected or uncollected. Each call builds a JSON request from the drama bean
 * and sends it through RequestNetData, then updates the persisted collection in DramaPrefs and the
 * in-memory DramaConfig.collectList straight away. The callbacks ignore the reply, so local state
 * changes whether or not the request succeeds.
 */
package com.obraren.game.commongamenew.drama.model

import androidx.lifecycle.ViewModel
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.StringDecoder
import org.json.JSONObject
import unnamed.DramaConfig
import unnamed.DramaPrefs
import unnamed.JsonCallback

class DramaViewModel : ViewModel() {

    fun collectDrama(dramaBean: DramaBean) {
        val params = JSONObject()
        params.put(StringDecoder.decode(""), StringDecoder.decode(""))
        // The nested object copies ten fields of the bean, from cover image to video source, and
        // is attached to the outer request below.
        val drama = JSONObject()
        drama.put(StringDecoder.decode(""), dramaBean.coverImage)
        drama.put(StringDecoder.decode(""), dramaBean.desc)
        drama.put(StringDecoder.decode(""), dramaBean.index)
        drama.put(StringDecoder.decode(""), dramaBean.id)
        drama.put(StringDecoder.decode(""), dramaBean.scriptAuthor)
        drama.put(StringDecoder.decode(""), dramaBean.scriptName)
        drama.put(StringDecoder.decode(""), dramaBean.title)
        drama.put(StringDecoder.decode(""), dramaBean.total)
        drama.put(StringDecoder.decode(""), dramaBean.type)
        drama.put(StringDecoder.decode(""), dramaBean.videoSource)

        params.put(StringDecoder.decode(""), drama)
        RequestNetData.requestData(params, CollectCallback())
        // The stored record's watchEpisode is set to the bean's current index, so the collection
        // remembers which episode was showing when the drama was added.
        val record = dramaBean.convertToDramaRecord().apply { watchEpisode = dramaBean.index }
        DramaPrefs.addDramaCollect(record)
        // The contains check keeps a second equal record out of the in-memory list, while the
        // DramaPrefs call above runs either way.
        if (!DramaConfig.collectList.contains(record)) DramaConfig.collectList.add(record)
    }

    fun unCollectDrama(dramaBean: DramaBean) {
        val params = JSONObject()
        params.put(StringDecoder.decode(""), StringDecoder.decode(""))
        val drama = JSONObject()
        // Removal sends only the drama's id and video source.
        drama.put(StringDecoder.decode(""), dramaBean.id)
        drama.put(StringDecoder.decode(""), dramaBean.videoSource)

        params.put(StringDecoder.decode(""), drama)
        RequestNetData.requestData(params, UnCollectCallback())
        val record = dramaBean.convertToDramaRecord()
        DramaPrefs.removeDramaCollect(record)
        DramaConfig.collectList.remove(record)
    }

    private class CollectCallback : JsonCallback {
        override fun callback(jsonObject: JSONObject) {
            // 返回结果无需处理
        }
    }

    private class UnCollectCallback : JsonCallback {
        override fun callback(jsonObject: JSONObject) {
            // 返回结果无需处理
        }
    }
}
