/*
 * Splits the list into chunks of batchSize and passes each chunk to insert in order.
 */
package jp.zalvavo.core.database.v2.bootstrap

internal suspend fun <Entity> insertInBatches(
    entities: List<Entity>,
    batchSize: Int,
    insert: suspend (List<Entity>) -> Unit,
) {
    entities.chunked(batchSize).forEach { batch -> insert(batch) }
}
