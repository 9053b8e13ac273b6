/*
 * Retrofit declaration of the one recognition call: a POST to v1/catalog/{storefront}/recognize,
 * relative to the base URL. The token, content type and user agent are sent as headers on each
 * call. Because the function suspends and returns the body directly, a non-2xx response is thrown
 * as an HttpException rather than returned.
 */
package recognition

import com.shazam.shazamkit.internal.catalog.shazam.server.model.RequestBody
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface RecognitionService {
    @POST("v1/catalog/{storefront}/recognize")
    suspend fun recognize(
        @Header("Authorization") developerToken: String,
        @Header("Content-Type") contentType: String,
        @Header("User-Agent") userAgent: String,
        @Path("storefront") storefront: String,
        @Body requestBody: RequestBody,
    ): ResponseBody
}
