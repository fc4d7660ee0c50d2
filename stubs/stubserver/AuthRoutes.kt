// Stand-in for the app's REST server (tests and local runs only): sign-in, sign-out and "me".
package stubserver

import java.util.UUID

fun StubServer.authRoutes() {
    route("POST", "api/v1/auth/login", auth = false) { call ->
        val user = store.userByEmail(call.string("email"))
        if (user == null || user.password != call.string("password")) {
            val msg = "These credentials do not match our records."
            throw ApiError(422, msg, mapOf("email" to listOf(msg)))
        }
        user.authenticatorCode?.let { wanted ->
            val code = call.string("code")?.trim().orEmpty()
            val msg = when {
                code.isEmpty() -> "Enter the code from your authenticator app."
                code != wanted -> "That authenticator code is not valid."
                else -> null
            }
            if (msg != null) throw ApiError(422, msg, mapOf("code" to listOf(msg)))
        }
        val token = "${user.id}|" + UUID.randomUUID().toString().replace("-", "")
        store.tokens[token] = user.id
        mapOf(
            "token" to token,
            "user" to userView(user),
            "homes" to store.homesOf(user).map { homeView(it, user) },
            "current_home_id" to store.currentHomeId(user),
        )
    }

    route("POST", "api/v1/auth/logout") { call ->
        store.tokens.remove(call.token)
        mapOf("message" to "Signed out.")
    }

    route("GET", "api/v1/me") { call ->
        val user = call.user
        mapOf(
            "user" to userView(user),
            "homes" to store.homesOf(user).map { homeView(it, user) },
            "current_home_id" to store.currentHomeId(user),
        )
    }
}

/**
 * The home to open at sign-in: the only one when the user has exactly one, else the one they last
 * opened or joined; null while they have several and have chosen none.
 */
fun Store.currentHomeId(u: User): String? {
    val mine = homesOf(u)
    return mine.singleOrNull()?.id ?: mine.firstOrNull { it.id == u.currentHomeId }?.id
}
