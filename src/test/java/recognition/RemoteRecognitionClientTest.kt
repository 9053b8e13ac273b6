package recognition

import api.DeveloperToken
import api.DeveloperTokenProvider
import api.Outcome
import api.Signature
import app.catalog.mapping.ExceptionErrorMapper
import com.sun.net.httpserver.HttpServer
import configuration.DeviceConfiguration
import configuration.StoreFrontProvider
import device.AndroidDeviceInfo
import device.StoreFrontConfigFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import recognitionserver.StandInRecognitionServer
import time.SignatureTimeSource
import time.SystemTimeProvider
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale

class RemoteRecognitionClientTest {
    private val server = StandInRecognitionServer(0, "token", File("stubs/catalog.json")).apply { start() }
    private val standIn = "http://127.0.0.1:${server.port}/"

    @After
    fun stopService() = server.stop()

    private fun errorOf(baseUrl: String, signature: ByteArray, token: String = "token"): ErrorCode {
        System.setProperty(ShazamBaseUrlProvider.PROPERTY, baseUrl)
        val client = RetrofitBasedRemoteRecognitionClient(
            ShazamBaseUrlProvider(),
            object : DeveloperTokenProvider {
                override fun developerToken() = DeveloperToken(token)
            },
            StoreFrontProvider(DeviceConfiguration(AndroidDeviceInfo, Locale.US), StoreFrontConfigFactory.create()),
            ExceptionErrorMapper,
        )
        val outcome = runBlocking {
            client.recognize(Signature(signature, 0, SignatureTimeSource(SystemTimeProvider, 0)), TagIdGenerator.generate())
        }
        // The cast throws if the call succeeded, which fails the test.
        return (outcome as Outcome.Failure).failure.type
    }

    @Test
    fun `HTTP failures map to UNAUTHORIZED, SERVER_ERROR and UNKNOWN`() {
        assertEquals(ErrorCode.UNAUTHORIZED, errorOf(standIn, byteArrayOf(1), token = "wrong"))
        var status = 503
        val statusServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Answers every path with the current status and no body, since -1 means no response body.
        // The lambda reads status when each request arrives, so setting status later changes the
        // next answer.
        statusServer.createContext("/") { it.sendResponseHeaders(status, -1); it.close() }
        statusServer.start()
        val url = "http://127.0.0.1:${statusServer.address.port}/"
        try {
            assertEquals(ErrorCode.SERVER_ERROR, errorOf(url, byteArrayOf(1)))
            status = 404
            assertEquals(ErrorCode.UNKNOWN, errorOf(url, byteArrayOf(1)))
        } finally {
            statusServer.stop(0)
        }
    }

    @Test
    fun `exception codes map to INVALID_SIGNATURE and INVALID_SIGNATURE_DURATION`() {
        assertEquals(ErrorCode.INVALID_SIGNATURE, errorOf(standIn, byteArrayOf(1, 2, 3)))
        val halfSecond = StandInRecognitionServer.signatureOf(server.tracks[0].pcm(16_000).copyOf(16_000), 16_000)
        assertEquals(ErrorCode.INVALID_SIGNATURE_DURATION, errorOf(standIn, halfSecond))
    }
}
