/*
 * Implements the abstract V2RuntimeThreadDao on Room by binding Kotlin values into fixed SQLite
 * statements and mapping result rows back into entity and row objects. Writes use insert or upsert
 * adapters built once in init, or hand-bound UPDATE and DELETE statements, each run on a writer
 * connection inside a transaction. Plain reads use read-only connections, and the observe methods
 * return Flows that re-run their query whenever a listed table changes. Public compound operations
 * run the inherited body inside one transaction, so everything it writes commits or rolls back
 * together. Most queries find a thread by its source thread id under one fixed source value, then
 * join on integer keys.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import jp.zalvavo.core.database.FavoriteThreadBackupRow
import jp.zalvavo.core.database.FavoriteThreadRow
import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.HistoryPageRow
import jp.zalvavo.core.database.HistoryThreadRow
import jp.zalvavo.core.database.ResponseAnchorEntity
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseEntity
import jp.zalvavo.core.database.ResponsePruneCandidateRow
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.ThreadHistoryEntity
import jp.zalvavo.core.database.ThreadMetaRow
import jp.zalvavo.core.database.ThreadRow

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Holds one RoomDatabase and one write adapter per entity type it stores. The property-naming
 * suppression covers the double-underscore field names, which the class keeps as they stand.
 */
@Suppress("ktlint:standard:property-naming", "UNCHECKED_CAST")
public class V2RuntimeThreadDao_Impl(
    __db: RoomDatabase,
) : V2RuntimeThreadDao() {
    /**
     * Every statement in the class goes through this database. It supplies the connections that
     * performSuspending, performInTransactionSuspending and createFlow pass into each block, so no
     * method here opens or caches a connection itself.
     */
    private val __db: RoomDatabase
    /**
     * Each adapter is built once in init and reused for every call. It pairs a fixed SQL string
     * with a bind function that fills that string's placeholders from one entity. The three plain
     * insert adapters all use INSERT OR REPLACE.
     */
    private val __insertAdapterOfV2FavoriteThreadGroupBoardEntity: EntityInsertAdapter<V2FavoriteThreadGroupBoardEntity>
    private val __insertAdapterOfV2ResponseEntity: EntityInsertAdapter<V2ResponseEntity>
    private val __insertAdapterOfV2ResponseAnchorEntity: EntityInsertAdapter<V2ResponseAnchorEntity>
    /**
     * Each upsert adapter first tries its plain INSERT. If that fails on a uniqueness conflict, it
     * runs the paired UPDATE keyed by the entity's primary-key columns, so an existing row is
     * changed in place rather than deleted and re-created.
     */
    private val __upsertAdapterOfV2ThreadReaderPositionEntity: EntityUpsertAdapter<V2ThreadReaderPositionEntity>
    private val __upsertAdapterOfV2ThreadListEntry: EntityUpsertAdapter<V2ThreadListEntry>
    private val __upsertAdapterOfV2ThreadEntity: EntityUpsertAdapter<V2ThreadEntity>
    private val __upsertAdapterOfV2ThreadRouteEntity: EntityUpsertAdapter<V2ThreadRouteEntity>
    private val __upsertAdapterOfV2ThreadLinkEntity: EntityUpsertAdapter<V2ThreadLinkEntity>
    private val __upsertAdapterOfV2FavoriteThreadEntity: EntityUpsertAdapter<V2FavoriteThreadEntity>
    init {
        this.__db = __db
        // INSERT OR REPLACE means that an assignment colliding with an existing row on a unique
        // key replaces that row instead of failing the call.
        this.__insertAdapterOfV2FavoriteThreadGroupBoardEntity = object :
            EntityInsertAdapter<V2FavoriteThreadGroupBoardEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `favorite_thread_group_boards` (`board_key`,`favorite_group_key`,`preferred_board_route_key`,`assigned_at`) VALUES (?,?,?,?)"

            // Placeholders are numbered from 1 and follow the column list in the SQL above.
            // Changing the order on one side alone would put every later value into the wrong
            // column.
            protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadGroupBoardEntity) {
                statement.bindLong(1, entity.boardKey)
                statement.bindLong(2, entity.favoriteGroupKey)
                statement.bindLong(3, entity.preferredBoardRouteKey)
                statement.bindLong(4, entity.assignedAt)
            }
        }
        // Responses are written with INSERT OR REPLACE. Storing a response again under the same
        // key therefore replaces its author, bodies and flags as a whole rather than merging them.
        this.__insertAdapterOfV2ResponseEntity = object : EntityInsertAdapter<V2ResponseEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `responses` (`thread_key`,`response_no`,`author`,`posted_at_raw`,`body_raw`,`body_normalized`,`is_deleted`,`source_page`,`hidden_by_ng`) VALUES (?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: V2ResponseEntity) {
                statement.bindLong(1, entity.threadKey)
                statement.bindLong(2, entity.responseNo.toLong())
                // A nullable text column gets an explicit bindNull, because bindText accepts only
                // a non-null String. A missing author is stored as SQL NULL, which the response
                // queries below read back as null.
                val _tmpAuthor: String? = entity.author
                if (_tmpAuthor == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpAuthor)
                }
                val _tmpPostedAtRaw: String? = entity.postedAtRaw
                if (_tmpPostedAtRaw == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpPostedAtRaw)
                }
                statement.bindText(5, entity.bodyRaw)
                statement.bindText(6, entity.bodyNormalized)
                // Booleans are stored as integers, true as 1 and false as 0. The readers below
                // treat any non-zero value as true when they turn is_deleted back into a Boolean.
                statement.bindLong(7, if (entity.isDeleted) 1L else 0L)
                // The Int page is widened to Long before binding. A null page stays SQL NULL
                // instead of becoming 0, so "no page" and "page 0" remain distinct.
                val _tmpSourcePage: Long? = entity.sourcePage?.toLong()
                if (_tmpSourcePage == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, _tmpSourcePage)
                }
                // hidden_by_ng is stored as a plain integer. The NG updates further down OR bit
                // flags into it and clearNgHiddenForThread resets it to 0, so the value given here
                // is only the starting mask.
                statement.bindLong(9, entity.hiddenByNg.toLong())
            }
        }
        // Anchors are also written with INSERT OR REPLACE. Writing an anchor that conflicts with a
        // stored one on a unique key leaves a single row carrying the newer anchor_text.
        this.__insertAdapterOfV2ResponseAnchorEntity = object : EntityInsertAdapter<V2ResponseAnchorEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `response_anchors` (`thread_key`,`source_response_no`,`target_response_no`,`anchor_text`) VALUES (?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: V2ResponseAnchorEntity) {
                statement.bindLong(1, entity.threadKey)
                statement.bindLong(2, entity.sourceResponseNo.toLong())
                statement.bindLong(3, entity.targetResponseNo.toLong())
                statement.bindText(4, entity.anchorText)
            }
        }
        // The insert half has no OR clause on purpose. A second position for a thread that already
        // has one fails the INSERT, and the upsert then falls back to the UPDATE below.
        this.__upsertAdapterOfV2ThreadReaderPositionEntity =
            EntityUpsertAdapter<V2ThreadReaderPositionEntity>(object :
                EntityInsertAdapter<V2ThreadReaderPositionEntity>() {
                protected override fun createQuery(): String =
                    "INSERT INTO `thread_reader_positions` (`thread_key`,`last_viewed_response_no`,`updated_at`) VALUES (?,?,?)"

                protected override fun bind(statement: SQLiteStatement, entity: V2ThreadReaderPositionEntity) {
                    statement.bindLong(1, entity.threadKey)
                    statement.bindLong(2, entity.lastViewedResponseNo.toLong())
                    statement.bindLong(3, entity.updatedAt)
                }
            }, object : EntityDeleteOrUpdateAdapter<V2ThreadReaderPositionEntity>() {
                // The UPDATE rewrites every column, including the key, and matches on that same
                // key. The row therefore keeps its identity while last_viewed_response_no and
                // updated_at change.
                protected override fun createQuery(): String =
                    "UPDATE `thread_reader_positions` SET `thread_key` = ?,`last_viewed_response_no` = ?,`updated_at` = ? WHERE `thread_key` = ?"

                protected override fun bind(statement: SQLiteStatement, entity: V2ThreadReaderPositionEntity) {
                    statement.bindLong(1, entity.threadKey)
                    statement.bindLong(2, entity.lastViewedResponseNo.toLong())
                    statement.bindLong(3, entity.updatedAt)
                    // The fourth placeholder repeats threadKey for the WHERE clause. It has to
                    // equal the key written in the first placeholder, or the update would move a
                    // different row.
                    statement.bindLong(4, entity.threadKey)
                }
            })
        // List entries are upserted on the pair of list_board_route_key and thread_key. A thread
        // can appear once per listing board route, and a repeat sighting refreshes page, order and
        // last_seen_at in place.
        this.__upsertAdapterOfV2ThreadListEntry = EntityUpsertAdapter<V2ThreadListEntry>(object :
            EntityInsertAdapter<V2ThreadListEntry>() {
            protected override fun createQuery(): String =
                "INSERT INTO `thread_list_entries` (`list_board_route_key`,`thread_key`,`thread_route_key`,`page`,`list_order`,`last_seen_at`) VALUES (?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: V2ThreadListEntry) {
                statement.bindLong(1, entity.listBoardRouteKey)
                statement.bindLong(2, entity.threadKey)
                statement.bindLong(3, entity.threadRouteKey)
                statement.bindLong(4, entity.page.toLong())
                // A null list order is stored as NULL. The route-based list query then sorts that
                // entry after every numbered one on the same page.
                val _tmpListOrder: Long? = entity.listOrder?.toLong()
                if (_tmpListOrder == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpListOrder)
                }
                statement.bindLong(6, entity.lastSeenAt)
            }
        }, object : EntityDeleteOrUpdateAdapter<V2ThreadListEntry>() {
            protected override fun createQuery(): String =
                "UPDATE `thread_list_entries` SET `list_board_route_key` = ?,`thread_key` = ?,`thread_route_key` = ?,`page` = ?,`list_order` = ?,`last_seen_at` = ? WHERE `list_board_route_key` = ? AND `thread_key` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: V2ThreadListEntry) {
                statement.bindLong(1, entity.listBoardRouteKey)
                statement.bindLong(2, entity.threadKey)
                statement.bindLong(3, entity.threadRouteKey)
                statement.bindLong(4, entity.page.toLong())
                val _tmpListOrder: Long? = entity.listOrder?.toLong()
                if (_tmpListOrder == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpListOrder)
                }
                statement.bindLong(6, entity.lastSeenAt)
                // Placeholders 7 and 8 bind the composite key for the WHERE clause, so an existing
                // entry is matched on both columns together.
                statement.bindLong(7, entity.listBoardRouteKey)
                statement.bindLong(8, entity.threadKey)
            }
        })
        // A thread is upserted on thread_key. upsertThreadIdentity uses this adapter's
        // upsertAndReturnId, so its INSERT path must report the row id that SQLite assigned.
        this.__upsertAdapterOfV2ThreadEntity = EntityUpsertAdapter<V2ThreadEntity>(object :
            EntityInsertAdapter<V2ThreadEntity>() {
            // nullif(?, 0) turns a threadKey of 0 into NULL and leaves every other key as it is. A
            // new entity built with key 0 is inserted without a chosen key, and if thread_key is
            // an integer primary key, SQLite assigns one.
            protected override fun createQuery(): String =
                "INSERT INTO `threads` (`thread_key`,`board_key`,`source`,`source_thread_id`,`title`,`created_at_raw`,`last_updated_at_raw`,`last_response_no`,`total_responses`,`view_count`,`last_fetched_at`,`last_updated_at`,`series_key`,`storage_tier`,`ng_evaluated_version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: V2ThreadEntity) {
                statement.bindLong(1, entity.threadKey)
                statement.bindLong(2, entity.boardKey)
                statement.bindText(3, entity.source)
                statement.bindText(4, entity.sourceThreadId)
                statement.bindText(5, entity.title)
                val _tmpCreatedAtRaw: String? = entity.createdAtRaw
                if (_tmpCreatedAtRaw == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpCreatedAtRaw)
                }
                val _tmpLastUpdatedAtRaw: String? = entity.lastUpdatedAtRaw
                if (_tmpLastUpdatedAtRaw == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpLastUpdatedAtRaw)
                }
                // Int counts are widened to Long for binding. A null count stays NULL, and the
                // readers turn NULL back into null rather than 0, so "unknown" is kept apart from
                // zero responses.
                val _tmpLastResponseNo: Long? = entity.lastResponseNo?.toLong()
                if (_tmpLastResponseNo == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, _tmpLastResponseNo)
                }
                val _tmpTotalResponses: Long? = entity.totalResponses?.toLong()
                if (_tmpTotalResponses == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmpTotalResponses)
                }
                val _tmpViewCount: Long? = entity.viewCount?.toLong()
                if (_tmpViewCount == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindLong(10, _tmpViewCount)
                }
                val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
                if (_tmpLastFetchedAt == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindLong(11, _tmpLastFetchedAt)
                }
                val _tmpLastUpdatedAt: Long? = entity.lastUpdatedAt
                if (_tmpLastUpdatedAt == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindLong(12, _tmpLastUpdatedAt)
                }
                val _tmpSeriesKey: String? = entity.seriesKey
                if (_tmpSeriesKey == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpSeriesKey)
                }
                // storage_tier and ng_evaluated_version are non-null in the entity and are always
                // bound directly, without a null branch.
                statement.bindText(14, entity.storageTier)
                statement.bindLong(15, entity.ngEvaluatedVersion)
            }
        }, object : EntityDeleteOrUpdateAdapter<V2ThreadEntity>() {
            // The UPDATE half matches on thread_key alone and rewrites every other column from the
            // entity, including nullable ones. A null field in the entity therefore clears the
            // stored value.
            protected override fun createQuery(): String =
                "UPDATE `threads` SET `thread_key` = ?,`board_key` = ?,`source` = ?,`source_thread_id` = ?,`title` = ?,`created_at_raw` = ?,`last_updated_at_raw` = ?,`last_response_no` = ?,`total_responses` = ?,`view_count` = ?,`last_fetched_at` = ?,`last_updated_at` = ?,`series_key` = ?,`storage_tier` = ?,`ng_evaluated_version` = ? WHERE `thread_key` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: V2ThreadEntity) {
                statement.bindLong(1, entity.threadKey)
                statement.bindLong(2, entity.boardKey)
                statement.bindText(3, entity.source)
                statement.bindText(4, entity.sourceThreadId)
                statement.bindText(5, entity.title)
                val _tmpCreatedAtRaw: String? = entity.createdAtRaw
                if (_tmpCreatedAtRaw == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpCreatedAtRaw)
                }
                val _tmpLastUpdatedAtRaw: String? = entity.lastUpdatedAtRaw
                if (_tmpLastUpdatedAtRaw == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpLastUpdatedAtRaw)
                }
                val _tmpLastResponseNo: Long? = entity.lastResponseNo?.toLong()
                if (_tmpLastResponseNo == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, _tmpLastResponseNo)
                }
                val _tmpTotalResponses: Long? = entity.totalResponses?.toLong()
                if (_tmpTotalResponses == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmpTotalResponses)
                }
                val _tmpViewCount: Long? = entity.viewCount?.toLong()
                if (_tmpViewCount == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindLong(10, _tmpViewCount)
                }
                val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
                if (_tmpLastFetchedAt == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindLong(11, _tmpLastFetchedAt)
                }
                val _tmpLastUpdatedAt: Long? = entity.lastUpdatedAt
                if (_tmpLastUpdatedAt == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindLong(12, _tmpLastUpdatedAt)
                }
                val _tmpSeriesKey: String? = entity.seriesKey
                if (_tmpSeriesKey == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpSeriesKey)
                }
                statement.bindText(14, entity.storageTier)
                statement.bindLong(15, entity.ngEvaluatedVersion)
                statement.bindLong(16, entity.threadKey)
            }
        })
        // Routes are upserted on thread_route_key. The INSERT again routes key 0 through nullif,
        // so a route entity created before it has a key is inserted as a new row.
        this.__upsertAdapterOfV2ThreadRouteEntity = EntityUpsertAdapter<V2ThreadRouteEntity>(object :
            EntityInsertAdapter<V2ThreadRouteEntity>() {
            protected override fun createQuery(): String =
                "INSERT INTO `thread_routes` (`thread_route_key`,`thread_key`,`board_key`,`board_route_key`,`source_url`,`thread_list_page`,`thread_list_order`,`last_seen_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: V2ThreadRouteEntity) {
                statement.bindLong(1, entity.threadRouteKey)
                statement.bindLong(2, entity.threadKey)
                statement.bindLong(3, entity.boardKey)
                statement.bindLong(4, entity.boardRouteKey)
                statement.bindText(5, entity.sourceUrl)
                // A route with no current list placement keeps NULL page and order. The
                // placement-clearing updates further down set both columns back to NULL together.
                val _tmpThreadListPage: Long? = entity.threadListPage?.toLong()
                if (_tmpThreadListPage == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpThreadListPage)
                }
                val _tmpThreadListOrder: Long? = entity.threadListOrder?.toLong()
                if (_tmpThreadListOrder == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, _tmpThreadListOrder)
                }
                statement.bindLong(8, entity.lastSeenAt)
            }
        }, object : EntityDeleteOrUpdateAdapter<V2ThreadRouteEntity>() {
            protected override fun createQuery(): String =
                "UPDATE `thread_routes` SET `thread_route_key` = ?,`thread_key` = ?,`board_key` = ?,`board_route_key` = ?,`source_url` = ?,`thread_list_page` = ?,`thread_list_order` = ?,`last_seen_at` = ? WHERE `thread_route_key` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: V2ThreadRouteEntity) {
                statement.bindLong(1, entity.threadRouteKey)
                statement.bindLong(2, entity.threadKey)
                statement.bindLong(3, entity.boardKey)
                statement.bindLong(4, entity.boardRouteKey)
                statement.bindText(5, entity.sourceUrl)
                val _tmpThreadListPage: Long? = entity.threadListPage?.toLong()
                if (_tmpThreadListPage == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpThreadListPage)
                }
                val _tmpThreadListOrder: Long? = entity.threadListOrder?.toLong()
                if (_tmpThreadListOrder == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, _tmpThreadListOrder)
                }
                statement.bindLong(8, entity.lastSeenAt)
                // The ninth placeholder binds the route key for the WHERE clause.
                statement.bindLong(9, entity.threadRouteKey)
            }
        })
        // The UPDATE half matches on thread_key and relation_type. Writing a second link of the
        // same relation for a thread overwrites the earlier target through this branch.
        this.__upsertAdapterOfV2ThreadLinkEntity = EntityUpsertAdapter<V2ThreadLinkEntity>(object :
            EntityInsertAdapter<V2ThreadLinkEntity>() {
            protected override fun createQuery(): String =
                "INSERT INTO `thread_links` (`thread_key`,`relation_type`,`target_thread_key`,`target_source_thread_id`,`target_title`,`target_source_url`) VALUES (?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: V2ThreadLinkEntity) {
                statement.bindLong(1, entity.threadKey)
                statement.bindText(2, entity.relationType)
                // A target may be known only by its source thread id. In that case
                // target_thread_key stays NULL while target_source_thread_id is always set;
                // updatePrevious/NextThreadReferences later fill the key by lookup.
                val _tmpTargetThreadKey: Long? = entity.targetThreadKey
                if (_tmpTargetThreadKey == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpTargetThreadKey)
                }
                statement.bindText(4, entity.targetSourceThreadId)
                // bindText returns Unit, which is non-null, so the elvis branch runs only when
                // targetTitle is null and binds SQL NULL in its place.
                entity.targetTitle?.let { statement.bindText(5, it) } ?: statement.bindNull(5)
                entity.targetSourceUrl?.let { statement.bindText(6, it) } ?: statement.bindNull(6)
            }
        }, object : EntityDeleteOrUpdateAdapter<V2ThreadLinkEntity>() {
            protected override fun createQuery(): String =
                "UPDATE `thread_links` SET `thread_key` = ?,`relation_type` = ?,`target_thread_key` = ?,`target_source_thread_id` = ?,`target_title` = ?,`target_source_url` = ? WHERE `thread_key` = ? AND `relation_type` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: V2ThreadLinkEntity) {
                statement.bindLong(1, entity.threadKey)
                statement.bindText(2, entity.relationType)
                val _tmpTargetThreadKey: Long? = entity.targetThreadKey
                if (_tmpTargetThreadKey == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpTargetThreadKey)
                }
                statement.bindText(4, entity.targetSourceThreadId)
                entity.targetTitle?.let { statement.bindText(5, it) } ?: statement.bindNull(5)
                entity.targetSourceUrl?.let { statement.bindText(6, it) } ?: statement.bindNull(6)
                statement.bindLong(7, entity.threadKey)
                // Placeholders 7 and 8 bind the (thread_key, relation_type) pair that locates the
                // existing link.
                statement.bindText(8, entity.relationType)
            }
        })
        // A favorite is upserted on thread_key, so a thread has at most one favorite row.
        // Upserting again updates preferred_thread_route_key and added_at in place.
        this.__upsertAdapterOfV2FavoriteThreadEntity = EntityUpsertAdapter<V2FavoriteThreadEntity>(object :
            EntityInsertAdapter<V2FavoriteThreadEntity>() {
            protected override fun createQuery(): String =
                "INSERT INTO `favorite_threads` (`thread_key`,`preferred_thread_route_key`,`added_at`) VALUES (?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadEntity) {
                statement.bindLong(1, entity.threadKey)
                statement.bindLong(2, entity.preferredThreadRouteKey)
                statement.bindLong(3, entity.addedAt)
            }
        }, object : EntityDeleteOrUpdateAdapter<V2FavoriteThreadEntity>() {
            protected override fun createQuery(): String =
                "UPDATE `favorite_threads` SET `thread_key` = ?,`preferred_thread_route_key` = ?,`added_at` = ? WHERE `thread_key` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadEntity) {
                statement.bindLong(1, entity.threadKey)
                statement.bindLong(2, entity.preferredThreadRouteKey)
                statement.bindLong(3, entity.addedAt)
                statement.bindLong(4, entity.threadKey)
            }
        })
    }

    /**
     * performSuspending is called with isReadOnly false and inTransaction true, so the insert runs
     * on a writer connection inside its own transaction.
     */
    protected override suspend fun insertBoardAssignment(assignment: V2FavoriteThreadGroupBoardEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfV2FavoriteThreadGroupBoardEntity.insert(_connection, assignment)
    }

    /**
     * The whole list is written inside one transaction, so a failure on any element rolls back the
     * elements this call had already stored. An empty list writes nothing.
     */
    protected override suspend fun insertResponses(responses: List<V2ResponseEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfV2ResponseEntity.insert(_connection, responses)
    }

    protected override suspend fun insertAnchors(anchors: List<V2ResponseAnchorEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfV2ResponseAnchorEntity.insert(_connection, anchors)
    }

    /**
     * Runs the inherited body inside one transaction and returns its Long unchanged. An exception
     * thrown inside rolls back every write the body made before rethrowing, so no half-created
     * thread reference survives.
     */
    public override suspend fun ensureSearchThreadReference(
        route: SourceRoute,
        title: String,
        totalResponses: Int?,
        viewCount: Int?,
        now: Long,
    ): Long = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.ensureSearchThreadReference(
        route,
        title,
        totalResponses,
        viewCount,
        now
        )
    }

    /**
     * Runs the inherited body in one transaction and passes its Boolean back unchanged.
     */
    public override suspend fun saveReaderPosition(
        threadId: String,
        responseNo: Int,
        updatedAt: Long,
    ): Boolean = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.saveReaderPosition(threadId, responseNo, updatedAt)
    }

    /**
     * Both thread ids are handed to the inherited body as given. The transaction means its reads
     * and writes for the merge commit together or not at all.
     */
    public override suspend fun mergeReaderPosition(oldThreadId: String, newThreadId: String): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.mergeReaderPosition(oldThreadId, newThreadId)
    }

    /**
     * Same wrapping as saveReaderPosition: one transaction around the inherited body, whose
     * Boolean result is returned unchanged.
     */
    public override suspend fun restoreReaderPosition(
        threadId: String,
        responseNo: Int,
        updatedAt: Long,
    ): Boolean = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.restoreReaderPosition(threadId, responseNo, updatedAt)
    }

    /**
     * The whole batch, including the preserveListPlacement handling done by the inherited body,
     * commits as a single transaction. A failure partway through leaves none of the list's threads
     * changed.
     */
    public override suspend fun upsertThreads(threads: List<ThreadEntity>, preserveListPlacement: Boolean): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.upsertThreads(threads, preserveListPlacement)
    }

    /**
     * Wraps the inherited body in a transaction so every statement it issues for this board route
     * and page commits together.
     */
    public override suspend fun clearThreadListPlacementForRoutePage(boardRouteKey: Long, page: Int): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.clearThreadListPlacementForRoutePage(boardRouteKey, page)
    }

    /**
     * threadIds is passed through untouched. Its emptiness rules are set by the NotIn statements
     * further down, where an empty list makes NOT IN true for every row.
     */
    public override suspend fun clearThreadListPlacementForRoutePageNotIn(
        boardRouteKey: Long,
        page: Int,
        threadIds: List<String>,
    ): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.clearThreadListPlacementForRoutePageNotIn(boardRouteKey, page, threadIds)
    }

    /**
     * The cross-board entry write, including any lookups the inherited body performs first, runs
     * as one transaction. A nullable order is passed through as given.
     */
    public override suspend fun saveCrossBoardListEntry(
        listBoardRouteKey: Long,
        threadId: String,
        threadRouteKey: Long,
        page: Int,
        order: Int?,
        seenAt: Long,
    ): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.saveCrossBoardListEntry(listBoardRouteKey, threadId, threadRouteKey, page,
            order, seenAt)
    }

    /**
     * Both overloads of updateThreadFavoriteState run their inherited body in one transaction.
     * This one passes no preferred route key.
     */
    public override suspend fun updateThreadFavoriteState(
        threadId: String,
        isFavorite: Boolean,
        favoriteAddedAt: Long?,
    ): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.updateThreadFavoriteState(threadId, isFavorite, favoriteAddedAt)
    }

    /**
     * This overload also passes a preferred thread route key, which may be null, through to the
     * inherited body.
     */
    public override suspend fun updateThreadFavoriteState(
        threadId: String,
        isFavorite: Boolean,
        favoriteAddedAt: Long?,
        preferredThreadRouteKey: Long?,
    ): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.updateThreadFavoriteState(threadId, isFavorite, favoriteAddedAt,
            preferredThreadRouteKey)
    }

    /**
     * Runs the inherited restore of a favorite and its route in one transaction, so a restore that
     * fails midway leaves no partial favorite behind.
     */
    public override suspend fun restoreFavoriteThreadRoute(
        threadId: String,
        sourceUrl: String,
        addedAt: Long,
    ): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.restoreFavoriteThreadRoute(threadId, sourceUrl, addedAt)
    }

    /**
     * Accepts the shared ResponseEntity type. Whatever the inherited body writes for the list
     * commits as one transaction.
     */
    public override suspend fun upsertResponses(responses: List<ResponseEntity>): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.upsertResponses(responses)
    }

    /**
     * Anchors from the shared ResponseAnchorEntity type are handled by the inherited body inside
     * one transaction.
     */
    public override suspend fun upsertResponseAnchors(anchors: List<ResponseAnchorEntity>): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeThreadDao_Impl.upsertResponseAnchors(anchors)
    }

    /**
     * Runs in its own transaction. When the inherited transactional methods above call it, Room
     * nests it in their transaction rather than committing separately.
     */
    protected override suspend fun upsertReaderPosition(position: V2ThreadReaderPositionEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfV2ThreadReaderPositionEntity.upsert(_connection, position)
    }

    /**
     * Public entry point straight to the list-entry upsert adapter, on a writer connection inside
     * a transaction.
     */
    public override suspend fun upsertListEntry(entry: V2ThreadListEntry): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfV2ThreadListEntry.upsert(_connection, entry)
    }

    /**
     * upsertAndReturnId reports the row id when the INSERT branch succeeds. That Long is returned
     * unchanged so callers can learn the key SQLite assigned to a thread inserted with key 0.
     */
    protected override suspend fun upsertThreadIdentity(thread: V2ThreadEntity): Long = performSuspending(__db, false, true) { _connection ->
        return@performSuspending __upsertAdapterOfV2ThreadEntity.upsertAndReturnId(_connection, thread)
    }

    protected override suspend fun upsertThreadRoute(route: V2ThreadRouteEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfV2ThreadRouteEntity.upsert(_connection, route)
    }

    /**
     * A write goes through the upsert, so an existing link with the same thread and relation is
     * overwritten rather than duplicated.
     */
    protected override suspend fun writeThreadLink(link: V2ThreadLinkEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfV2ThreadLinkEntity.upsert(_connection, link)
    }

    protected override suspend fun upsertFavoriteThread(favorite: V2FavoriteThreadEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfV2FavoriteThreadEntity.upsert(_connection, favorite)
    }

    /**
     * Reads the saved reader position for a source thread id, or null when the thread or its
     * position is missing.
     */
    public override suspend fun getReaderPosition(threadId: String): V2ThreadReaderPositionEntity? {
        // Positions are keyed by the internal thread_key while callers know only the source thread
        // id. The INNER JOIN through threads translates one to the other and filters on the single
        // source value.
        val _sql: String = """
        |
        |        SELECT p.* FROM thread_reader_positions p
        |        INNER JOIN threads t ON t.thread_key = p.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ? LIMIT 1
        |    
        """.trimMargin()
        // isReadOnly true and inTransaction false: a one-shot read on a reader connection.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                // SELECT p.* leaves column order to the table definition, so indices are looked up
                // by name. A renamed or missing column makes getColumnIndexOrThrow throw instead
                // of reading the wrong slot.
                val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
                val _columnIndexOfLastViewedResponseNo: Int = getColumnIndexOrThrow(_stmt, "last_viewed_response_no")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                val _result: V2ThreadReaderPositionEntity?
                if (_stmt.step()) {
                    val _tmpThreadKey: Long
                    _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
                    val _tmpLastViewedResponseNo: Int
                    // The stored Long is narrowed to Int with toInt. A value outside Int range
                    // would wrap rather than fail, so response numbers are assumed to fit.
                    _tmpLastViewedResponseNo = _stmt.getLong(_columnIndexOfLastViewedResponseNo).toInt()
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _result = V2ThreadReaderPositionEntity(_tmpThreadKey,_tmpLastViewedResponseNo,_tmpUpdatedAt)
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closing in finally releases the prepared statement even when binding, stepping
                // or mapping throws. Every query method below follows the same try/finally shape.
                _stmt.close()
            }
        }
    }

    /**
     * Counts every row in threads, whatever its source.
     */
    public override suspend fun threadCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM threads"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                // COUNT(*) without GROUP BY yields exactly one row even on an empty table, giving
                // 0. The else branch only covers a step that reports no row.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Builds the full ThreadEntity for a source thread id by joining its chosen route, board,
     * favorite and previous/next links. Returns null when the thread or its chosen route is
     * missing.
     */
    public override suspend fun getThread(threadId: String): ThreadEntity? {
        // The chosen CTE picks one route to represent the thread: the route stored in history,
        // else the favorite's preferred route, else the lowest route key. Example: no history, a
        // favorite preferring route 7, routes 3 and 7 existing gives route 7; with neither history
        // nor favorite it gives route 3.
        val _sql: String = """
        |
        |        WITH chosen AS (
        |            SELECT
        |                t.thread_key,
        |                COALESCE(
        |                    h.thread_route_key,
        |                    ft.preferred_thread_route_key,
        |                    (SELECT MIN(tr0.thread_route_key) FROM thread_routes tr0 WHERE tr0.thread_key = t.thread_key)
        |                ) AS thread_route_key
        |            FROM threads t
        |            LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |            LEFT JOIN thread_history h ON h.thread_key = t.thread_key
        |            WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |            LIMIT 1
        |        )
        |        SELECT
        |            t.source_thread_id AS thread_id,
        |            b.source_board_id AS board_id,
        |            t.title AS title,
        |            tr.source_url AS source_url,
        |            tr.thread_list_page AS thread_list_page,
        |            tr.thread_list_order AS thread_list_order,
        |            t.created_at_raw AS created_at_raw,
        |            t.last_updated_at_raw AS last_updated_at_raw,
        |            t.last_response_no AS last_response_no,
        |            t.total_responses AS total_responses,
        |            t.view_count AS view_count,
        |            t.last_fetched_at AS last_fetched_at,
        |            t.last_updated_at AS last_updated_at,
        |            previous.target_source_thread_id AS previous_thread_id,
        |            previous.target_title AS previous_thread_title,
        |            previous.target_source_url AS previous_thread_url,
        |            next.target_source_thread_id AS next_thread_id,
        |            next.target_title AS next_thread_title,
        |            next.target_source_url AS next_thread_url,
        |            t.series_key AS series_key,
        |            CASE WHEN ft.thread_key IS NULL THEN 0 ELSE 1 END AS is_favorite,
        |            ft.added_at AS favorite_added_at,
        |            t.storage_tier AS storage_tier,
        |            t.ng_evaluated_version AS ng_evaluated_version
        |        FROM chosen c
        |        INNER JOIN threads t ON t.thread_key = c.thread_key
        |        INNER JOIN boards b ON b.board_key = t.board_key
        |        INNER JOIN thread_routes tr ON tr.thread_route_key = c.thread_route_key
        |        LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |        LEFT JOIN thread_links previous
        |            ON previous.thread_key = t.thread_key AND previous.relation_type = 'previous'
        |        LEFT JOIN thread_links next
        |            ON next.thread_key = t.thread_key AND next.relation_type = 'next'
        |        LIMIT 1
        |        
        """.trimMargin()
        // Unlike the name-based lookups used with SELECT *, this query fixes its column order, so
        // the indices below are constants.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                // The 24 indices mirror the SELECT list, from 0 for thread_id to 23 for
                // ng_evaluated_version. Adding, removing or reordering a column in the SQL
                // requires renumbering them.
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfBoardId: Int = 1
                val _columnIndexOfTitle: Int = 2
                val _columnIndexOfSourceUrl: Int = 3
                val _columnIndexOfThreadListPage: Int = 4
                val _columnIndexOfThreadListOrder: Int = 5
                val _columnIndexOfCreatedAtRaw: Int = 6
                val _columnIndexOfLastUpdatedAtRaw: Int = 7
                val _columnIndexOfLastResponseNo: Int = 8
                val _columnIndexOfTotalResponses: Int = 9
                val _columnIndexOfViewCount: Int = 10
                val _columnIndexOfLastFetchedAt: Int = 11
                val _columnIndexOfLastUpdatedAt: Int = 12
                val _columnIndexOfPreviousThreadId: Int = 13
                val _columnIndexOfPreviousThreadTitle: Int = 14
                val _columnIndexOfPreviousThreadUrl: Int = 15
                val _columnIndexOfNextThreadId: Int = 16
                val _columnIndexOfNextThreadTitle: Int = 17
                val _columnIndexOfNextThreadUrl: Int = 18
                val _columnIndexOfSeriesKey: Int = 19
                val _columnIndexOfIsFavorite: Int = 20
                val _columnIndexOfFavoriteAddedAt: Int = 21
                val _columnIndexOfStorageTier: Int = 22
                val _columnIndexOfNgEvaluatedVersion: Int = 23
                val _result: ThreadEntity?
                if (_stmt.step()) {
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpBoardId: String
                    _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    // source_url comes from the chosen route, so the same thread can report a
                    // different URL once its history route or preferred route changes.
                    val _tmpSourceUrl: String
                    _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    val _tmpThreadListPage: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListPage)) {
                        _tmpThreadListPage = null
                    } else {
                        _tmpThreadListPage = _stmt.getLong(_columnIndexOfThreadListPage).toInt()
                    }
                    val _tmpThreadListOrder: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListOrder)) {
                        _tmpThreadListOrder = null
                    } else {
                        _tmpThreadListOrder = _stmt.getLong(_columnIndexOfThreadListOrder).toInt()
                    }
                    val _tmpCreatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfCreatedAtRaw)) {
                        _tmpCreatedAtRaw = null
                    } else {
                        _tmpCreatedAtRaw = _stmt.getText(_columnIndexOfCreatedAtRaw)
                    }
                    val _tmpLastUpdatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAtRaw)) {
                        _tmpLastUpdatedAtRaw = null
                    } else {
                        _tmpLastUpdatedAtRaw = _stmt.getText(_columnIndexOfLastUpdatedAtRaw)
                    }
                    val _tmpLastResponseNo: Int?
                    if (_stmt.isNull(_columnIndexOfLastResponseNo)) {
                        _tmpLastResponseNo = null
                    } else {
                        _tmpLastResponseNo = _stmt.getLong(_columnIndexOfLastResponseNo).toInt()
                    }
                    val _tmpTotalResponses: Int?
                    if (_stmt.isNull(_columnIndexOfTotalResponses)) {
                        _tmpTotalResponses = null
                    } else {
                        _tmpTotalResponses = _stmt.getLong(_columnIndexOfTotalResponses).toInt()
                    }
                    val _tmpViewCount: Int?
                    if (_stmt.isNull(_columnIndexOfViewCount)) {
                        _tmpViewCount = null
                    } else {
                        _tmpViewCount = _stmt.getLong(_columnIndexOfViewCount).toInt()
                    }
                    val _tmpLastFetchedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
                        _tmpLastFetchedAt = null
                    } else {
                        _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    // The previous and next columns come from LEFT JOINs. A thread without such a
                    // link yields NULLs, which become null fields here rather than dropping the
                    // row.
                    val _tmpPreviousThreadId: String?
                    if (_stmt.isNull(_columnIndexOfPreviousThreadId)) {
                        _tmpPreviousThreadId = null
                    } else {
                        _tmpPreviousThreadId = _stmt.getText(_columnIndexOfPreviousThreadId)
                    }
                    val _tmpPreviousThreadTitle: String?
                    if (_stmt.isNull(_columnIndexOfPreviousThreadTitle)) {
                        _tmpPreviousThreadTitle = null
                    } else {
                        _tmpPreviousThreadTitle = _stmt.getText(_columnIndexOfPreviousThreadTitle)
                    }
                    val _tmpPreviousThreadUrl: String?
                    if (_stmt.isNull(_columnIndexOfPreviousThreadUrl)) {
                        _tmpPreviousThreadUrl = null
                    } else {
                        _tmpPreviousThreadUrl = _stmt.getText(_columnIndexOfPreviousThreadUrl)
                    }
                    val _tmpNextThreadId: String?
                    if (_stmt.isNull(_columnIndexOfNextThreadId)) {
                        _tmpNextThreadId = null
                    } else {
                        _tmpNextThreadId = _stmt.getText(_columnIndexOfNextThreadId)
                    }
                    val _tmpNextThreadTitle: String?
                    if (_stmt.isNull(_columnIndexOfNextThreadTitle)) {
                        _tmpNextThreadTitle = null
                    } else {
                        _tmpNextThreadTitle = _stmt.getText(_columnIndexOfNextThreadTitle)
                    }
                    val _tmpNextThreadUrl: String?
                    if (_stmt.isNull(_columnIndexOfNextThreadUrl)) {
                        _tmpNextThreadUrl = null
                    } else {
                        _tmpNextThreadUrl = _stmt.getText(_columnIndexOfNextThreadUrl)
                    }
                    val _tmpSeriesKey: String?
                    if (_stmt.isNull(_columnIndexOfSeriesKey)) {
                        _tmpSeriesKey = null
                    } else {
                        _tmpSeriesKey = _stmt.getText(_columnIndexOfSeriesKey)
                    }
                    // is_favorite comes from a CASE that yields 0 or 1 depending on whether a
                    // favorite_threads row exists. Non-zero maps to true.
                    val _tmpIsFavorite: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp != 0
                    // favorite_added_at is NULL whenever the thread is not a favorite, so it is
                    // null exactly when isFavorite is false.
                    val _tmpFavoriteAddedAt: Long?
                    if (_stmt.isNull(_columnIndexOfFavoriteAddedAt)) {
                        _tmpFavoriteAddedAt = null
                    } else {
                        _tmpFavoriteAddedAt = _stmt.getLong(_columnIndexOfFavoriteAddedAt)
                    }
                    val _tmpStorageTier: String
                    _tmpStorageTier = _stmt.getText(_columnIndexOfStorageTier)
                    val _tmpNgEvaluatedVersion: Long
                    _tmpNgEvaluatedVersion = _stmt.getLong(_columnIndexOfNgEvaluatedVersion)
                    // Arguments are positional and must follow the ThreadEntity constructor order
                    // exactly.
                    _result =
                        ThreadEntity(_tmpThreadId,_tmpBoardId,_tmpTitle,_tmpSourceUrl,_tmpThreadListPage,_tmpThreadListOrder,_tmpCreatedAtRaw,_tmpLastUpdatedAtRaw,_tmpLastResponseNo,_tmpTotalResponses,_tmpViewCount,_tmpLastFetchedAt,_tmpLastUpdatedAt,_tmpPreviousThreadId,_tmpPreviousThreadTitle,_tmpPreviousThreadUrl,_tmpNextThreadId,_tmpNextThreadTitle,_tmpNextThreadUrl,_tmpSeriesKey,_tmpIsFavorite,_tmpFavoriteAddedAt,_tmpStorageTier,_tmpNgEvaluatedVersion)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits the thread's display metadata, including board name, area id and board route key, and
     * re-emits on every relevant table change.
     */
    public override fun observeThreadMeta(threadId: String): Flow<ThreadMetaRow?> {
        // Uses the same route choice as getThread, then joins the route's board route and area.
        // areaId is the area's acode alone when source_ctrid equals '0'; otherwise it is acode, a
        // colon and ctrid, so acode "A" with ctrid "B" gives "A:B".
        val _sql: String = """
        |
        |        WITH chosen AS (
        |            SELECT
        |                t.thread_key,
        |                COALESCE(
        |                    h.thread_route_key,
        |                    ft.preferred_thread_route_key,
        |                    (SELECT MIN(tr0.thread_route_key) FROM thread_routes tr0 WHERE tr0.thread_key = t.thread_key)
        |                ) AS thread_route_key
        |            FROM threads t
        |            LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |            LEFT JOIN thread_history h ON h.thread_key = t.thread_key
        |            WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |            LIMIT 1
        |        )
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            b.source_board_id AS boardId,
        |            b.canonical_name AS boardName,
        |            CASE
        |                WHEN a.source_ctrid = '0' THEN a.source_acode
        |                ELSE a.source_acode || ':' || a.source_ctrid
        |            END AS areaId,
        |            t.title AS title,
        |            t.total_responses AS totalResponses,
        |            tr.source_url AS sourceUrl,
        |            CASE WHEN ft.thread_key IS NULL THEN 0 ELSE 1 END AS isFavorite,
        |            previous.target_source_thread_id AS previousThreadId,
        |            previous.target_title AS previousThreadTitle,
        |            previous.target_source_url AS previousThreadUrl,
        |            next.target_source_thread_id AS nextThreadId,
        |            next.target_title AS nextThreadTitle,
        |            next.target_source_url AS nextThreadUrl,
        |            br.board_route_key AS boardRouteKey
        |        FROM chosen c
        |        INNER JOIN threads t ON t.thread_key = c.thread_key
        |        INNER JOIN boards b ON b.board_key = t.board_key
        |        INNER JOIN thread_routes tr ON tr.thread_route_key = c.thread_route_key
        |        INNER JOIN board_routes br ON br.board_route_key = tr.board_route_key
        |        INNER JOIN areas a ON a.area_key = br.area_key
        |        LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |        LEFT JOIN thread_links previous
        |            ON previous.thread_key = t.thread_key AND previous.relation_type = 'previous'
        |        LEFT JOIN thread_links next
        |            ON next.thread_key = t.thread_key AND next.relation_type = 'next'
        |        LIMIT 1
        |        
        """.trimMargin()
        // The Flow re-runs the query without a transaction whenever any of these eight tables is
        // invalidated. A table joined in the SQL but left out of this list would leave emissions
        // stale after changes to it.
        return createFlow(__db, false, arrayOf("thread_routes",
                "threads",
                "favorite_threads",
                "thread_history",
                "boards",
                "board_routes",
                "areas",
                "thread_links")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfBoardId: Int = 1
                val _columnIndexOfBoardName: Int = 2
                val _columnIndexOfAreaId: Int = 3
                val _columnIndexOfTitle: Int = 4
                val _columnIndexOfTotalResponses: Int = 5
                val _columnIndexOfSourceUrl: Int = 6
                val _columnIndexOfIsFavorite: Int = 7
                val _columnIndexOfPreviousThreadId: Int = 8
                val _columnIndexOfPreviousThreadTitle: Int = 9
                val _columnIndexOfPreviousThreadUrl: Int = 10
                val _columnIndexOfNextThreadId: Int = 11
                val _columnIndexOfNextThreadTitle: Int = 12
                val _columnIndexOfNextThreadUrl: Int = 13
                val _columnIndexOfBoardRouteKey: Int = 14
                val _result: ThreadMetaRow?
                if (_stmt.step()) {
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpBoardId: String
                    _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
                    val _tmpBoardName: String
                    _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
                    val _tmpAreaId: String
                    _tmpAreaId = _stmt.getText(_columnIndexOfAreaId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpTotalResponses: Int?
                    if (_stmt.isNull(_columnIndexOfTotalResponses)) {
                        _tmpTotalResponses = null
                    } else {
                        _tmpTotalResponses = _stmt.getLong(_columnIndexOfTotalResponses).toInt()
                    }
                    val _tmpSourceUrl: String
                    _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    val _tmpIsFavorite: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp != 0
                    val _tmpPreviousThreadId: String?
                    if (_stmt.isNull(_columnIndexOfPreviousThreadId)) {
                        _tmpPreviousThreadId = null
                    } else {
                        _tmpPreviousThreadId = _stmt.getText(_columnIndexOfPreviousThreadId)
                    }
                    val _tmpPreviousThreadTitle: String?
                    if (_stmt.isNull(_columnIndexOfPreviousThreadTitle)) {
                        _tmpPreviousThreadTitle = null
                    } else {
                        _tmpPreviousThreadTitle = _stmt.getText(_columnIndexOfPreviousThreadTitle)
                    }
                    val _tmpPreviousThreadUrl: String?
                    if (_stmt.isNull(_columnIndexOfPreviousThreadUrl)) {
                        _tmpPreviousThreadUrl = null
                    } else {
                        _tmpPreviousThreadUrl = _stmt.getText(_columnIndexOfPreviousThreadUrl)
                    }
                    val _tmpNextThreadId: String?
                    if (_stmt.isNull(_columnIndexOfNextThreadId)) {
                        _tmpNextThreadId = null
                    } else {
                        _tmpNextThreadId = _stmt.getText(_columnIndexOfNextThreadId)
                    }
                    val _tmpNextThreadTitle: String?
                    if (_stmt.isNull(_columnIndexOfNextThreadTitle)) {
                        _tmpNextThreadTitle = null
                    } else {
                        _tmpNextThreadTitle = _stmt.getText(_columnIndexOfNextThreadTitle)
                    }
                    val _tmpNextThreadUrl: String?
                    if (_stmt.isNull(_columnIndexOfNextThreadUrl)) {
                        _tmpNextThreadUrl = null
                    } else {
                        _tmpNextThreadUrl = _stmt.getText(_columnIndexOfNextThreadUrl)
                    }
                    // The column comes from an INNER JOIN and is never NULL for an emitted row,
                    // but it is still read through the nullable path to fit ThreadMetaRow's Long?
                    // field.
                    val _tmpBoardRouteKey: Long?
                    if (_stmt.isNull(_columnIndexOfBoardRouteKey)) {
                        _tmpBoardRouteKey = null
                    } else {
                        _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
                    }
                    _result =
                        ThreadMetaRow(_tmpThreadId,_tmpBoardId,_tmpBoardName,_tmpAreaId,_tmpTitle,_tmpTotalResponses,_tmpSourceUrl,_tmpIsFavorite,_tmpPreviousThreadId,_tmpPreviousThreadTitle,_tmpPreviousThreadUrl,_tmpNextThreadId,_tmpNextThreadTitle,_tmpNextThreadUrl,_tmpBoardRouteKey)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts rows, not distinct threads. A thread with two routes on the same board and page would
     * be counted twice.
     */
    public override suspend fun countThreads(boardId: String, page: Int): Int {
        // Filters on the route's board_key and its stored thread_list_page. Routes whose placement
        // was cleared to NULL never match any page.
        val _sql: String = """
        |
        |        SELECT COUNT(*)
        |        FROM thread_routes tr
        |        INNER JOIN threads t ON t.thread_key = tr.thread_key
        |        INNER JOIN boards b ON b.board_key = tr.board_key
        |        WHERE b.source = 'bakusai' AND b.source_board_id = ?
        |          AND tr.thread_list_page = ?
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, boardId)
                _argIndex = 2
                // The Int page is widened to Long for binding, since SQLite placeholders take
                // integers as Long.
                _stmt.bindLong(_argIndex, page.toLong())
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getThreadListLastFetchedAt(boardId: String, page: Int): Long? {
        // Takes the latest last_fetched_at among threads currently placed on the board page. A
        // NULL timestamp on one thread is ignored by MAX.
        val _sql: String = """
        |
        |        SELECT MAX(t.last_fetched_at)
        |        FROM thread_routes tr
        |        INNER JOIN threads t ON t.thread_key = tr.thread_key
        |        INNER JOIN boards b ON b.board_key = tr.board_key
        |        WHERE b.source = 'bakusai' AND b.source_board_id = ?
        |          AND tr.thread_list_page = ?
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, boardId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observes the thread list of a board page by board id, using only the placement stored on
     * each thread_routes row.
     */
    public override fun observeThreads(boardId: String, page: Int): Flow<List<ThreadRow>> {
        // Rows with a list order come first in ascending order, unplaced rows come last, and ties
        // are broken by source_thread_id descending as text. Example: orders 2, NULL and 1 sort as
        // 1, 2, NULL.
        val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            b.source_board_id AS boardId,
        |            t.title AS title,
        |            tr.source_url AS sourceUrl,
        |            tr.thread_list_page AS threadListPage,
        |            tr.thread_list_order AS threadListOrder,
        |            t.total_responses AS totalResponses,
        |            t.view_count AS viewCount,
        |            t.last_updated_at_raw AS lastUpdatedAtRaw,
        |            t.last_fetched_at AS lastFetchedAt,
        |            CASE WHEN ft.thread_key IS NULL THEN 0 ELSE 1 END AS isFavorite,
        |            tr.board_route_key AS boardRouteKey,
        |            tr.thread_route_key AS threadRouteKey
        |        FROM thread_routes tr
        |        INNER JOIN threads t ON t.thread_key = tr.thread_key
        |        INNER JOIN boards b ON b.board_key = tr.board_key
        |        LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |        WHERE b.source = 'bakusai' AND b.source_board_id = ?
        |          AND tr.thread_list_page = ?
        |        ORDER BY
        |            CASE WHEN tr.thread_list_order IS NULL THEN 1 ELSE 0 END,
        |            tr.thread_list_order ASC,
        |            t.source_thread_id DESC
        |        
        """.trimMargin()
        // The Flow listens on the four tables the query reads. Favoriting a thread therefore
        // re-emits the list with isFavorite updated.
        return createFlow(__db, false, arrayOf("thread_routes", "threads", "boards", "favorite_threads")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, boardId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfBoardId: Int = 1
                val _columnIndexOfTitle: Int = 2
                val _columnIndexOfSourceUrl: Int = 3
                val _columnIndexOfThreadListPage: Int = 4
                val _columnIndexOfThreadListOrder: Int = 5
                val _columnIndexOfTotalResponses: Int = 6
                val _columnIndexOfViewCount: Int = 7
                val _columnIndexOfLastUpdatedAtRaw: Int = 8
                val _columnIndexOfLastFetchedAt: Int = 9
                val _columnIndexOfIsFavorite: Int = 10
                val _columnIndexOfBoardRouteKey: Int = 11
                val _columnIndexOfThreadRouteKey: Int = 12
                val _result: MutableList<ThreadRow> = mutableListOf()
                // Every matching row is mapped in query order. An empty page emits an empty list,
                // never null.
                while (_stmt.step()) {
                    val _item: ThreadRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpBoardId: String
                    _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpSourceUrl: String
                    _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    val _tmpThreadListPage: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListPage)) {
                        _tmpThreadListPage = null
                    } else {
                        _tmpThreadListPage = _stmt.getLong(_columnIndexOfThreadListPage).toInt()
                    }
                    val _tmpThreadListOrder: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListOrder)) {
                        _tmpThreadListOrder = null
                    } else {
                        _tmpThreadListOrder = _stmt.getLong(_columnIndexOfThreadListOrder).toInt()
                    }
                    val _tmpTotalResponses: Int?
                    if (_stmt.isNull(_columnIndexOfTotalResponses)) {
                        _tmpTotalResponses = null
                    } else {
                        _tmpTotalResponses = _stmt.getLong(_columnIndexOfTotalResponses).toInt()
                    }
                    val _tmpViewCount: Int?
                    if (_stmt.isNull(_columnIndexOfViewCount)) {
                        _tmpViewCount = null
                    } else {
                        _tmpViewCount = _stmt.getLong(_columnIndexOfViewCount).toInt()
                    }
                    val _tmpLastUpdatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAtRaw)) {
                        _tmpLastUpdatedAtRaw = null
                    } else {
                        _tmpLastUpdatedAtRaw = _stmt.getText(_columnIndexOfLastUpdatedAtRaw)
                    }
                    val _tmpLastFetchedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
                        _tmpLastFetchedAt = null
                    } else {
                        _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp != 0
                    val _tmpBoardRouteKey: Long?
                    if (_stmt.isNull(_columnIndexOfBoardRouteKey)) {
                        _tmpBoardRouteKey = null
                    } else {
                        _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
                    }
                    val _tmpThreadRouteKey: Long?
                    if (_stmt.isNull(_columnIndexOfThreadRouteKey)) {
                        _tmpThreadRouteKey = null
                    } else {
                        _tmpThreadRouteKey = _stmt.getLong(_columnIndexOfThreadRouteKey)
                    }
                    _item =
                        ThreadRow(_tmpThreadId,_tmpBoardId,_tmpTitle,_tmpSourceUrl,_tmpThreadListPage,_tmpThreadListOrder,_tmpTotalResponses,_tmpViewCount,_tmpLastUpdatedAtRaw,_tmpLastFetchedAt,_tmpIsFavorite,_tmpBoardRouteKey,_tmpThreadRouteKey)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observes a page of a board route. It combines threads placed natively on the route with
     * cross-board entries listed under that route.
     */
    public override fun observeThreadsByRoute(boardRouteKey: Long, page: Int): Flow<List<ThreadRow>> {
        // placements takes native placements from thread_routes and cross-board entries from
        // thread_list_entries. UNION ALL keeps duplicates, so a route present in both sources
        // appears twice. Page and order come from the placement row, while URL and keys come from
        // the joined route.
        val _sql: String = """
        |
        |        WITH placements AS (
        |            SELECT thread_route_key, thread_list_page AS page, thread_list_order AS list_order
        |            FROM thread_routes WHERE board_route_key = ? AND thread_list_page = ?
        |            UNION ALL
        |            SELECT thread_route_key, page, list_order
        |            FROM thread_list_entries WHERE list_board_route_key = ? AND page = ?
        |        )
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            b.source_board_id AS boardId,
        |            t.title AS title,
        |            tr.source_url AS sourceUrl,
        |            p.page AS threadListPage,
        |            p.list_order AS threadListOrder,
        |            t.total_responses AS totalResponses,
        |            t.view_count AS viewCount,
        |            t.last_updated_at_raw AS lastUpdatedAtRaw,
        |            t.last_fetched_at AS lastFetchedAt,
        |            CASE WHEN ft.thread_key IS NULL THEN 0 ELSE 1 END AS isFavorite,
        |            tr.board_route_key AS boardRouteKey,
        |            tr.thread_route_key AS threadRouteKey
        |        FROM placements p
        |        INNER JOIN thread_routes tr ON tr.thread_route_key = p.thread_route_key
        |        INNER JOIN threads t ON t.thread_key = tr.thread_key
        |        INNER JOIN boards b ON b.board_key = tr.board_key
        |        LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |        ORDER BY
        |            CASE WHEN p.list_order IS NULL THEN 1 ELSE 0 END,
        |            p.list_order ASC,
        |            t.source_thread_id DESC
        |        
        """.trimMargin()
        // thread_list_entries is included so that adding or clearing a cross-board entry re-emits
        // the page.
        return createFlow(__db, false, arrayOf("thread_routes",
                "thread_list_entries",
                "threads",
                "boards",
                "favorite_threads")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // boardRouteKey and page are bound twice, once for each branch of the UNION ALL,
                // in the order their placeholders appear.
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 4
                _stmt.bindLong(_argIndex, page.toLong())
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfBoardId: Int = 1
                val _columnIndexOfTitle: Int = 2
                val _columnIndexOfSourceUrl: Int = 3
                val _columnIndexOfThreadListPage: Int = 4
                val _columnIndexOfThreadListOrder: Int = 5
                val _columnIndexOfTotalResponses: Int = 6
                val _columnIndexOfViewCount: Int = 7
                val _columnIndexOfLastUpdatedAtRaw: Int = 8
                val _columnIndexOfLastFetchedAt: Int = 9
                val _columnIndexOfIsFavorite: Int = 10
                val _columnIndexOfBoardRouteKey: Int = 11
                val _columnIndexOfThreadRouteKey: Int = 12
                val _result: MutableList<ThreadRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ThreadRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpBoardId: String
                    _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpSourceUrl: String
                    _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    val _tmpThreadListPage: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListPage)) {
                        _tmpThreadListPage = null
                    } else {
                        _tmpThreadListPage = _stmt.getLong(_columnIndexOfThreadListPage).toInt()
                    }
                    val _tmpThreadListOrder: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListOrder)) {
                        _tmpThreadListOrder = null
                    } else {
                        _tmpThreadListOrder = _stmt.getLong(_columnIndexOfThreadListOrder).toInt()
                    }
                    val _tmpTotalResponses: Int?
                    if (_stmt.isNull(_columnIndexOfTotalResponses)) {
                        _tmpTotalResponses = null
                    } else {
                        _tmpTotalResponses = _stmt.getLong(_columnIndexOfTotalResponses).toInt()
                    }
                    val _tmpViewCount: Int?
                    if (_stmt.isNull(_columnIndexOfViewCount)) {
                        _tmpViewCount = null
                    } else {
                        _tmpViewCount = _stmt.getLong(_columnIndexOfViewCount).toInt()
                    }
                    val _tmpLastUpdatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAtRaw)) {
                        _tmpLastUpdatedAtRaw = null
                    } else {
                        _tmpLastUpdatedAtRaw = _stmt.getText(_columnIndexOfLastUpdatedAtRaw)
                    }
                    val _tmpLastFetchedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
                        _tmpLastFetchedAt = null
                    } else {
                        _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp != 0
                    val _tmpBoardRouteKey: Long?
                    if (_stmt.isNull(_columnIndexOfBoardRouteKey)) {
                        _tmpBoardRouteKey = null
                    } else {
                        _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
                    }
                    val _tmpThreadRouteKey: Long?
                    if (_stmt.isNull(_columnIndexOfThreadRouteKey)) {
                        _tmpThreadRouteKey = null
                    } else {
                        _tmpThreadRouteKey = _stmt.getLong(_columnIndexOfThreadRouteKey)
                    }
                    _item =
                        ThreadRow(_tmpThreadId,_tmpBoardId,_tmpTitle,_tmpSourceUrl,_tmpThreadListPage,_tmpThreadListOrder,_tmpTotalResponses,_tmpViewCount,_tmpLastUpdatedAtRaw,_tmpLastFetchedAt,_tmpIsFavorite,_tmpBoardRouteKey,_tmpThreadRouteKey)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts rows on a board-route page from the same two sources as observeThreadsByRoute.
     * Example: 18 native placements plus 2 cross-board entries return 20.
     */
    public override suspend fun countThreadsByRoute(boardRouteKey: Long, page: Int): Int {
        val _sql: String = """
        |
        |        SELECT
        |            (SELECT COUNT(*) FROM thread_routes WHERE board_route_key = ? AND thread_list_page = ?)
        |            + (SELECT COUNT(*) FROM thread_list_entries WHERE list_board_route_key = ? AND page = ?)
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The four placeholders repeat the route key and page for each scalar subquery.
                // Both subqueries always return a number, so the sum is never NULL.
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 4
                _stmt.bindLong(_argIndex, page.toLong())
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the newest last_seen_at across both placement sources on the board-route page, or
     * null when the page has no rows.
     */
    public override suspend fun getThreadListLastFetchedAtByRoute(boardRouteKey: Long, page: Int): Long? {
        // Unlike getThreadListLastFetchedAt, this reads last_seen_at from the placement rows
        // themselves, not the threads' fetch times.
        val _sql: String = """
        |
        |        SELECT MAX(last_seen_at) FROM (
        |            SELECT last_seen_at FROM thread_routes WHERE board_route_key = ? AND thread_list_page = ?
        |            UNION ALL
        |            SELECT last_seen_at FROM thread_list_entries WHERE list_board_route_key = ? AND page = ?
        |        )
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 4
                _stmt.bindLong(_argIndex, page.toLong())
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Finds the route a thread has under one board route. Returns null when the thread is unknown
     * or was never seen under that board route.
     */
    public override suspend fun getThreadRouteKey(threadId: String, boardRouteKey: Long): Long? {
        val _sql: String = """
        |
        |        SELECT tr.thread_route_key
        |        FROM thread_routes tr
        |        INNER JOIN threads t ON t.thread_key = tr.thread_key
        |        WHERE tr.board_route_key = ?
        |          AND t.source = 'bakusai'
        |          AND t.source_thread_id = ?
        |        LIMIT 1
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 2
                _stmt.bindText(_argIndex, threadId)
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Finds where another thread lives on the same board route as a known route, which is useful
     * when following a link from one thread to another.
     */
    public override suspend fun getSiblingThreadRouteKey(sourceThreadRouteKey: Long, targetThreadId: String):
            Long? {
        // thread_routes is self-joined on board_route_key. Example: source route 5 sits on board
        // route 2, and the target thread has route 9 on board route 2 and route 11 on board route
        // 4, so the result is 9. With no route on board route 2 the result is null.
        val _sql: String = """
        |
        |        SELECT target_route.thread_route_key
        |        FROM thread_routes source_route
        |        INNER JOIN thread_routes target_route
        |            ON target_route.board_route_key = source_route.board_route_key
        |        INNER JOIN threads target_thread ON target_thread.thread_key = target_route.thread_key
        |        WHERE source_route.thread_route_key = ?
        |          AND target_thread.source = 'bakusai'
        |          AND target_thread.source_thread_id = ?
        |        LIMIT 1
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, sourceThreadRouteKey)
                _argIndex = 2
                _stmt.bindText(_argIndex, targetThreadId)
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observes all favorites with their board, unread count and full-fetch flag. The newest
     * additions come first, and thread_key descending breaks ties between equal timestamps.
     */
    public override fun observeFavoriteThreads(): Flow<List<FavoriteThreadRow>> {
        // rc counts the stored responses per thread and their highest number. unreadCount is
        // total_responses minus loaded_count, clamped at 0, with NULLs as 0; total 150 and 120
        // loaded give 30 and hasUnread 1. isFullFetched is 1 when either value reaches 1000.
        val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            b.source_board_id AS boardId,
        |            b.canonical_name AS boardName,
        |            t.title AS title,
        |            CASE
        |                WHEN COALESCE(t.total_responses, 0) - COALESCE(rc.loaded_count, 0) > 0
        |                    THEN COALESCE(t.total_responses, 0) - COALESCE(rc.loaded_count, 0)
        |                ELSE 0
        |            END AS unreadCount,
        |            CASE
        |                WHEN COALESCE(t.total_responses, 0) - COALESCE(rc.loaded_count, 0) > 0 THEN 1
        |                ELSE 0
        |            END AS hasUnread,
        |            CASE
        |                WHEN COALESCE(rc.loaded_count, 0) >= 1000 OR COALESCE(rc.max_response_no, 0) >= 1000 THEN 1
        |                ELSE 0
        |            END AS isFullFetched,
        |            t.last_updated_at_raw AS lastUpdatedAtRaw,
        |            t.last_fetched_at AS lastFetchedAt,
        |            ft.added_at AS favoriteAddedAt
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        INNER JOIN boards b ON b.board_key = t.board_key
        |        LEFT JOIN (
        |            SELECT thread_key, COUNT(*) AS loaded_count, MAX(response_no) AS max_response_no
        |            FROM responses
        |            GROUP BY thread_key
        |        ) rc ON rc.thread_key = t.thread_key
        |        ORDER BY ft.added_at DESC, t.thread_key DESC
        |        
        """.trimMargin()
        // responses is listed so that storing or deleting responses re-emits the unread counts.
        return createFlow(__db, false, arrayOf("favorite_threads", "threads", "boards", "responses")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfBoardId: Int = 1
                val _columnIndexOfBoardName: Int = 2
                val _columnIndexOfTitle: Int = 3
                val _columnIndexOfUnreadCount: Int = 4
                val _columnIndexOfHasUnread: Int = 5
                val _columnIndexOfIsFullFetched: Int = 6
                val _columnIndexOfLastUpdatedAtRaw: Int = 7
                val _columnIndexOfLastFetchedAt: Int = 8
                val _columnIndexOfFavoriteAddedAt: Int = 9
                val _result: MutableList<FavoriteThreadRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: FavoriteThreadRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpBoardId: String
                    _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
                    val _tmpBoardName: String
                    _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpUnreadCount: Int
                    // unreadCount is already clamped to 0 in SQL, so it is never negative here.
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpHasUnread: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfHasUnread).toInt()
                    _tmpHasUnread = _tmp != 0
                    val _tmpIsFullFetched: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFullFetched).toInt()
                    _tmpIsFullFetched = _tmp_1 != 0
                    val _tmpLastUpdatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAtRaw)) {
                        _tmpLastUpdatedAtRaw = null
                    } else {
                        _tmpLastUpdatedAtRaw = _stmt.getText(_columnIndexOfLastUpdatedAtRaw)
                    }
                    val _tmpLastFetchedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
                        _tmpLastFetchedAt = null
                    } else {
                        _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
                    }
                    val _tmpFavoriteAddedAt: Long?
                    if (_stmt.isNull(_columnIndexOfFavoriteAddedAt)) {
                        _tmpFavoriteAddedAt = null
                    } else {
                        _tmpFavoriteAddedAt = _stmt.getLong(_columnIndexOfFavoriteAddedAt)
                    }
                    _item =
                        FavoriteThreadRow(_tmpThreadId,_tmpBoardId,_tmpBoardName,_tmpTitle,_tmpUnreadCount,_tmpHasUnread,_tmpIsFullFetched,_tmpLastUpdatedAtRaw,_tmpLastFetchedAt,_tmpFavoriteAddedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns favorite source thread ids in the same order as observeFavoriteThreads, as a
     * one-shot list.
     */
    public override suspend fun getFavoriteThreadIds(): List<String> {
        val _sql: String = """
        |
        |        SELECT t.source_thread_id
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        ORDER BY ft.added_at DESC, t.thread_key DESC
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: MutableList<String> = mutableListOf()
                while (_stmt.step()) {
                    val _item: String
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Computes read/unread state for a caller-chosen set of threads from their acknowledged
     * response boundary. Ids with no threads row are absent from the result rather than returned
     * as zero rows.
     */
    public override suspend fun getFavoriteThreadStates(threadIds: List<String>): List<FavoriteThreadStateEntity> {
        val _stringBuilder: StringBuilder = StringBuilder()
        // last_known is the larger of total_responses and the highest stored response number, and
        // unread is last_known minus the acknowledged number, floored at 0. Example: total 80,
        // stored maximum 95 and acknowledged 90 give last_known 95, has_unread 1 and unread_count
        // 5. Without a boundary row the acknowledged number counts as 0.
        _stringBuilder.append("""
        |
        |        SELECT
        |            t.source_thread_id AS thread_id,
        |            COALESCE(boundary.last_acknowledged_response_no, 0) AS last_read_response_no,
        |            MAX(
        |                COALESCE(t.total_responses, 0),
        |                COALESCE((SELECT MAX(r.response_no) FROM responses r WHERE r.thread_key = t.thread_key), 0)
        |            ) AS last_known_response_no,
        |            CASE
        |                WHEN MAX(
        |                    COALESCE(t.total_responses, 0),
        |                    COALESCE((SELECT MAX(r.response_no) FROM responses r WHERE r.thread_key = t.thread_key), 0)
        |                ) > COALESCE(boundary.last_acknowledged_response_no, 0) THEN 1 ELSE 0
        |            END AS has_unread,
        |            MAX(
        |                MAX(
        |                    COALESCE(t.total_responses, 0),
        |                    COALESCE((SELECT MAX(r.response_no) FROM responses r WHERE r.thread_key = t.thread_key), 0)
        |                ) - COALESCE(boundary.last_acknowledged_response_no, 0),
        |                0
        |            ) AS unread_count,
        |            boundary.updated_at AS updated_at
        |        FROM threads t
        |        LEFT JOIN thread_response_boundaries boundary ON boundary.thread_key = t.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id IN (""".trimMargin())
        // The IN list is sized at call time. appendPlaceholders writes one comma-separated ? per
        // id, so three ids give ?,?,?, and the statement can only hold as many ids as SQLite's
        // parameter limit allows.
        val _inputSize: Int = threadIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        // SQLite accepts an empty IN (), which matches nothing, so an empty threadIds list returns
        // an empty list without error.
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Ids are bound from placeholder 1 in list order. A duplicate id still produces
                // one result row, because IN only tests membership.
                for (_item in threadIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfLastReadResponseNo: Int = 1
                val _columnIndexOfLastKnownResponseNo: Int = 2
                val _columnIndexOfHasUnread: Int = 3
                val _columnIndexOfUnreadCount: Int = 4
                val _columnIndexOfUpdatedAt: Int = 5
                val _result: MutableList<FavoriteThreadStateEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item_1: FavoriteThreadStateEntity
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpLastReadResponseNo: Int
                    _tmpLastReadResponseNo = _stmt.getLong(_columnIndexOfLastReadResponseNo).toInt()
                    val _tmpLastKnownResponseNo: Int
                    _tmpLastKnownResponseNo = _stmt.getLong(_columnIndexOfLastKnownResponseNo).toInt()
                    val _tmpHasUnread: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfHasUnread).toInt()
                    _tmpHasUnread = _tmp != 0
                    val _tmpUnreadCount: Int
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpUpdatedAt: Long?
                    if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
                        _tmpUpdatedAt = null
                    } else {
                        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    }
                    _item_1 =
                        FavoriteThreadStateEntity(_tmpThreadId,_tmpLastReadResponseNo,_tmpLastKnownResponseNo,_tmpHasUnread,_tmpUnreadCount,_tmpUpdatedAt)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Exports every favorite with the full thread fields and its preferred route, in favorite
     * order, as a list of backup rows.
     */
    public override suspend fun getFavoriteThreadBackups(): List<FavoriteThreadBackupRow> {
        // The route is taken strictly from the favorite's preferred_thread_route_key through an
        // INNER JOIN. A favorite whose preferred route row is missing is left out of the backup
        // entirely.
        val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            b.source_board_id AS boardId,
        |            t.title AS title,
        |            tr.source_url AS sourceUrl,
        |            tr.thread_list_page AS threadListPage,
        |            tr.thread_list_order AS threadListOrder,
        |            t.created_at_raw AS createdAtRaw,
        |            t.last_updated_at_raw AS lastUpdatedAtRaw,
        |            t.last_response_no AS lastResponseNo,
        |            t.total_responses AS totalResponses,
        |            t.view_count AS viewCount,
        |            t.last_fetched_at AS lastFetchedAt,
        |            t.last_updated_at AS lastUpdatedAt,
        |            previous.target_source_thread_id AS previousThreadId,
        |            previous.target_title AS previousThreadTitle,
        |            previous.target_source_url AS previousThreadUrl,
        |            next.target_source_thread_id AS nextThreadId,
        |            next.target_title AS nextThreadTitle,
        |            next.target_source_url AS nextThreadUrl,
        |            t.series_key AS seriesKey,
        |            ft.added_at AS favoriteAddedAt,
        |            t.storage_tier AS storageTier
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        INNER JOIN boards b ON b.board_key = t.board_key
        |        INNER JOIN thread_routes tr ON tr.thread_route_key = ft.preferred_thread_route_key
        |        LEFT JOIN thread_links previous
        |            ON previous.thread_key = t.thread_key AND previous.relation_type = 'previous'
        |        LEFT JOIN thread_links next
        |            ON next.thread_key = t.thread_key AND next.relation_type = 'next'
        |        ORDER BY ft.added_at DESC, t.thread_key DESC
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfBoardId: Int = 1
                val _columnIndexOfTitle: Int = 2
                val _columnIndexOfSourceUrl: Int = 3
                val _columnIndexOfThreadListPage: Int = 4
                val _columnIndexOfThreadListOrder: Int = 5
                val _columnIndexOfCreatedAtRaw: Int = 6
                val _columnIndexOfLastUpdatedAtRaw: Int = 7
                val _columnIndexOfLastResponseNo: Int = 8
                val _columnIndexOfTotalResponses: Int = 9
                val _columnIndexOfViewCount: Int = 10
                val _columnIndexOfLastFetchedAt: Int = 11
                val _columnIndexOfLastUpdatedAt: Int = 12
                val _columnIndexOfPreviousThreadId: Int = 13
                val _columnIndexOfPreviousThreadTitle: Int = 14
                val _columnIndexOfPreviousThreadUrl: Int = 15
                val _columnIndexOfNextThreadId: Int = 16
                val _columnIndexOfNextThreadTitle: Int = 17
                val _columnIndexOfNextThreadUrl: Int = 18
                val _columnIndexOfSeriesKey: Int = 19
                // favoriteAddedAt is read through the nullable path even though every row here
                // comes from favorite_threads.
                val _columnIndexOfFavoriteAddedAt: Int = 20
                val _columnIndexOfStorageTier: Int = 21
                val _result: MutableList<FavoriteThreadBackupRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: FavoriteThreadBackupRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpBoardId: String
                    _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpSourceUrl: String
                    _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    val _tmpThreadListPage: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListPage)) {
                        _tmpThreadListPage = null
                    } else {
                        _tmpThreadListPage = _stmt.getLong(_columnIndexOfThreadListPage).toInt()
                    }
                    val _tmpThreadListOrder: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListOrder)) {
                        _tmpThreadListOrder = null
                    } else {
                        _tmpThreadListOrder = _stmt.getLong(_columnIndexOfThreadListOrder).toInt()
                    }
                    val _tmpCreatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfCreatedAtRaw)) {
                        _tmpCreatedAtRaw = null
                    } else {
                        _tmpCreatedAtRaw = _stmt.getText(_columnIndexOfCreatedAtRaw)
                    }
                    val _tmpLastUpdatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAtRaw)) {
                        _tmpLastUpdatedAtRaw = null
                    } else {
                        _tmpLastUpdatedAtRaw = _stmt.getText(_columnIndexOfLastUpdatedAtRaw)
                    }
                    val _tmpLastResponseNo: Int?
                    if (_stmt.isNull(_columnIndexOfLastResponseNo)) {
                        _tmpLastResponseNo = null
                    } else {
                        _tmpLastResponseNo = _stmt.getLong(_columnIndexOfLastResponseNo).toInt()
                    }
                    val _tmpTotalResponses: Int?
                    if (_stmt.isNull(_columnIndexOfTotalResponses)) {
                        _tmpTotalResponses = null
                    } else {
                        _tmpTotalResponses = _stmt.getLong(_columnIndexOfTotalResponses).toInt()
                    }
                    val _tmpViewCount: Int?
                    if (_stmt.isNull(_columnIndexOfViewCount)) {
                        _tmpViewCount = null
                    } else {
                        _tmpViewCount = _stmt.getLong(_columnIndexOfViewCount).toInt()
                    }
                    val _tmpLastFetchedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
                        _tmpLastFetchedAt = null
                    } else {
                        _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpPreviousThreadId: String?
                    if (_stmt.isNull(_columnIndexOfPreviousThreadId)) {
                        _tmpPreviousThreadId = null
                    } else {
                        _tmpPreviousThreadId = _stmt.getText(_columnIndexOfPreviousThreadId)
                    }
                    val _tmpPreviousThreadTitle: String?
                    if (_stmt.isNull(_columnIndexOfPreviousThreadTitle)) {
                        _tmpPreviousThreadTitle = null
                    } else {
                        _tmpPreviousThreadTitle = _stmt.getText(_columnIndexOfPreviousThreadTitle)
                    }
                    val _tmpPreviousThreadUrl: String?
                    if (_stmt.isNull(_columnIndexOfPreviousThreadUrl)) {
                        _tmpPreviousThreadUrl = null
                    } else {
                        _tmpPreviousThreadUrl = _stmt.getText(_columnIndexOfPreviousThreadUrl)
                    }
                    val _tmpNextThreadId: String?
                    if (_stmt.isNull(_columnIndexOfNextThreadId)) {
                        _tmpNextThreadId = null
                    } else {
                        _tmpNextThreadId = _stmt.getText(_columnIndexOfNextThreadId)
                    }
                    val _tmpNextThreadTitle: String?
                    if (_stmt.isNull(_columnIndexOfNextThreadTitle)) {
                        _tmpNextThreadTitle = null
                    } else {
                        _tmpNextThreadTitle = _stmt.getText(_columnIndexOfNextThreadTitle)
                    }
                    val _tmpNextThreadUrl: String?
                    if (_stmt.isNull(_columnIndexOfNextThreadUrl)) {
                        _tmpNextThreadUrl = null
                    } else {
                        _tmpNextThreadUrl = _stmt.getText(_columnIndexOfNextThreadUrl)
                    }
                    val _tmpSeriesKey: String?
                    if (_stmt.isNull(_columnIndexOfSeriesKey)) {
                        _tmpSeriesKey = null
                    } else {
                        _tmpSeriesKey = _stmt.getText(_columnIndexOfSeriesKey)
                    }
                    val _tmpFavoriteAddedAt: Long?
                    if (_stmt.isNull(_columnIndexOfFavoriteAddedAt)) {
                        _tmpFavoriteAddedAt = null
                    } else {
                        _tmpFavoriteAddedAt = _stmt.getLong(_columnIndexOfFavoriteAddedAt)
                    }
                    val _tmpStorageTier: String
                    _tmpStorageTier = _stmt.getText(_columnIndexOfStorageTier)
                    _item =
                        FavoriteThreadBackupRow(_tmpThreadId,_tmpBoardId,_tmpTitle,_tmpSourceUrl,_tmpThreadListPage,_tmpThreadListOrder,_tmpCreatedAtRaw,_tmpLastUpdatedAtRaw,_tmpLastResponseNo,_tmpTotalResponses,_tmpViewCount,_tmpLastFetchedAt,_tmpLastUpdatedAt,_tmpPreviousThreadId,_tmpPreviousThreadTitle,_tmpPreviousThreadUrl,_tmpNextThreadId,_tmpNextThreadTitle,_tmpNextThreadUrl,_tmpSeriesKey,_tmpFavoriteAddedAt,_tmpStorageTier)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts favorite rows directly, without checking that their thread or board still exists.
     */
    public override suspend fun countFavoriteThreads(): Int {
        val _sql: String = "SELECT COUNT(*) FROM favorite_threads"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Lists each board that holds at least one favorite, once, sorted by source_board_id as text.
     */
    public override suspend fun getFavoriteBoardIds(): List<String> {
        val _sql: String = """
        |
        |        SELECT DISTINCT b.source_board_id
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        INNER JOIN boards b ON b.board_key = t.board_key
        |        ORDER BY b.source_board_id
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: MutableList<String> = mutableListOf()
                while (_stmt.step()) {
                    val _item: String
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Narrows the board list to boards assigned to one favorite group through
     * favorite_thread_group_boards. A board with favorites but no assignment to this group is not
     * listed.
     */
    public override suspend fun getFavoriteBoardIds(groupKey: Long): List<String> {
        val _sql: String = """
        |
        |        SELECT DISTINCT b.source_board_id
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        INNER JOIN boards b ON b.board_key = t.board_key
        |        INNER JOIN favorite_thread_group_boards ga ON ga.board_key = t.board_key
        |        WHERE ga.favorite_group_key = ?
        |        ORDER BY b.source_board_id
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, groupKey)
                val _result: MutableList<String> = mutableListOf()
                while (_stmt.step()) {
                    val _item: String
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits the total number of history rows and re-emits whenever thread_history changes.
     */
    public override fun observeHistoryPageInfo(): Flow<HistoryPageRow?> {
        val _sql: String = """
        |SELECT COUNT(*) AS totalCount FROM thread_history
        """.trimMargin()
        return createFlow(__db, false, arrayOf("thread_history")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfTotalCount: Int = 0
                // COUNT(*) always produces a row, so the emitted value is in practice a
                // HistoryPageRow holding the count, 0 when history is empty.
                val _result: HistoryPageRow?
                if (_stmt.step()) {
                    val _tmpTotalCount: Int
                    _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount).toInt()
                    _result = HistoryPageRow(_tmpTotalCount)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observes one page of history, most recently opened first, with favorite and full-fetch flags
     * computed as in observeFavoriteThreads.
     */
    public override fun observeHistoryThreads(limit: Int, offset: Int): Flow<List<HistoryThreadRow>> {
        // The route comes from the route stored in history. LIMIT and OFFSET page through the
        // ordered rows, so limit 20 with offset 40 yields the 41st to 60th entries. Rows sharing a
        // last_opened_at have no fixed order between pages.
        val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            b.source_board_id AS boardId,
        |            b.canonical_name AS boardName,
        |            t.title AS title,
        |            h.last_opened_at AS lastOpenedAt,
        |            CASE WHEN ft.thread_key IS NULL THEN 0 ELSE 1 END AS isFavorite,
        |            CASE
        |                WHEN COALESCE(rc.loaded_count, 0) >= 1000 OR COALESCE(rc.max_response_no, 0) >= 1000 THEN 1
        |                ELSE 0
        |            END AS isFullFetched,
        |            tr.board_route_key AS boardRouteKey,
        |            tr.thread_route_key AS threadRouteKey,
        |            tr.source_url AS sourceUrl
        |        FROM thread_history h
        |        INNER JOIN threads t ON t.thread_key = h.thread_key
        |        INNER JOIN boards b ON b.board_key = t.board_key
        |        INNER JOIN thread_routes tr ON tr.thread_route_key = h.thread_route_key
        |        LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |        LEFT JOIN (
        |            SELECT thread_key, COUNT(*) AS loaded_count, MAX(response_no) AS max_response_no
        |            FROM responses
        |            GROUP BY thread_key
        |        ) rc ON rc.thread_key = t.thread_key
        |        ORDER BY h.last_opened_at DESC
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
        // The Flow also watches responses, since the full-fetch flag depends on stored response
        // counts.
        return createFlow(__db, false, arrayOf("thread_history",
                "threads",
                "boards",
                "thread_routes",
                "favorite_threads",
                "responses")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // limit and offset are bound as integers. In SQLite a negative LIMIT means no
                // upper bound.
                _stmt.bindLong(_argIndex, limit.toLong())
                _argIndex = 2
                _stmt.bindLong(_argIndex, offset.toLong())
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfBoardId: Int = 1
                val _columnIndexOfBoardName: Int = 2
                val _columnIndexOfTitle: Int = 3
                val _columnIndexOfLastOpenedAt: Int = 4
                val _columnIndexOfIsFavorite: Int = 5
                val _columnIndexOfIsFullFetched: Int = 6
                val _columnIndexOfBoardRouteKey: Int = 7
                val _columnIndexOfThreadRouteKey: Int = 8
                val _columnIndexOfSourceUrl: Int = 9
                val _result: MutableList<HistoryThreadRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: HistoryThreadRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpBoardId: String
                    _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
                    val _tmpBoardName: String
                    _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpLastOpenedAt: Long
                    _tmpLastOpenedAt = _stmt.getLong(_columnIndexOfLastOpenedAt)
                    val _tmpIsFavorite: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp != 0
                    val _tmpIsFullFetched: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFullFetched).toInt()
                    _tmpIsFullFetched = _tmp_1 != 0
                    val _tmpBoardRouteKey: Long?
                    if (_stmt.isNull(_columnIndexOfBoardRouteKey)) {
                        _tmpBoardRouteKey = null
                    } else {
                        _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
                    }
                    val _tmpThreadRouteKey: Long?
                    if (_stmt.isNull(_columnIndexOfThreadRouteKey)) {
                        _tmpThreadRouteKey = null
                    } else {
                        _tmpThreadRouteKey = _stmt.getLong(_columnIndexOfThreadRouteKey)
                    }
                    val _tmpSourceUrl: String?
                    if (_stmt.isNull(_columnIndexOfSourceUrl)) {
                        _tmpSourceUrl = null
                    } else {
                        _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    }
                    _item =
                        HistoryThreadRow(_tmpThreadId,_tmpBoardId,_tmpBoardName,_tmpTitle,_tmpLastOpenedAt,_tmpIsFavorite,_tmpIsFullFetched,_tmpBoardRouteKey,_tmpThreadRouteKey,_tmpSourceUrl)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the history entry of a source thread id, or null when the thread was never opened or
     * is unknown.
     */
    public override suspend fun getThreadHistory(threadId: String): ThreadHistoryEntity? {
        val _sql: String = """
        |
        |        SELECT t.source_thread_id AS thread_id, h.last_opened_at AS last_opened_at
        |        FROM thread_history h
        |        INNER JOIN threads t ON t.thread_key = h.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        LIMIT 1
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfLastOpenedAt: Int = 1
                val _result: ThreadHistoryEntity?
                if (_stmt.step()) {
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpLastOpenedAt: Long
                    _tmpLastOpenedAt = _stmt.getLong(_columnIndexOfLastOpenedAt)
                    _result = ThreadHistoryEntity(_tmpThreadId,_tmpLastOpenedAt)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts stored responses for one source thread id.
     */
    public override suspend fun countResponses(threadId: String): Int {
        // The scalar subquery yields NULL when no thread matches, and thread_key = NULL matches
        // nothing, so an unknown id returns 0 rather than failing.
        val _sql: String = """
        |
        |        SELECT COUNT(*) FROM responses
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        )
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Flow form of countResponses. It re-emits when responses or threads change, so it also
     * updates once the thread row itself appears.
     */
    public override fun observeResponseCount(threadId: String): Flow<Int> {
        val _sql: String = """
        |
        |        SELECT COUNT(*) FROM responses
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        )
        |        
        """.trimMargin()
        return createFlow(__db, false, arrayOf("responses", "threads")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Lists every thread that holds at least one stored response, together with the favorite flag
     * and both update times.
     */
    public override suspend fun getResponsePruneCandidates(): List<ResponsePruneCandidateRow> {
        // This query has no source filter, unlike most others here, so threads from any source
        // with stored responses are returned. EXISTS keeps threads without responses out.
        val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            CASE WHEN ft.thread_key IS NULL THEN 0 ELSE 1 END AS isFavorite,
        |            t.last_updated_at AS lastUpdatedAt,
        |            t.last_updated_at_raw AS lastUpdatedAtRaw
        |        FROM threads t
        |        LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |        WHERE EXISTS (SELECT 1 FROM responses r WHERE r.thread_key = t.thread_key)
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfIsFavorite: Int = 1
                val _columnIndexOfLastUpdatedAt: Int = 2
                val _columnIndexOfLastUpdatedAtRaw: Int = 3
                val _result: MutableList<ResponsePruneCandidateRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ResponsePruneCandidateRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpIsFavorite: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp != 0
                    val _tmpLastUpdatedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpLastUpdatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAtRaw)) {
                        _tmpLastUpdatedAtRaw = null
                    } else {
                        _tmpLastUpdatedAtRaw = _stmt.getText(_columnIndexOfLastUpdatedAtRaw)
                    }
                    _item =
                        ResponsePruneCandidateRow(_tmpThreadId,_tmpIsFavorite,_tmpLastUpdatedAt,_tmpLastUpdatedAtRaw)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observes all stored responses of a thread in ascending response number order.
     */
    public override fun observeResponses(threadId: String): Flow<List<ResponseRow>> {
        // hidden_by_ng is exposed under the alias hiddenByNgFlags. The value is the full integer
        // bit mask, not a Boolean.
        val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            r.response_no AS responseNo,
        |            r.author AS author,
        |            r.posted_at_raw AS postedAtRaw,
        |            r.body_raw AS bodyRaw,
        |            r.body_normalized AS bodyNormalized,
        |            r.is_deleted AS isDeleted,
        |            r.source_page AS sourcePage,
        |            r.hidden_by_ng AS hiddenByNgFlags
        |        FROM responses r
        |        INNER JOIN threads t ON t.thread_key = r.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        ORDER BY r.response_no
        |        
        """.trimMargin()
        return createFlow(__db, false, arrayOf("responses", "threads")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfResponseNo: Int = 1
                val _columnIndexOfAuthor: Int = 2
                val _columnIndexOfPostedAtRaw: Int = 3
                val _columnIndexOfBodyRaw: Int = 4
                val _columnIndexOfBodyNormalized: Int = 5
                val _columnIndexOfIsDeleted: Int = 6
                val _columnIndexOfSourcePage: Int = 7
                val _columnIndexOfHiddenByNgFlags: Int = 8
                val _result: MutableList<ResponseRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ResponseRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpResponseNo: Int
                    _tmpResponseNo = _stmt.getLong(_columnIndexOfResponseNo).toInt()
                    val _tmpAuthor: String?
                    if (_stmt.isNull(_columnIndexOfAuthor)) {
                        _tmpAuthor = null
                    } else {
                        _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
                    }
                    val _tmpPostedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfPostedAtRaw)) {
                        _tmpPostedAtRaw = null
                    } else {
                        _tmpPostedAtRaw = _stmt.getText(_columnIndexOfPostedAtRaw)
                    }
                    val _tmpBodyRaw: String
                    _tmpBodyRaw = _stmt.getText(_columnIndexOfBodyRaw)
                    val _tmpBodyNormalized: String
                    _tmpBodyNormalized = _stmt.getText(_columnIndexOfBodyNormalized)
                    val _tmpIsDeleted: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
                    _tmpIsDeleted = _tmp != 0
                    val _tmpSourcePage: Int?
                    if (_stmt.isNull(_columnIndexOfSourcePage)) {
                        _tmpSourcePage = null
                    } else {
                        _tmpSourcePage = _stmt.getLong(_columnIndexOfSourcePage).toInt()
                    }
                    val _tmpHiddenByNgFlags: Int
                    // The flags are kept as an Int, so individual NG bits set by the apply methods
                    // survive the read.
                    _tmpHiddenByNgFlags = _stmt.getLong(_columnIndexOfHiddenByNgFlags).toInt()
                    _item =
                        ResponseRow(_tmpThreadId,_tmpResponseNo,_tmpAuthor,_tmpPostedAtRaw,_tmpBodyRaw,_tmpBodyNormalized,_tmpIsDeleted,_tmpSourcePage,_tmpHiddenByNgFlags)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot version of observeResponses with identical SQL and mapping, for callers that need a
     * snapshot instead of a stream.
     */
    public override suspend fun getResponsesSnapshot(threadId: String): List<ResponseRow> {
        val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            r.response_no AS responseNo,
        |            r.author AS author,
        |            r.posted_at_raw AS postedAtRaw,
        |            r.body_raw AS bodyRaw,
        |            r.body_normalized AS bodyNormalized,
        |            r.is_deleted AS isDeleted,
        |            r.source_page AS sourcePage,
        |            r.hidden_by_ng AS hiddenByNgFlags
        |        FROM responses r
        |        INNER JOIN threads t ON t.thread_key = r.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        ORDER BY r.response_no
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfResponseNo: Int = 1
                val _columnIndexOfAuthor: Int = 2
                val _columnIndexOfPostedAtRaw: Int = 3
                val _columnIndexOfBodyRaw: Int = 4
                val _columnIndexOfBodyNormalized: Int = 5
                val _columnIndexOfIsDeleted: Int = 6
                val _columnIndexOfSourcePage: Int = 7
                val _columnIndexOfHiddenByNgFlags: Int = 8
                val _result: MutableList<ResponseRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ResponseRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpResponseNo: Int
                    _tmpResponseNo = _stmt.getLong(_columnIndexOfResponseNo).toInt()
                    val _tmpAuthor: String?
                    if (_stmt.isNull(_columnIndexOfAuthor)) {
                        _tmpAuthor = null
                    } else {
                        _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
                    }
                    val _tmpPostedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfPostedAtRaw)) {
                        _tmpPostedAtRaw = null
                    } else {
                        _tmpPostedAtRaw = _stmt.getText(_columnIndexOfPostedAtRaw)
                    }
                    val _tmpBodyRaw: String
                    _tmpBodyRaw = _stmt.getText(_columnIndexOfBodyRaw)
                    val _tmpBodyNormalized: String
                    _tmpBodyNormalized = _stmt.getText(_columnIndexOfBodyNormalized)
                    val _tmpIsDeleted: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
                    _tmpIsDeleted = _tmp != 0
                    val _tmpSourcePage: Int?
                    if (_stmt.isNull(_columnIndexOfSourcePage)) {
                        _tmpSourcePage = null
                    } else {
                        _tmpSourcePage = _stmt.getLong(_columnIndexOfSourcePage).toInt()
                    }
                    val _tmpHiddenByNgFlags: Int
                    _tmpHiddenByNgFlags = _stmt.getLong(_columnIndexOfHiddenByNgFlags).toInt()
                    _item =
                        ResponseRow(_tmpThreadId,_tmpResponseNo,_tmpAuthor,_tmpPostedAtRaw,_tmpBodyRaw,_tmpBodyNormalized,_tmpIsDeleted,_tmpSourcePage,_tmpHiddenByNgFlags)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observes anchors of a thread ordered by source response, then target response, so all links
     * leaving one response are adjacent.
     */
    public override fun observeAnchors(threadId: String): Flow<List<ResponseAnchorRow>> {
        val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            a.source_response_no AS sourceResponseNo,
        |            a.target_response_no AS targetResponseNo,
        |            a.anchor_text AS anchorText
        |        FROM response_anchors a
        |        INNER JOIN threads t ON t.thread_key = a.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        ORDER BY a.source_response_no, a.target_response_no
        |        
        """.trimMargin()
        return createFlow(__db, false, arrayOf("response_anchors", "threads")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfSourceResponseNo: Int = 1
                val _columnIndexOfTargetResponseNo: Int = 2
                val _columnIndexOfAnchorText: Int = 3
                val _result: MutableList<ResponseAnchorRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ResponseAnchorRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpSourceResponseNo: Int
                    _tmpSourceResponseNo = _stmt.getLong(_columnIndexOfSourceResponseNo).toInt()
                    val _tmpTargetResponseNo: Int
                    _tmpTargetResponseNo = _stmt.getLong(_columnIndexOfTargetResponseNo).toInt()
                    val _tmpAnchorText: String
                    _tmpAnchorText = _stmt.getText(_columnIndexOfAnchorText)
                    _item =
                        ResponseAnchorRow(_tmpThreadId,_tmpSourceResponseNo,_tmpTargetResponseNo,_tmpAnchorText)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns only the stored response numbers, in ascending order. An unknown thread yields an
     * empty list.
     */
    public override suspend fun getResponseNumbersSnapshot(threadId: String): List<Int> {
        val _sql: String = """
        |
        |        SELECT r.response_no FROM responses r
        |        INNER JOIN threads t ON t.thread_key = r.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        ORDER BY r.response_no
        |    
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _result: MutableList<Int> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Int
                    _item = _stmt.getLong(0).toInt()
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * COALESCE turns the NULL that MAX returns over zero rows into 0. An unknown thread and a
     * thread without responses both report 0.
     */
    public override suspend fun getMaxResponseNo(threadId: String): Int {
        val _sql: String = """
        |
        |        SELECT COALESCE(MAX(r.response_no), 0) FROM responses r
        |        INNER JOIN threads t ON t.thread_key = r.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |    
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts how many of the given response numbers are already stored for a thread.
     */
    public override suspend fun countExistingResponses(threadId: String, responseNos: List<Int>): Int {
        val _stringBuilder: StringBuilder = StringBuilder()
        // Example: stored numbers 1 to 10 and a query for 9, 10, 11 and 12 give 2. A repeated
        // number in the list is counted once, because IN only tests membership, and an empty list
        // gives 0.
        _stringBuilder.append("""
        |
        |        SELECT COUNT(*) FROM responses r
        |        INNER JOIN threads t ON t.thread_key = r.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |            AND r.response_no IN (""".trimMargin())
        val _inputSize: Int = responseNos.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("    ")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The thread id takes placeholder 1, so the numbers are bound from placeholder 2
                // onward, matching where the IN list sits in the SQL.
                _stmt.bindText(_argIndex, threadId)
                _argIndex = 2
                for (_item in responseNos) {
                    _stmt.bindLong(_argIndex, _item.toLong())
                    _argIndex++
                }
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot counterpart of observeAnchors with the same ordering.
     */
    public override suspend fun getAnchorsSnapshot(threadId: String): List<ResponseAnchorRow> {
        val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS threadId,
        |            a.source_response_no AS sourceResponseNo,
        |            a.target_response_no AS targetResponseNo,
        |            a.anchor_text AS anchorText
        |        FROM response_anchors a
        |        INNER JOIN threads t ON t.thread_key = a.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        ORDER BY a.source_response_no, a.target_response_no
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _columnIndexOfThreadId: Int = 0
                val _columnIndexOfSourceResponseNo: Int = 1
                val _columnIndexOfTargetResponseNo: Int = 2
                val _columnIndexOfAnchorText: Int = 3
                val _result: MutableList<ResponseAnchorRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ResponseAnchorRow
                    val _tmpThreadId: String
                    _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
                    val _tmpSourceResponseNo: Int
                    _tmpSourceResponseNo = _stmt.getLong(_columnIndexOfSourceResponseNo).toInt()
                    val _tmpTargetResponseNo: Int
                    _tmpTargetResponseNo = _stmt.getLong(_columnIndexOfTargetResponseNo).toInt()
                    val _tmpAnchorText: String
                    _tmpAnchorText = _stmt.getText(_columnIndexOfAnchorText)
                    _item =
                        ResponseAnchorRow(_tmpThreadId,_tmpSourceResponseNo,_tmpTargetResponseNo,_tmpAnchorText)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Resolves a source board id to its internal board key, or null when the board is unknown.
     */
    protected override suspend fun findBoardIdentity(boardId: String): RuntimeBoardIdentity? {
        val _sql: String = """
        |SELECT board_key AS boardKey FROM boards WHERE source = 'bakusai' AND source_board_id = ? LIMIT 1
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, boardId)
                val _columnIndexOfBoardKey: Int = 0
                val _result: RuntimeBoardIdentity?
                if (_stmt.step()) {
                    val _tmpBoardKey: Long
                    _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
                    _result = RuntimeBoardIdentity(_tmpBoardKey)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Loads the complete threads row for a source thread id. SELECT * is mapped by column name, so
     * a schema change in threads surfaces as a thrown lookup rather than a wrong mapping.
     */
    protected override suspend fun findThreadIdentity(threadId: String): V2ThreadEntity? {
        val _sql: String = "SELECT * FROM threads WHERE source = 'bakusai' AND source_thread_id = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
                val _columnIndexOfBoardKey: Int = getColumnIndexOrThrow(_stmt, "board_key")
                val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
                val _columnIndexOfSourceThreadId: Int = getColumnIndexOrThrow(_stmt, "source_thread_id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfCreatedAtRaw: Int = getColumnIndexOrThrow(_stmt, "created_at_raw")
                val _columnIndexOfLastUpdatedAtRaw: Int = getColumnIndexOrThrow(_stmt, "last_updated_at_raw")
                val _columnIndexOfLastResponseNo: Int = getColumnIndexOrThrow(_stmt, "last_response_no")
                val _columnIndexOfTotalResponses: Int = getColumnIndexOrThrow(_stmt, "total_responses")
                val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "view_count")
                val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
                val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "last_updated_at")
                val _columnIndexOfSeriesKey: Int = getColumnIndexOrThrow(_stmt, "series_key")
                val _columnIndexOfStorageTier: Int = getColumnIndexOrThrow(_stmt, "storage_tier")
                val _columnIndexOfNgEvaluatedVersion: Int = getColumnIndexOrThrow(_stmt, "ng_evaluated_version")
                val _result: V2ThreadEntity?
                if (_stmt.step()) {
                    val _tmpThreadKey: Long
                    _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
                    val _tmpBoardKey: Long
                    _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpSourceThreadId: String
                    _tmpSourceThreadId = _stmt.getText(_columnIndexOfSourceThreadId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpCreatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfCreatedAtRaw)) {
                        _tmpCreatedAtRaw = null
                    } else {
                        _tmpCreatedAtRaw = _stmt.getText(_columnIndexOfCreatedAtRaw)
                    }
                    val _tmpLastUpdatedAtRaw: String?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAtRaw)) {
                        _tmpLastUpdatedAtRaw = null
                    } else {
                        _tmpLastUpdatedAtRaw = _stmt.getText(_columnIndexOfLastUpdatedAtRaw)
                    }
                    val _tmpLastResponseNo: Int?
                    if (_stmt.isNull(_columnIndexOfLastResponseNo)) {
                        _tmpLastResponseNo = null
                    } else {
                        _tmpLastResponseNo = _stmt.getLong(_columnIndexOfLastResponseNo).toInt()
                    }
                    val _tmpTotalResponses: Int?
                    if (_stmt.isNull(_columnIndexOfTotalResponses)) {
                        _tmpTotalResponses = null
                    } else {
                        _tmpTotalResponses = _stmt.getLong(_columnIndexOfTotalResponses).toInt()
                    }
                    val _tmpViewCount: Int?
                    if (_stmt.isNull(_columnIndexOfViewCount)) {
                        _tmpViewCount = null
                    } else {
                        _tmpViewCount = _stmt.getLong(_columnIndexOfViewCount).toInt()
                    }
                    val _tmpLastFetchedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
                        _tmpLastFetchedAt = null
                    } else {
                        _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpSeriesKey: String?
                    if (_stmt.isNull(_columnIndexOfSeriesKey)) {
                        _tmpSeriesKey = null
                    } else {
                        _tmpSeriesKey = _stmt.getText(_columnIndexOfSeriesKey)
                    }
                    val _tmpStorageTier: String
                    _tmpStorageTier = _stmt.getText(_columnIndexOfStorageTier)
                    val _tmpNgEvaluatedVersion: Long
                    _tmpNgEvaluatedVersion = _stmt.getLong(_columnIndexOfNgEvaluatedVersion)
                    _result =
                        V2ThreadEntity(_tmpThreadKey,_tmpBoardKey,_tmpSource,_tmpSourceThreadId,_tmpTitle,_tmpCreatedAtRaw,_tmpLastUpdatedAtRaw,_tmpLastResponseNo,_tmpTotalResponses,_tmpViewCount,_tmpLastFetchedAt,_tmpLastUpdatedAt,_tmpSeriesKey,_tmpStorageTier,_tmpNgEvaluatedVersion)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Finds the board route for one board under a specific area (acode and ctrid) and category,
     * all matched exactly as text.
     */
    protected override suspend fun findBoardRouteBySource(
        boardKey: Long,
        acode: String,
        ctrid: String,
        categoryId: String,
    ): RuntimeRouteKeys? {
        val _sql: String = """
        |
        |        SELECT
        |            br.board_route_key AS boardRouteKey,
        |            br.area_key AS areaKey,
        |            br.source_category_id AS sourceCategoryId
        |        FROM board_routes br
        |        INNER JOIN areas a ON a.area_key = br.area_key
        |        WHERE br.board_key = ?
        |          AND a.source = 'bakusai'
        |          AND a.source_acode = ?
        |          AND a.source_ctrid = ?
        |          AND br.source_category_id = ?
        |        LIMIT 1
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardKey)
                _argIndex = 2
                _stmt.bindText(_argIndex, acode)
                _argIndex = 3
                _stmt.bindText(_argIndex, ctrid)
                _argIndex = 4
                _stmt.bindText(_argIndex, categoryId)
                val _columnIndexOfBoardRouteKey: Int = 0
                val _columnIndexOfAreaKey: Int = 1
                val _columnIndexOfSourceCategoryId: Int = 2
                val _result: RuntimeRouteKeys?
                if (_stmt.step()) {
                    val _tmpBoardRouteKey: Long
                    _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
                    val _tmpAreaKey: Long
                    _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
                    val _tmpSourceCategoryId: String
                    _tmpSourceCategoryId = _stmt.getText(_columnIndexOfSourceCategoryId)
                    _result =
                        RuntimeRouteKeys(_tmpBoardRouteKey,_tmpAreaKey,_tmpSourceCategoryId)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Lists every route of a board. Available routes come first, then the most recently seen, with
     * the route key breaking ties, so the first element is the best default route.
     */
    protected override suspend fun getBoardRoutes(boardKey: Long): List<RuntimeRouteKeys> {
        val _sql: String = """
        |
        |        SELECT
        |            board_route_key AS boardRouteKey,
        |            area_key AS areaKey,
        |            source_category_id AS sourceCategoryId
        |        FROM board_routes
        |        WHERE board_key = ?
        |        ORDER BY is_available DESC, last_seen_at DESC, board_route_key
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardKey)
                val _columnIndexOfBoardRouteKey: Int = 0
                val _columnIndexOfAreaKey: Int = 1
                val _columnIndexOfSourceCategoryId: Int = 2
                val _result: MutableList<RuntimeRouteKeys> = mutableListOf()
                while (_stmt.step()) {
                    val _item: RuntimeRouteKeys
                    val _tmpBoardRouteKey: Long
                    _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
                    val _tmpAreaKey: Long
                    _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
                    val _tmpSourceCategoryId: String
                    _tmpSourceCategoryId = _stmt.getText(_columnIndexOfSourceCategoryId)
                    _item =
                        RuntimeRouteKeys(_tmpBoardRouteKey,_tmpAreaKey,_tmpSourceCategoryId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the single route a thread has under one board route, mapped by column name from
     * SELECT *.
     */
    protected override suspend fun findThreadRoute(threadKey: Long, boardRouteKey: Long): V2ThreadRouteEntity? {
        val _sql: String = """
        |
        |        SELECT * FROM thread_routes
        |        WHERE thread_key = ? AND board_route_key = ?
        |        LIMIT 1
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, threadKey)
                _argIndex = 2
                _stmt.bindLong(_argIndex, boardRouteKey)
                val _columnIndexOfThreadRouteKey: Int = getColumnIndexOrThrow(_stmt, "thread_route_key")
                val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
                val _columnIndexOfBoardKey: Int = getColumnIndexOrThrow(_stmt, "board_key")
                val _columnIndexOfBoardRouteKey: Int = getColumnIndexOrThrow(_stmt, "board_route_key")
                val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
                val _columnIndexOfThreadListPage: Int = getColumnIndexOrThrow(_stmt, "thread_list_page")
                val _columnIndexOfThreadListOrder: Int = getColumnIndexOrThrow(_stmt, "thread_list_order")
                val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "last_seen_at")
                val _result: V2ThreadRouteEntity?
                if (_stmt.step()) {
                    val _tmpThreadRouteKey: Long
                    _tmpThreadRouteKey = _stmt.getLong(_columnIndexOfThreadRouteKey)
                    val _tmpThreadKey: Long
                    _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
                    val _tmpBoardKey: Long
                    _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
                    val _tmpBoardRouteKey: Long
                    _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
                    val _tmpSourceUrl: String
                    _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    val _tmpThreadListPage: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListPage)) {
                        _tmpThreadListPage = null
                    } else {
                        _tmpThreadListPage = _stmt.getLong(_columnIndexOfThreadListPage).toInt()
                    }
                    val _tmpThreadListOrder: Int?
                    if (_stmt.isNull(_columnIndexOfThreadListOrder)) {
                        _tmpThreadListOrder = null
                    } else {
                        _tmpThreadListOrder = _stmt.getLong(_columnIndexOfThreadListOrder).toInt()
                    }
                    val _tmpLastSeenAt: Long
                    _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
                    _result =
                        V2ThreadRouteEntity(_tmpThreadRouteKey,_tmpThreadKey,_tmpBoardKey,_tmpBoardRouteKey,_tmpSourceUrl,_tmpThreadListPage,_tmpThreadListOrder,_tmpLastSeenAt)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns only the internal key of a source thread id. The null check on column 0 also covers
     * a thread_key stored as NULL.
     */
    protected override suspend fun findTargetThreadKey(threadId: String): Long? {
        val _sql: String = "SELECT thread_key FROM threads WHERE source = 'bakusai' AND source_thread_id = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Chooses the route that represents a thread when favoriting it. Requires at least one route,
     * because thread_routes is joined with INNER JOIN.
     */
    protected override suspend fun favoriteContext(threadId: String): RuntimeFavoriteContext? {
        // Route preference runs: the favorite's current preferred route first, then the route
        // recorded in history, then the most recently seen route, then the lowest key. Example: no
        // favorite, history on route 4, routes 4 and 8 with 8 seen later gives route 4.
        val _sql: String = """
        |
        |        SELECT
        |            t.thread_key AS threadKey,
        |            t.board_key AS boardKey,
        |            tr.thread_route_key AS threadRouteKey,
        |            tr.board_route_key AS boardRouteKey
        |        FROM threads t
        |        INNER JOIN thread_routes tr ON tr.thread_key = t.thread_key
        |        LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |        LEFT JOIN thread_history h ON h.thread_key = t.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        ORDER BY
        |            CASE WHEN ft.preferred_thread_route_key = tr.thread_route_key THEN 0 ELSE 1 END,
        |            CASE WHEN h.thread_route_key = tr.thread_route_key THEN 0 ELSE 1 END,
        |            tr.last_seen_at DESC,
        |            tr.thread_route_key
        |        LIMIT 1
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                val _columnIndexOfThreadKey: Int = 0
                val _columnIndexOfBoardKey: Int = 1
                val _columnIndexOfThreadRouteKey: Int = 2
                val _columnIndexOfBoardRouteKey: Int = 3
                val _result: RuntimeFavoriteContext?
                if (_stmt.step()) {
                    val _tmpThreadKey: Long
                    _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
                    val _tmpBoardKey: Long
                    _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
                    val _tmpThreadRouteKey: Long
                    _tmpThreadRouteKey = _stmt.getLong(_columnIndexOfThreadRouteKey)
                    val _tmpBoardRouteKey: Long
                    _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
                    _result =
                        RuntimeFavoriteContext(_tmpThreadKey,_tmpBoardKey,_tmpThreadRouteKey,_tmpBoardRouteKey)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the favorite context only when the given route really belongs to that thread. A
     * route key owned by another thread yields null.
     */
    protected override suspend fun favoriteContextByRoute(threadId: String, threadRouteKey: Long):
            RuntimeFavoriteContext? {
        val _sql: String = """
        |
        |        SELECT
        |            t.thread_key AS threadKey,
        |            t.board_key AS boardKey,
        |            tr.thread_route_key AS threadRouteKey,
        |            tr.board_route_key AS boardRouteKey
        |        FROM threads t
        |        INNER JOIN thread_routes tr ON tr.thread_key = t.thread_key
        |        WHERE t.source = 'bakusai'
        |          AND t.source_thread_id = ?
        |          AND tr.thread_route_key = ?
        |        LIMIT 1
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, threadRouteKey)
                val _columnIndexOfThreadKey: Int = 0
                val _columnIndexOfBoardKey: Int = 1
                val _columnIndexOfThreadRouteKey: Int = 2
                val _columnIndexOfBoardRouteKey: Int = 3
                val _result: RuntimeFavoriteContext?
                if (_stmt.step()) {
                    val _tmpThreadKey: Long
                    _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
                    val _tmpBoardKey: Long
                    _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
                    val _tmpThreadRouteKey: Long
                    _tmpThreadRouteKey = _stmt.getLong(_columnIndexOfThreadRouteKey)
                    val _tmpBoardRouteKey: Long
                    _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
                    _result =
                        RuntimeFavoriteContext(_tmpThreadKey,_tmpBoardKey,_tmpThreadRouteKey,_tmpBoardRouteKey)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the favorite group assignment of a board, or null when the board is unassigned.
     */
    protected override suspend fun getBoardAssignment(boardKey: Long): V2FavoriteThreadGroupBoardEntity? {
        val _sql: String = "SELECT * FROM favorite_thread_group_boards WHERE board_key = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardKey)
                val _columnIndexOfBoardKey: Int = getColumnIndexOrThrow(_stmt, "board_key")
                val _columnIndexOfFavoriteGroupKey: Int = getColumnIndexOrThrow(_stmt, "favorite_group_key")
                val _columnIndexOfPreferredBoardRouteKey: Int = getColumnIndexOrThrow(_stmt,
                        "preferred_board_route_key")
                val _columnIndexOfAssignedAt: Int = getColumnIndexOrThrow(_stmt, "assigned_at")
                val _result: V2FavoriteThreadGroupBoardEntity?
                if (_stmt.step()) {
                    val _tmpBoardKey: Long
                    _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
                    val _tmpFavoriteGroupKey: Long
                    _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
                    val _tmpPreferredBoardRouteKey: Long
                    _tmpPreferredBoardRouteKey = _stmt.getLong(_columnIndexOfPreferredBoardRouteKey)
                    val _tmpAssignedAt: Long
                    _tmpAssignedAt = _stmt.getLong(_columnIndexOfAssignedAt)
                    _result =
                        V2FavoriteThreadGroupBoardEntity(_tmpBoardKey,_tmpFavoriteGroupKey,_tmpPreferredBoardRouteKey,_tmpAssignedAt)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Finds the first group in sort_order that still has room below capacity. Example: capacity
     * 50, group A holding 50 and group B holding 12 gives B; when every group is full it returns
     * null.
     */
    protected override suspend fun firstGroupWithCapacity(capacity: Int): V2FavoriteThreadGroupEntity? {
        // The correlated subquery counts favorites whose board is assigned to the group, the same
        // measure countFavoriteThreadsInGroup uses. The comparison is strict, so a group holding
        // exactly capacity is skipped.
        val _sql: String = """
        |
        |        SELECT g.*
        |        FROM favorite_thread_groups g
        |        WHERE (
        |            SELECT COUNT(*)
        |            FROM favorite_threads ft
        |            INNER JOIN threads t ON t.thread_key = ft.thread_key
        |            INNER JOIN favorite_thread_group_boards ga ON ga.board_key = t.board_key
        |            WHERE ga.favorite_group_key = g.favorite_group_key
        |        ) < ?
        |        ORDER BY g.sort_order
        |        LIMIT 1
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, capacity.toLong())
                val _columnIndexOfFavoriteGroupKey: Int = getColumnIndexOrThrow(_stmt, "favorite_group_key")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                val _result: V2FavoriteThreadGroupEntity?
                if (_stmt.step()) {
                    val _tmpFavoriteGroupKey: Long
                    _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _result =
                        V2FavoriteThreadGroupEntity(_tmpFavoriteGroupKey,_tmpName,_tmpSortOrder,_tmpCreatedAt,_tmpUpdatedAt)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Loads the favorite row of an internal thread key, mapped by column name.
     */
    protected override suspend fun getFavoriteThread(threadKey: Long): V2FavoriteThreadEntity? {
        val _sql: String = "SELECT * FROM favorite_threads WHERE thread_key = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, threadKey)
                val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
                val _columnIndexOfPreferredThreadRouteKey: Int = getColumnIndexOrThrow(_stmt,
                        "preferred_thread_route_key")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "added_at")
                val _result: V2FavoriteThreadEntity?
                if (_stmt.step()) {
                    val _tmpThreadKey: Long
                    _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
                    val _tmpPreferredThreadRouteKey: Long
                    _tmpPreferredThreadRouteKey = _stmt.getLong(_columnIndexOfPreferredThreadRouteKey)
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    _result =
                        V2FavoriteThreadEntity(_tmpThreadKey,_tmpPreferredThreadRouteKey,_tmpAddedAt)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts favorites belonging to a group through their board's assignment, so moving a board
     * between groups moves all of its favorites in the count.
     */
    protected override suspend fun countFavoriteThreadsInGroup(groupKey: Long): Int {
        val _sql: String = """
        |
        |        SELECT COUNT(*)
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        INNER JOIN favorite_thread_group_boards ga ON ga.board_key = t.board_key
        |        WHERE ga.favorite_group_key = ?
        |        
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, groupKey)
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the reader positions of every listed source thread id in one statement.
     */
    public override suspend fun deleteReaderPositionsForThreads(threadIds: List<String>): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
        |
        |        DELETE FROM thread_reader_positions
        |        WHERE thread_key IN (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id IN (""".trimMargin())
        val _inputSize: Int = threadIds.size
        // One placeholder per id. An empty list yields IN (), which SQLite accepts and which
        // matches nothing, so no position is deleted.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        // This closes the outer subquery parenthesis that the fixed text opened before the IN
        // list.
        _stringBuilder.append("        )")
        _stringBuilder.append("\n")
        _stringBuilder.append("    ")
        val _sql: String = _stringBuilder.toString()
        // A DELETE has no result to map, so the block just steps the statement once inside a
        // writer transaction.
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in threadIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the acknowledged-response boundaries of the listed threads. These boundaries feed
     * getFavoriteThreadStates, so those threads then report everything as unread.
     */
    public override suspend fun deleteResponseBoundariesForThreads(threadIds: List<String>): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
        |
        |        DELETE FROM thread_response_boundaries
        |        WHERE thread_key IN (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id IN (""".trimMargin())
        val _inputSize: Int = threadIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("        )")
        _stringBuilder.append("\n")
        _stringBuilder.append("    ")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in threadIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Keeps the earlier of the stored and the given favorite time. Stored 500 with 300 given
     * becomes 300, while 700 given leaves 500.
     */
    public override suspend fun retainEarlierFavoriteAddedAt(threadId: String, addedAt: Long): Unit {
        // An unknown source thread id makes the subquery NULL, so no row matches and nothing
        // changes.
        val _sql: String = """
        |
        |        UPDATE favorite_threads SET added_at = MIN(added_at, ?)
        |        WHERE thread_key = (SELECT thread_key FROM threads WHERE source = 'bakusai' AND source_thread_id = ?)
        |    
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // addedAt fills placeholder 1 inside MIN and the thread id fills placeholder 2 in
                // the WHERE clause, following their order in the SQL.
                _stmt.bindLong(_argIndex, addedAt)
                _argIndex = 2
                _stmt.bindText(_argIndex, threadId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes only the threads row. What happens to rows in other tables that reference its
     * thread_key is decided by the schema, not by this method.
     */
    public override suspend fun deleteThread(threadId: String): Unit {
        val _sql: String = "DELETE FROM threads WHERE source = 'bakusai' AND source_thread_id = ?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Records which NG evaluation version a thread was last checked against. An unknown id updates
     * nothing.
     */
    public override suspend fun updateThreadNgEvaluatedVersion(threadId: String, version: Long): Unit {
        val _sql: String = """
        |
        |        UPDATE threads
        |        SET ng_evaluated_version = ?
        |        WHERE source = 'bakusai' AND source_thread_id = ?
        |        
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, version)
                _argIndex = 2
                _stmt.bindText(_argIndex, threadId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Repoints every 'previous' link that targets the old id to the new id and resolves the new
     * target's internal key by lookup. When the new id has no threads row yet, target_thread_key
     * becomes NULL.
     */
    public override suspend fun updatePreviousThreadReferences(oldThreadId: String, newThreadId: String): Unit {
        val _sql: String = """
        |
        |        UPDATE thread_links
        |        SET target_source_thread_id = ?,
        |            target_thread_key = (
        |                SELECT thread_key FROM threads
        |                WHERE source = 'bakusai' AND source_thread_id = ?
        |                LIMIT 1
        |            )
        |        WHERE relation_type = 'previous' AND target_source_thread_id = ?
        |        
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // newThreadId is bound twice, once as the new text target and once inside the key
                // lookup. oldThreadId selects which links change.
                _stmt.bindText(_argIndex, newThreadId)
                _argIndex = 2
                _stmt.bindText(_argIndex, newThreadId)
                _argIndex = 3
                _stmt.bindText(_argIndex, oldThreadId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Mirror of updatePreviousThreadReferences for 'next' links, with the same binding order and
     * the same NULL key when the new thread is unknown.
     */
    public override suspend fun updateNextThreadReferences(oldThreadId: String, newThreadId: String): Unit {
        val _sql: String = """
        |
        |        UPDATE thread_links
        |        SET target_source_thread_id = ?,
        |            target_thread_key = (
        |                SELECT thread_key FROM threads
        |                WHERE source = 'bakusai' AND source_thread_id = ?
        |                LIMIT 1
        |            )
        |        WHERE relation_type = 'next' AND target_source_thread_id = ?
        |        
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, newThreadId)
                _argIndex = 2
                _stmt.bindText(_argIndex, newThreadId)
                _argIndex = 3
                _stmt.bindText(_argIndex, oldThreadId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Clears page and order on every route of a board that sits on the given page, which removes
     * them from observeThreads and countThreads for that page.
     */
    public override suspend fun clearThreadListPlacementForPage(boardId: String, page: Int): Unit {
        // The subquery selects route keys through the boards join, because the board is known only
        // by source id. The outer UPDATE then changes those routes by primary key.
        val _sql: String = """
        |
        |        UPDATE thread_routes
        |        SET thread_list_page = NULL, thread_list_order = NULL
        |        WHERE thread_route_key IN (
        |            SELECT tr.thread_route_key
        |            FROM thread_routes tr
        |            INNER JOIN boards b ON b.board_key = tr.board_key
        |            WHERE b.source = 'bakusai' AND b.source_board_id = ?
        |              AND tr.thread_list_page = ?
        |        )
        |        
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, boardId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Clears the page placement of routes on a board page whose thread is not among the given ids,
     * keeping only the listed threads on the page.
     */
    public override suspend fun clearThreadListPlacementForPageNotIn(
        boardId: String,
        page: Int,
        threadIds: List<String>,
    ): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        // With an empty id list, NOT IN () is true for every row, so the whole page is cleared,
        // just as clearThreadListPlacementForPage would do.
        _stringBuilder.append("""
        |
        |        UPDATE thread_routes
        |        SET thread_list_page = NULL, thread_list_order = NULL
        |        WHERE thread_route_key IN (
        |            SELECT tr.thread_route_key
        |            FROM thread_routes tr
        |            INNER JOIN threads t ON t.thread_key = tr.thread_key
        |            INNER JOIN boards b ON b.board_key = tr.board_key
        |            WHERE b.source = 'bakusai' AND b.source_board_id = ?
        |              AND tr.thread_list_page = ?
        |              AND t.source_thread_id NOT IN (""".trimMargin())
        val _inputSize: Int = threadIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("        )")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, boardId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                // The board id and page occupy placeholders 1 and 2, so the ids start at
                // placeholder 3.
                _argIndex = 3
                for (_item in threadIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Route-key variant of clearThreadListPlacementForPage. It needs no join because
     * board_route_key is stored on the route itself.
     */
    protected override suspend fun clearThreadRoutePlacementForRoutePage(boardRouteKey: Long, page: Int): Unit {
        val _sql: String = """
        |
        |        UPDATE thread_routes
        |        SET thread_list_page = NULL, thread_list_order = NULL
        |        WHERE board_route_key = ? AND thread_list_page = ?
        |        
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Keeps only the listed threads placed on a board-route page. The NOT IN subquery maps source
     * ids to internal keys first.
     */
    protected override suspend fun clearThreadRoutePlacementForRoutePageNotIn(
        boardRouteKey: Long,
        page: Int,
        threadIds: List<String>,
    ): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        // An empty id list makes the subquery return no rows, and NOT IN over an empty set is
        // true, so every route on that page is cleared.
        _stringBuilder.append("""
        |
        |        UPDATE thread_routes
        |        SET thread_list_page = NULL, thread_list_order = NULL
        |        WHERE board_route_key = ?
        |          AND thread_list_page = ?
        |          AND thread_key NOT IN (
        |              SELECT thread_key FROM threads
        |              WHERE source = 'bakusai' AND source_thread_id IN (""".trimMargin())
        val _inputSize: Int = threadIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("          )")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                _argIndex = 3
                for (_item in threadIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes all cross-board entries listed on a board-route page. Native route placements are
     * left untouched.
     */
    protected override suspend fun clearListEntriesForPage(boardRouteKey: Long, page: Int): Unit {
        val _sql: String = """
        |DELETE FROM thread_list_entries WHERE list_board_route_key = ? AND page = ?
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes cross-board entries on a board-route page except those of the listed threads. An
     * empty list removes every entry on the page.
     */
    protected override suspend fun clearListEntriesForPageNotIn(
        boardRouteKey: Long,
        page: Int,
        threadIds: List<String>,
    ): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
        |
        |        DELETE FROM thread_list_entries WHERE list_board_route_key = ? AND page = ?
        |        AND thread_key NOT IN (SELECT thread_key FROM threads WHERE source = 'bakusai' AND source_thread_id IN (""".trimMargin())
        val _inputSize: Int = threadIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        // Two closing parentheses end both the IN list and the NOT IN subquery, which the fixed
        // text left open.
        _stringBuilder.append("))")
        _stringBuilder.append("\n")
        _stringBuilder.append("    ")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, boardRouteKey)
                _argIndex = 2
                _stmt.bindLong(_argIndex, page.toLong())
                _argIndex = 3
                for (_item in threadIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Copies the old thread's cross-board entries onto the new thread. Each one is remapped to the
     * new thread's route on the same board route and keeps the original page, order and seen time.
     */
    public override suspend fun mergeCrossBoardListEntries(oldThreadId: String, newThreadId: String):
            Unit {
        // The new thread must share the old one's source. An entry whose board route has no route
        // for the new thread is dropped by the inner join. INSERT OR IGNORE skips entries that
        // conflict with existing rows, and the old entries are not deleted here.
        val _sql: String = """
        |
        |        INSERT OR IGNORE INTO thread_list_entries
        |            (list_board_route_key, thread_key, thread_route_key, page, list_order, last_seen_at)
        |        SELECT e.list_board_route_key, canonical.thread_key, target.thread_route_key,
        |            e.page, e.list_order, e.last_seen_at
        |        FROM thread_list_entries e
        |        JOIN threads old ON old.thread_key = e.thread_key
        |        JOIN thread_routes previous ON previous.thread_route_key = e.thread_route_key
        |        JOIN threads canonical ON canonical.source = old.source AND canonical.source_thread_id = ?
        |        JOIN thread_routes target ON target.thread_key = canonical.thread_key
        |            AND target.board_route_key = previous.board_route_key
        |        WHERE old.source = 'bakusai' AND old.source_thread_id = ?
        |    
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // newThreadId fills the canonical lookup first, then oldThreadId selects the
                // source entries, following placeholder order in the SQL.
                _stmt.bindText(_argIndex, newThreadId)
                _argIndex = 2
                _stmt.bindText(_argIndex, oldThreadId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes history entries of the listed threads. An empty list deletes nothing.
     */
    public override suspend fun deleteHistoryThreads(threadIds: List<String>): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
        |
        |        DELETE FROM thread_history
        |        WHERE thread_key IN (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id IN (""".trimMargin())
        val _inputSize: Int = threadIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("        )")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in threadIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes specific response numbers of one thread. The thread id takes placeholder 1 and the
     * numbers follow from 2, and an empty list deletes nothing.
     */
    public override suspend fun deleteResponsesByNumbers(threadId: String, responseNos: List<Int>): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
        |
        |        DELETE FROM responses
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        ) AND response_no IN (""".trimMargin())
        val _inputSize: Int = responseNos.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                _argIndex = 2
                for (_item in responseNos) {
                    _stmt.bindLong(_argIndex, _item.toLong())
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every stored response of one thread. An unknown id matches no row.
     */
    public override suspend fun deleteResponsesForThread(threadId: String): Unit {
        val _sql: String = """
        |
        |        DELETE FROM responses
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        )
        |        
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the responses of several threads in one statement, with one placeholder per id.
     */
    public override suspend fun deleteResponsesForThreads(threadIds: List<String>): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
        |
        |        DELETE FROM responses
        |        WHERE thread_key IN (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id IN (""".trimMargin())
        val _inputSize: Int = threadIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("        )")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in threadIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Resets every NG bit on all responses of a thread to 0, not only the bit a single apply
     * method set, so callers must re-apply any flag they want kept.
     */
    public override suspend fun clearNgHiddenForThread(threadId: String): Unit {
        val _sql: String = """
        |
        |        UPDATE responses SET hidden_by_ng = 0
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        )
        |        
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * ORs hiddenFlag into hidden_by_ng for responses whose normalized body contains any enabled,
     * non-deleted, non-empty keyword. instr(...) > 0 is a case-sensitive substring test. Example:
     * stored 2 with flag 1 becomes 3, and re-running leaves it at 3.
     */
    public override suspend fun applyNgHiddenForThread(threadId: String, hiddenFlag: Int): Int {
        val _sql: String = """
        |
        |        UPDATE responses
        |        SET hidden_by_ng = hidden_by_ng | ?
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        )
        |          AND EXISTS (
        |              SELECT 1 FROM ng_keywords
        |              WHERE enabled = 1 AND deleted = 0 AND keyword != ''
        |                AND instr(responses.body_normalized, keyword) > 0
        |          )
        |        
        """.trimMargin()
        // The read happens on the same connection and in the same transaction right after the
        // step, so the count refers to this UPDATE and not to a later one.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, hiddenFlag.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, threadId)
                _stmt.step()
                val _result: Int
                // Returns the number of rows the UPDATE processed. SQLite counts a matched row
                // even when its flag was already set, so a second run reports the same number.
                _result = getTotalChangedRows(_connection)
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Marks repeated bodies in a thread. A non-deleted response is flagged when its normalized
     * body is at least minBodyLength characters long and occurs at least minDuplicateCount times
     * among such responses.
     */
    public override suspend fun applyDuplicateNgHiddenForThread(
        threadId: String,
        hiddenFlag: Int,
        minBodyLength: Int,
        minDuplicateCount: Int,
    ): Int {
        // The subquery groups only non-deleted, long-enough bodies of the same thread. Example:
        // minBodyLength 10 and minDuplicateCount 3, with one 12-character body posted three times,
        // flags all three copies, while a body posted twice stays untouched.
        val _sql: String = """
        |
        |        UPDATE responses
        |        SET hidden_by_ng = hidden_by_ng | ?
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        )
        |          AND is_deleted = 0
        |          AND length(body_normalized) >= ?
        |          AND body_normalized IN (
        |              SELECT r2.body_normalized
        |              FROM responses r2
        |              WHERE r2.thread_key = responses.thread_key
        |                AND r2.is_deleted = 0
        |                AND length(r2.body_normalized) >= ?
        |              GROUP BY r2.body_normalized
        |              HAVING COUNT(*) >= ?
        |          )
        |        
        """.trimMargin()
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, hiddenFlag.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, threadId)
                _argIndex = 3
                // minBodyLength is bound twice, once for the outer row and once inside the
                // grouping subquery, so both apply the same threshold. minDuplicateCount fills the
                // HAVING clause.
                _stmt.bindLong(_argIndex, minBodyLength.toLong())
                _argIndex = 4
                _stmt.bindLong(_argIndex, minBodyLength.toLong())
                _argIndex = 5
                _stmt.bindLong(_argIndex, minDuplicateCount.toLong())
                _stmt.step()
                val _result: Int
                _result = getTotalChangedRows(_connection)
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the anchors that leave the given source responses, typically alongside
     * deleteResponsesByNumbers. Anchors that point at those responses from elsewhere are kept.
     */
    public override suspend fun deleteAnchorsBySourceNumbers(threadId: String, responseNos: List<Int>):
            Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
        |
        |        DELETE FROM response_anchors
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        ) AND source_response_no IN (""".trimMargin())
        val _inputSize: Int = responseNos.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                _argIndex = 2
                for (_item in responseNos) {
                    _stmt.bindLong(_argIndex, _item.toLong())
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every anchor of one thread. An unknown id matches nothing.
     */
    public override suspend fun deleteAnchorsForThread(threadId: String): Unit {
        val _sql: String = """
        |
        |        DELETE FROM response_anchors
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        )
        |        
        """.trimMargin()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, threadId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes anchors of several threads at once. An empty list deletes nothing.
     */
    public override suspend fun deleteAnchorsForThreads(threadIds: List<String>): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
        |
        |        DELETE FROM response_anchors
        |        WHERE thread_key IN (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id IN (""".trimMargin())
        val _inputSize: Int = threadIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("        )")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in threadIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes one relation of one thread's links, for example only its 'next' link, by the same
     * key pair the link upsert matches on.
     */
    protected override suspend fun deleteThreadLink(threadKey: Long, relationType: String): Unit {
        val _sql: String = "DELETE FROM thread_links WHERE thread_key = ? AND relation_type = ?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, threadKey)
                _argIndex = 2
                _stmt.bindText(_argIndex, relationType)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes a favorite by internal thread key. Its group assignment row in
     * favorite_thread_group_boards is a separate row that this call does not touch.
     */
    protected override suspend fun deleteFavoriteThread(threadKey: Long): Unit {
        val _sql: String = "DELETE FROM favorite_threads WHERE thread_key = ?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, threadKey)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reports no type converters, because every column is bound and read with plain long, text or
     * null calls.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
