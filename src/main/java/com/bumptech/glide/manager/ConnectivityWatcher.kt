/*
 * Tracks whether the device has a connected active network. The state is read once at
 * construction, and a receiver for connectivity broadcasts is registered with this watcher. A
 * RefreshTask of kind 2 re-reads the state into the volatile isConnected. The test waits on the
 * shared single-thread executor before checking that field.
 */
package com.bumptech.glide.manager

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.appcompat.app.f0_2
import java.util.concurrent.Executors

class ConnectivityWatcher(private val context: Context) {
    @Volatile
    var isConnected = readConnected()

    init {
        context.registerReceiver(f0_2(7, this), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Gives false both when there is no active network and when that network is not connected.
     */
    fun readConnected() =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}

class RefreshTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Any other kind does nothing.
            2 -> (target as ConnectivityWatcher).run { isConnected = readConnected() }
        }
    }
}
