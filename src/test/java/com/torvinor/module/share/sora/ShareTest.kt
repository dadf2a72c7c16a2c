/*
 * Tests the share module's TikTok path through ComboApplication. share builds the JSON for
 * platform 23, sends it with callback id 7 and waits up to five seconds for the single answer
 * line. TikTokOpenApiFactory records each request it gets, so the tests check the image paths and
 * hash tags built from the data. An image given as a URL is first downloaded from a local HTTP
 * server into a file, while a local path passes through unchanged.
 */
package com.torvinor.module.share.sora

import android.content.pm.PackageInfo
import android.os.Looper
import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory
import com.landaren.game.GameActivity
import com.sun.net.httpserver.HttpServer
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val lines = mutableListOf<JSONObject>()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        ComboApplication.setReceiver { lines.add(JSONObject(it)) }
        Robolectric.buildActivity(GameActivity::class.java).setup()
    }

    /**
     * Installs the package whose presence share requires. Until then share answers -1.
     */
    private fun installTikTok() = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.zhiliaoapp.musically" })

    /** Shares through the game's entry and waits for the one answer. */
    private fun share(type: String, data: String, fn: String = "share"): JSONObject {
        lines.clear()
        ComboApplication.invoke("share", fn, """{"platform":"23","share_type":"$type","data":$data}""", 7)
        val end = System.currentTimeMillis() + 5000
        while (lines.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Exactly one line must arrive, and it must carry the callback id that was sent.
        return lines.single().also { assertEquals(7, it.getInt("callbackId")) }
    }

    @Test
    fun sharesOneImageThenSeveralFromFilesAndUrls() {
        installTikTok()
        val local = File(app.cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2)) }
        val served = byteArrayOf(3, 4, 5)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/b.png") { it.sendResponseHeaders(200, served.size.toLong()); it.responseBody.use { o -> o.write(served) } }
        server.start()
        try {
            // Type 2 shares one image, and the content a|b splits on the bar into two hash tags.
            assertEquals(0, share("2", """{"img":"${local.path}","content":"a|b"}""").getInt("ret"))
            var request = TikTokOpenApiFactory.requests.last()
            assertEquals(listOf(local.path), request.mMediaContent!!.mMediaObject!!.mImagePaths)
            assertEquals(listOf("a", "b"), request.mHashTagList)

            val url = "http://127.0.0.1:${server.address.port}/b.png"
            // Type 5 takes a list. The URL image becomes a downloaded file holding bytes 3, 4, 5,
            // kept in order before the local one.
            assertEquals(0, share("5", """{"images":[{"path":"$url"},{"path":"${local.path}"}],"content":"c"}""").getInt("ret"))
            request = TikTokOpenApiFactory.requests.last()
            val paths = request.mMediaContent!!.mMediaObject!!.mImagePaths
            assertEquals(served.toList(), File(paths[0]).readBytes().toList())
            assertEquals(local.path, paths[1])
            assertEquals(listOf("c"), request.mHashTagList)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun failuresReachTheGame() {
        val image = """{"img":"x.png"}"""
        assertEquals(-1, share("2", image).getInt("ret"))
        installTikTok()
        // Unknown share type 9 gives -4. With the package installed the image x.png gives -2, and
        // an unknown function gives -10.
        assertEquals(-4, share("9", image).getInt("ret"))
        assertEquals(-2, share("2", image).getInt("ret"))
        assertEquals(-10, share("2", image, "no_such").getInt("ret"))

        // Removing the client key from the manifest meta-data and initialising the module again
        // makes share answer -3.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.remove("TikTokClientKey")
        ShareModule.init(app)
        assertEquals(-3, share("2", image).getInt("ret"))
    }
}
