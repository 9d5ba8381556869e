package helper

/**
 * Decides whether a driver may log in: the name and password must match a stored user, the
 * driver must have routes, and one of them must be active.
 */
object LoginCheck {

    enum class Outcome { OK, ACCESS_DENIED, NO_ROUTES, NO_ACTIVE_ROUTE }

    data class Message(val title: String, val text: String)

    fun outcome(userFound: Boolean, routesOfDriver: Int, activeRoutes: Int): Outcome = when {
        !userFound -> Outcome.ACCESS_DENIED
        routesOfDriver <= 0 -> Outcome.NO_ROUTES
        activeRoutes <= 0 -> Outcome.NO_ACTIVE_ROUTE
        else -> Outcome.OK
    }

    /** The driver's message for a refusal; null when the login goes ahead. */
    fun message(outcome: Outcome): Message? = when (outcome) {
        Outcome.ACCESS_DENIED -> Message("Access denied", "The user name or password is not correct.")
        Outcome.NO_ROUTES -> Message("No routes", "There are no routes for this driver. Please download the data or call the office.")
        Outcome.NO_ACTIVE_ROUTE -> Message("No active route", "This driver has no active route. All routes are closed.")
        Outcome.OK -> null
    }
}
