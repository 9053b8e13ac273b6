/*
 * Sends an audio signature to a remote recognition endpoint through Retrofit and turns the reply
 * into an Outcome. On the IO dispatcher, the signature bytes are Base64-encoded into a data URI
 * and posted along with a bearer developer token and a storefront id. Any thrown error is logged,
 * then classified by HTTP status into an ErrorCode. A response body that lists exceptions is
 * handed to the injected no-match mapper as a failure; otherwise the body is returned as success.
 * The Gson and Retrofit instances are built once per client, at construction.
 */
package recognition

import android.util.Base64

import api.DeveloperTokenProvider
import api.Outcome
import api.Signature

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import com.shazam.shazamkit.internal.catalog.shazam.server.model.Exceptions
import com.shazam.shazamkit.internal.catalog.shazam.server.model.RequestBody
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResourcesMusicVideos
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResourcesSongs
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ShazamSongs
import com.shazam.shazamkit.internal.catalog.shazam.server.model.Signature as SignatureBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResourcesMusicVideosAdapter
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResourcesSongsAdapter
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ShazamSongsAdapter

import configuration.StoreFrontProvider

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import reporting.logError

import java.util.concurrent.TimeUnit

/**
 * Uses Retrofit to make API requests to the Shazam service for recognition.
 *
 * @param baseUrlProvider Gives the baseUrl to use.
 * @param developerTokenProvider Gets the Shazam developer token.
 * @param storeFrontProvider Gets the storefront to use.
 * @param mapNoMatchErrorsToRecognitionClientError Maps any errors that imply no match.
 */
internal class RetrofitBasedRemoteRecognitionClient(
        baseUrlProvider: BaseUrlProvider,
        private val developerTokenProvider: DeveloperTokenProvider,
        private val storeFrontProvider: StoreFrontProvider,
        private val mapNoMatchErrorsToRecognitionClientError: (List<Exceptions?>) -> RecognitionClientError,
) : RemoteRecognitionClient {

    /**
     * Registers the custom adapters for the three response model types. This must stay declared
     * above retrofit: property initializers run in order, so retrofit would otherwise read gson
     * before it is set.
     */
    private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(ShazamSongs::class.java, ShazamSongsAdapter())
            .registerTypeAdapter(ResourcesSongs::class.java, ResourcesSongsAdapter())
            .registerTypeAdapter(ResourcesMusicVideos::class.java, ResourcesMusicVideosAdapter())
            .create()

    /**
     * The base URL is read from the provider only once, here, so later changes in the provider are
     * not seen by this client.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrlProvider.baseUrl())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(buildHttpClient())
            .build()

    override suspend fun recognize(
            signature: Signature,
            tag: TagId,
    ): Outcome<RecognitionClientError, ResponseBody> =
            withContext(Dispatchers.IO) {
                // Each call builds a new service proxy from the shared Retrofit instance.
                val recognitionService = retrofit.create(RecognitionService::class.java)
                // Base64.DEFAULT wraps its output with line breaks, and the replace removes them
                // so the data URI stays on one line.
                val requestSignature = SignatureBody(
                        "data:audio/vnd.shazam.sig;base64,${
                            Base64.encodeToString(signature.bytes(), Base64.DEFAULT)
                                    .replace("\n", "")
                        }"
                )
                // Anything thrown by the request lands in the failure branch and is logged first.
                // This includes the HttpException that Retrofit throws for a non-2xx reply.
                runCatching {
                    recognitionService.recognize(
                            developerToken = "Bearer ${developerTokenProvider.developerToken().token}",
                            contentType = "application/json; charset=utf-8",
                            userAgent = "ShazamKit/2.0.2 Android",
                            storefront = storeFrontProvider.storeFront().id,
                            requestBody = RequestBody(
                                    signature = requestSignature
                            )
                    )
                }
                        .onFailure(Throwable::logError)
                        .fold(
                                onSuccess = { it.toRecognitionResult() },
                                onFailure = {
                                    Outcome.Failure(
                                            RecognitionClientError(
                                                    type = when (it) {
                                                        is HttpException -> when (it.code()) {
                                                            in 500..599 -> ErrorCode.SERVER_ERROR
                                                            // Worked cases: 503 gives SERVER_ERROR, 401 gives
                                                            // UNAUTHORIZED and 404 gives UNKNOWN. Errors that
                                                            // are not HTTP errors, such as I/O failures, also
                                                            // give UNKNOWN, and the original throwable is kept
                                                            // as the cause.
                                                            401 -> ErrorCode.UNAUTHORIZED
                                                            else -> ErrorCode.UNKNOWN
                                                        }
                                                        else -> ErrorCode.UNKNOWN
                                                    },
                                                    cause = it,
                                            )
                                    )
                                },
                        )
            }

    /**
     * Both a null results field and a null exceptions list collapse to an empty list through
     * orEmpty, so either case counts as a match.
     */
    private fun ResponseBody.toRecognitionResult(): Outcome<RecognitionClientError, ResponseBody> =
            results?.exceptions.orEmpty().let {
                when (it.isEmpty()) {
                    true -> Outcome.Success(this)
                    // Any non-empty list goes to the injected mapper as it is, null entries
                    // included, and the mapper alone decides which error is returned.
                    false -> Outcome.Failure(mapNoMatchErrorsToRecognitionClientError(it))
                }
            }

    /**
     * The connect timeout is 30 seconds, and the read and write timeouts are 40 seconds each.
     * OkHttp applies the read and write limits to each I/O wait, not to the whole call.
     */
    private fun buildHttpClient(): OkHttpClient =
            OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS)
                    .writeTimeout(40, TimeUnit.SECONDS)
                    .build()

}
