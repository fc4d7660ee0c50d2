// Stand-in for the app's REST server (tests and local runs only): homes, the current home with its
// plan and usage, members and roles, and invitations (sent by a home, and received by the user).
package stubserver

fun StubServer.homeRoutes() {
    route("GET", "api/v1/homes") { call ->
        mapOf("data" to store.homesOf(call.user).map { homeView(it, call.user) })
    }

    route("GET", "api/v1/home") { call ->
        val home = call.home
        call.user.currentHomeId = home.id
        val used = linkedMapOf(
            "products" to home.products.size,
            "members" to home.members.size,
            "vehicles" to home.vehicles.size,
            "meters" to home.meters.size,
        )
        mapOf(
            "home" to homeView(home, call.user),
            "role" to call.role,
            "plan" to mapOf(
                "code" to if (home.paid) "paid" else "free",
                "name" to if (home.paid) "Paid" else "Free",
                "recipes_enabled" to home.paid,
            ),
            "usage" to used.map { (key, n) ->
                mapOf(
                    "key" to key,
                    "label" to key.replaceFirstChar { it.uppercase() },
                    "used" to n,
                    "max" to if (home.paid) null else FREE_LIMITS[key],
                )
            },
            "paid_until" to null,
            "status_label" to if (home.paid) "Paid plan" else "Free plan",
            "billing_url" to "${url}billing",
            "delete_account_url" to "${url}account/delete",
        )
    }

    route("GET", "api/v1/home/members") { call ->
        val home = call.home
        mapOf(
            "data" to home.members.mapNotNull { m ->
                store.user(m.userId)?.let { mapOf("id" to it.id, "name" to it.name, "email" to it.email, "role" to m.role) }
            },
            "invitations" to store.invitations.filter { it.homeId == home.id && it.isOpen() }.map {
                mapOf("id" to it.id, "email" to it.email, "role" to it.role, "expires_at" to it.expiresAt.toString())
            },
            "can_manage" to call.isManager,
            "me" to call.user.id,
            "my_role" to call.role,
        )
    }

    route("POST", "api/v1/home/invitations") { call ->
        val home = call.home
        call.requireManager("Only the owner or an admin can invite people.")
        val email = call.string("email")?.trim()?.lowercase().orEmpty()
        val role = call.string("role")?.trim().orEmpty()
        fun invalid(field: String, msg: String): Nothing = throw ApiError(422, msg, mapOf(field to listOf(msg)))
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) invalid("email", "Enter a valid email address.")
        if (role !in setOf("admin", "member")) invalid("role", "The role must be admin or member.")
        val existing = store.userByEmail(email)
        if (existing != null && home.roleOf(existing.id) != null) invalid("email", "$email is already a member of this home.")
        if (store.invitations.any { it.homeId == home.id && it.email.equals(email, true) && it.isOpen() }) {
            invalid("email", "$email already has a pending invitation.")
        }
        store.invitations += Invitation(store.nextId(), home.id, email, role, call.user.id, today().plusDays(7))
        mapOf("message" to "Invitation sent to $email.")
    }

    route("DELETE", "api/v1/home/invitations/{id}") { call ->
        val home = call.home
        call.requireManager("Only the owner or an admin can cancel invitations.")
        val inv = store.invitations.firstOrNull { it.id == call.id() && it.homeId == home.id && it.status == "pending" }
            ?: throw ApiError(404, "That invitation is no longer open.")
        inv.status = "cancelled"
        mapOf("message" to "Invitation to ${inv.email} cancelled.")
    }

    route("PUT", "api/v1/home/members/{id}") { call ->
        val (home, member, user) = memberTarget(call, "change roles")
        val role = call.string("role")?.trim().orEmpty()
        if (role !in setOf("admin", "member")) {
            val msg = "The role must be admin or member."
            throw ApiError(422, msg, mapOf("role" to listOf(msg)))
        }
        member.role = role
        mapOf("message" to "${user.name} is now ${if (role == "admin") "an admin" else "a member"} of ${home.name}.")
    }

    route("DELETE", "api/v1/home/members/{id}") { call ->
        val (home, member, user) = memberTarget(call, "remove people")
        home.members.remove(member)
        if (user.currentHomeId == home.id) user.currentHomeId = null
        mapOf("message" to "${user.name} was removed from ${home.name}.")
    }

    route("GET", "api/v1/invitations") { call ->
        mapOf("data" to openInvitationsFor(call.user).map { inv ->
            mapOf(
                "id" to inv.id,
                "home_id" to inv.homeId,
                "home" to store.home(inv.homeId)?.name,
                "invited_by" to store.user(inv.invitedBy)?.name,
                "role" to inv.role,
                "role_label" to roleLabel(inv.role),
                "expires_at" to inv.expiresAt.toString(),
            )
        })
    }

    route("POST", "api/v1/invitations/{id}/accept") { call ->
        val inv = myInvitation(call)
        val home = store.home(inv.homeId) ?: throw ApiError(404, "That home no longer exists.")
        inv.status = "accepted"
        if (home.roleOf(call.user.id) == null) home.members += Member(call.user.id, inv.role)
        call.user.currentHomeId = home.id
        mapOf("message" to "You joined ${home.name}.", "home_id" to home.id)
    }

    route("POST", "api/v1/invitations/{id}/decline") { call ->
        val inv = myInvitation(call)
        inv.status = "declined"
        mapOf("message" to "Invitation to ${store.home(inv.homeId)?.name ?: "the home"} declined.")
    }
}

private fun StubServer.openInvitationsFor(u: User) =
    store.invitations.filter { it.email.equals(u.email, ignoreCase = true) && it.isOpen() }

private fun StubServer.myInvitation(call: Call): Invitation {
    val id = call.id()
    return openInvitationsFor(call.user).firstOrNull { it.id == id }
        ?: throw ApiError(404, "That invitation is no longer open.")
}

/** The member in the path, for a manager acting on someone other than the owner. */
private fun StubServer.memberTarget(call: Call, action: String): Triple<Home, Member, User> {
    val home = call.home
    call.requireManager("Only the owner or an admin can $action.")
    val member = home.members.firstOrNull { it.userId == call.id() }
        ?: throw ApiError(404, "That person is not a member of this home.")
    if (member.role == "owner") throw ApiError(403, "The owner can't be changed or removed.")
    return Triple(home, member, store.user(member.userId)!!)
}
