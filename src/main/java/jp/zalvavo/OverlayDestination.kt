/*
 * Describes the overlay screens that can be opened, each as an immutable value holding its launch
 * arguments along with the OverlaySource it came from. Because the interface is sealed, a `when`
 * over these five variants can be exhaustive.
 */
package jp.zalvavo

import jp.zalvavo.core.model.RemoteSearchOptions
import jp.zalvavo.feature.favorites.FavoriteThreadUi
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal sealed interface OverlayDestination {
    /**
     * Every variant must supply a source, and FavoriteGroups fixes its source to Favorites.
     */
    val source: OverlaySource

    data class ThreadList(
        override val source: OverlaySource,
        val boardRouteKey: Long,
        val boardId: String,
        val boardName: String,
        val page: Int = 1
    ) : OverlayDestination

    /**
     * The query parameter has no default, so callers must always pass one.
     */
    data class ResponseFilterReader(
        override val source: OverlaySource,
        val boardName: String,
        val threadId: String,
        val threadTitle: String,
        val threadRouteKey: Long? = null,
        val query: String,
        val suppressInitialSync: Boolean = true,
        val pendingFavoriteChange: PendingNextThreadFavoriteChange? = null
    ) : OverlayDestination

    /**
     * Only source, boardName, threadId and threadTitle are required. The other fields default to
     * null, false or empty collections, so a plain reader needs nothing more.
     */
    data class Reader(
        override val source: OverlaySource,
        val boardName: String,
        val threadId: String,
        val threadTitle: String,
        val threadRouteKey: Long? = null,
        val initialResponseNo: Int? = null,
        val favoriteThreadIds: List<String> = emptyList(),
        val favoritePatrolUnreadOnly: Boolean = false,
        val isPatrol: Boolean = false,
        val showPatrolGuide: Boolean = false,
        val pendingFavoriteChange: PendingNextThreadFavoriteChange? = null,
        val favoriteThreadSnapshot: Map<String, FavoriteThreadUi> = emptyMap(),
        val patrolAnchorThreadId: String? = null
    ) : OverlayDestination

    data class ThreadSearchResults(
        override val source: OverlaySource,
        val boardRouteKey: Long,
        val boardId: String,
        val boardName: String,
        val options: RemoteSearchOptions
    ) : OverlayDestination

    /**
     * Being a data object, it is a single instance with a readable toString.
     */
    data object FavoriteGroups : OverlayDestination {
        override val source: OverlaySource = OverlaySource.Favorites
    }
}
