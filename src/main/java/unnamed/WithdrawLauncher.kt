/*
 * Passes straight to WithdrawEntry.open, so both entry points behave the same.
 */
package unnamed

import androidx.activity.ComponentActivity

object WithdrawLauncher {
    fun launch(activity: ComponentActivity, helper: WithdrawHelper, onBack: Action<Unit>, source: String) =
        WithdrawEntry.open(activity, helper, onBack, source)
}
