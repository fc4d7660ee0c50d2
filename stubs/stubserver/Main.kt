// Stand-in for the app's REST server (tests and local runs only): starts it alone on a port
// (args[0], default 8080), prints its address and the seeded sign-ins, and blocks.
package stubserver

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toIntOrNull() ?: 8080).start()
    println("Stand-in pantry server listening at ${server.url}")
    for (u in server.store.users) {
        val code = u.authenticatorCode?.let { " (authenticator code $it)" }.orEmpty()
        println("  sign in as ${u.email} / ${u.password}$code")
    }
    Thread.currentThread().join()
}
