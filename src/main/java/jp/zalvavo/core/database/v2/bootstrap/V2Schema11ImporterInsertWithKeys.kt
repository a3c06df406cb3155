/*
 * Inserts the list in chunks of batchSize and concatenates the keys from each insert call in chunk
 * order.
 */
package jp.zalvavo.core.database.v2.bootstrap

internal suspend fun <Entity, Key : Any> insertWithKeys(
    entities: List<Entity>,
    batchSize: Int,
    insert: suspend (List<Entity>) -> List<Key>,
): List<Key> = buildList {
    entities.chunked(batchSize).forEach { batch -> addAll(insert(batch)) }
}
