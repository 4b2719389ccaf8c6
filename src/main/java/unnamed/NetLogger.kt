/*
 * Writes messages at error level only while NetConfig enables logging.
 */
package unnamed

import android.util.Log
import com.relax.game.data.net.NetConfig

object NetLogger{
    private const val TAG=""
    fun log(msg:String,tag:String?=""){
        if (NetConfig.isLogEnabled()){
            // The tag becomes "netModule_" plus the caller's tag; a null tag prints as "null".
            Log.e("netModule_$tag",msg)
        }
    }
}
