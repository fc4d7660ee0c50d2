/*
 * Wraps the queued ops, as SyncOpDto items, into one request body.
 */
package za.co.galbetro.pantry.data.model

data class SyncRequest(val ops: List<SyncOpDto>)
