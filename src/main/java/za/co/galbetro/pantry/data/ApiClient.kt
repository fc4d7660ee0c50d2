package za.co.galbetro.pantry.data

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import za.co.galbetro.pantry.data.model.ApiErrorBody

/**
 * Builds (and per-server caches) the Retrofit client. The base URL is the server URL the
 * user typed at login, so we rebuild only when it changes (e.g. signing into a different server).
 */
class ApiClient(private val session: SessionStore) {

    private var cached: PantryApi? = null
    private var builtFor: String? = null

    /** The API is snake_case, so map field names to camelCase. */
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    val api: PantryApi
        get() {
            val server = session.serverUrl
            if (cached == null || builtFor != server) {
                cached = build(server)
                builtFor = server
            }
            return cached!!
        }

    private fun build(server: String): PantryApi {
        val auth = Interceptor { chain ->
            val req = chain.request().newBuilder().header("Accept", "application/json")
            session.token?.let { req.header("Authorization", "Bearer $it") }
            // Only stamp the current home if the request didn't already set one.
            if (chain.request().header("X-Home-Id") == null) {
                session.currentHomeId?.let { req.header("X-Home-Id", it) }
            }
            chain.proceed(req.build())
        }
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE   // flip to BASIC when debugging
            redactHeader("Authorization")
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(auth)
            .addInterceptor(logging)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(server)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(PantryApi::class.java)
    }

    // ── Error helpers ────────────────────────────────────────────────────────────────

    /** Pull a friendly message out of a thrown error (HTTP error body, message, or fallback). */
    fun describe(error: Throwable): String {
        if (error is HttpException) {
            val parsed = runCatching {
                val raw = error.response()?.errorBody()?.string()
                gson.fromJson(raw, ApiErrorBody::class.java)
            }.getOrNull()
            parsed?.errors?.values?.firstOrNull()?.firstOrNull()?.let { return it }
            parsed?.message?.let { return it }
            return "Server error (${error.code()})."
        }
        return when (error) {
            is IOException -> "Can't reach the server. Check the server address and your internet connection."
            is IllegalArgumentException ->
                "The server address doesn't look right."
            else -> error.message ?: "Something went wrong."
        }
    }

    /** True when the failure means the session is gone (401). */
    fun isUnauthorised(error: Throwable): Boolean =
        error is HttpException && error.code() == 401
}
