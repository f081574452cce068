/*
 * Runs when the process starts, before any activity or service is created, so SmiPrefs is bound
 * before SDK code reads it.
 */
package co.com.brasalio.ironmonger

import android.app.Application
import common.storage.prefs.SmiPrefs

/** The app's start: binds the VPN SDK's settings to the application context. */
class IronmongerApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SmiPrefs.init(this)
    }
}
