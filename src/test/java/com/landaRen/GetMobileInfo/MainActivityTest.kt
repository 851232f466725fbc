package com.landaRen.GetMobileInfo

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import backend.BackEnd
import console.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        BackEnd.start()
        activity = Game.start(false).activity()
    }

    @Test
    fun networkTypeFollowsTheActiveConnection() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The shadow's active network decides the type: a connected wifi network gives "WIFI".
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        assertEquals("WIFI", activity.GetNetworkType())
        // With no active network the type is "NONE".
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("NONE", activity.GetNetworkType())
    }

    @Test
    fun deviceFactsForTheEngine() {
        // The Robolectric device is expected not to count as an emulator.
        assertFalse(activity.IsEmulator())
        assertTrue(activity.GetWifiStrengthLevel() in 0..3)
        // There is no mobile network here, so the level is expected to be 0.
        assertEquals(0, activity.GetMobileStrengthLevel())
        // These three calls have no assertions; they must only not throw.
        activity.GetMacAddress()
        activity.GetDNSAddress()
        activity.GetFreeDiskSpace()
    }

    @Test
    fun breakpadStartsOnlyForAnExistingFolder() {
        val crashManager = CrashManager()
        // InitBreakpad succeeds for the existing cache folder and fails for a folder that is not
        // there.
        assertTrue(crashManager.InitBreakpad(activity.cacheDir.path))
        assertFalse(crashManager.InitBreakpad(File(activity.cacheDir, "missing").path))
        activity.InitBreakpad(activity.cacheDir.path)
    }
}
