/*
 * Callback interface that receives possibly null BaseData from an interface call.
 */
package unnamed

import com.relax.game.data.bean.BaseData

/**
 * 与接口关联的callback
 */
interface DataCallback{

    fun callback(data: BaseData?)
}
