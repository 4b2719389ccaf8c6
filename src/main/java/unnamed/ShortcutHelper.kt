/*
 * Pins a launcher shortcut and prompts for permission to install packages. Below Android O,
 * createShortcut broadcasts an intent carrying a launch intent for TransferActivity, a name and a
 * fixed resource icon. From O on, it builds a ShortcutInfo and asks ShortcutManager to pin it,
 * passing a PendingIntent's sender for the callback. requestInstallPermission acts only on O and
 * later when installs cannot yet be requested. It then shows a dialog whose positive button opens
 * a settings screen for result with request code 1.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build

import com.csjsb.smooth.R
import com.obraren.game.commongamenew.GameApplication

object ShortcutHelper {

    /**
     * Used as the action of both the launch intent and the outer broadcast in the pre-O path.
     */
    private val shortcutAction: String = com.obraren.game.commongamenew.StringDecoder.decode("")

    private const val installRequestCode = 1

    private fun canRequestInstall(activity: Activity): Boolean {
        // Below O there is no per-app install check, so the answer defaults to true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.packageManager.canRequestPackageInstalls()
        } else true
    }

    private fun onSettingsConfirm(activity: Activity, dialog: DialogInterface, which: Int) {
        startInstallSettings(activity)
    }

    private fun startInstallSettings(activity: Activity) {
        // Does nothing below O, which matches canRequestInstall never reporting false there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(
                com.obraren.game.commongamenew.StringDecoder.decode(""),
                Uri.parse(com.obraren.game.commongamenew.StringDecoder.decode("") + activity.packageName)
            )
            activity.startActivityForResult(intent, installRequestCode)
        }
    }

    private fun showInstallPermissionDialog(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(com.obraren.game.commongamenew.StringDecoder.decode(""))
        builder.setMessage(com.obraren.game.commongamenew.StringDecoder.decode(""))
        builder.setPositiveButton(com.obraren.game.commongamenew.StringDecoder.decode("")) { dialog, which ->
            onSettingsConfirm(
                activity,
                dialog,
                which
            )
        }
        builder.setNegativeButton(com.obraren.game.commongamenew.StringDecoder.decode(""), null)
        // The user must pick a button; the negative one has no listener and only dismisses.
        builder.setCancelable(false)
        builder.show()
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun createShortcut(activity: Activity, name: String?, icon: Bitmap?, actionIntent: Intent?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val launchIntent = Intent(GameApplication.getContext(), com.obraren.game.commongamenew.activity.TransferActivity::class.java)
            launchIntent.action = shortcutAction

            val intent = Intent()
            intent.putExtra(com.obraren.game.commongamenew.StringDecoder.decode(""), launchIntent)
            // A null name makes the !! throw NullPointerException here, and likewise in the O
            // path.
            intent.putExtra(com.obraren.game.commongamenew.StringDecoder.decode(""), name!!)
            // The icon argument is ignored on this path; a fixed mipmap resource is sent instead.
            val iconRes = Intent.ShortcutIconResource.fromContext(
                GameApplication.getContext(),
                R.mipmap.shortcut_wx_dz
            )
            intent.putExtra(com.obraren.game.commongamenew.StringDecoder.decode(""), iconRes)
            intent.action = shortcutAction
            activity.sendBroadcast(intent)
        } else {
            // A missing service becomes an explicit NullPointerException before the cast.
            val service = activity.getSystemService(com.obraren.game.commongamenew.StringDecoder.decode(""))
            if (service == null) {
                throw NullPointerException(com.obraren.game.commongamenew.StringDecoder.decode(""))
            }
            val shortcutManager: ShortcutManager = service as ShortcutManager
            // The name serves as the shortcut id as well as both labels, so two calls with the
            // same name target the same id.
            val shortcut = ShortcutInfo.Builder(activity, name)
                .setShortLabel(name!!)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(actionIntent!!)
                .setLongLabel(name).build()
            // With fixed request code 1001 and FLAG_UPDATE_CURRENT, a later call updates any
            // existing matching PendingIntent instead of creating a new one.
            val pendingShortcutIntent = PendingIntent.getActivity(
                activity,
                1001,
                actionIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            shortcutManager.requestPinShortcut(shortcut, pendingShortcutIntent.intentSender)
        }
    }

    fun requestInstallPermission(activity: Activity) {
        // Below O, or once installs are allowed, the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canRequestInstall(activity)) {
            showInstallPermissionDialog(activity)
        }
    }
}
