package com.melnoto.sdk

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import rtb.core.RtbLog

@RunWith(RobolectricTestRunner::class)
class SdkSettingsTest {
    @Test
    fun logLevelReachesTheLogAndLongMessagesArePrintedInChunksAtLineBreaks() {
        RTBSDKManager.logLevel = Log.DEBUG
        assertEquals(Log.DEBUG, RtbLog.minLevel)

        val message = (1..45).joinToString("\n") { "line $it ".padEnd(99, '.') }
        RtbLog.printChunked(Log.DEBUG, message)
        val chunks = ShadowLog.getLogsForTag("RTBSdk").map { it.msg }
        assertEquals(2, chunks.size)
        assertEquals((1..40).joinToString("\n") { "line $it ".padEnd(99, '.') }, chunks[0])
        assertEquals(message, chunks.joinToString("\n"))
    }

    @Test
    fun bannerSizesComeFromTheirParameter() {
        assertSame(RTBBannerSize.banner320x50, RTBBannerSize.fromParams(0))
        assertSame(RTBBannerSize.banner300x250, RTBBannerSize.fromParams(1))
        assertSame(RTBBannerSize.banner728x90, RTBBannerSize.fromParams(2))
        assertThrows(IllegalAccessException::class.java) { RTBBannerSize.fromParams(3) }
    }
}
