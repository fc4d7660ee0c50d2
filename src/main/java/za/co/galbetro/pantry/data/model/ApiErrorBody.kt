package za.co.galbetro.pantry.data.model

/** Error body shape: {message, errors?}. */
data class ApiErrorBody(val message: String?, val errors: Map<String, List<String>>?)
