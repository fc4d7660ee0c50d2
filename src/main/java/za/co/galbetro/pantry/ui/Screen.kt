package za.co.galbetro.pantry.ui

/** The app's top-level screens. */
enum class Screen { Login, Homes, Home }
