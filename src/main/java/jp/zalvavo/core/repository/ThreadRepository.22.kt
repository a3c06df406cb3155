/*
 * Bundles board and response stores with in-memory defaults for draft styles and identity, linking
 * identity into feature-database response stores at construction.
 */
package jp.zalvavo.core.repository

class ThreadRepository(
    private val boardRepository: BoardRepository,
    private val responseStore: ResponseStore,
    private val draftStylePreferences: DraftStylePreferences = InMemoryDraftStylePreferences(),
    private val identityStore: ActiveThreadIdentityStore = InMemoryActiveThreadIdentityStore(),
) {
    init {
        // Other ResponseStore types never receive the identity store.
        if (responseStore is FeatureDatabaseResponseStore) {
            responseStore.useActiveThreadIdentitySource(identityStore)
        }
    }
}
