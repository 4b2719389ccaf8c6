/*
 * Opens the withdraw screen and runs onBack once it returns, whatever the result code. The
 * launcher is registered straight on the activity's result registry instead of through
 * registerForActivityResult, so it can be made at any point in the lifecycle, and it removes
 * itself when the result arrives.
 */
package unnamed

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.obraren.game.commongamenew.drama.activity.WithdrawActivity

/**
 * 等级框的提现入口: 打开提现页, 页面关闭后执行 onBack 刷新调用方显示的点数和等级
 */
object WithdrawEntry {
    fun open(activity: ComponentActivity, helper: WithdrawHelper, onBack: Action<Unit>, source: String) {
        // lateinit lets the callback refer to launcher before it is assigned; the callback runs
        // only after launch, by which time launcher is set.
        lateinit var launcher: ActivityResultLauncher<Intent>
        // The key is this object's class name, so every open uses the same registry entry.
        launcher = activity.activityResultRegistry.register(javaClass.name, ActivityResultContracts.StartActivityForResult()) {
            // Unregistering first frees the registry key before onBack runs, so onBack can open
            // the screen again.
            launcher.unregister()
            onBack()
        }
        launcher.launch(Intent(activity, WithdrawActivity::class.java))
    }

    fun checkAndWithdraw(activity: ComponentActivity, helper: WithdrawHelper, onBack: Action<Unit>, source: String) =
        open(activity, helper, onBack, source)
}
