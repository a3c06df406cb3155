/*
 * Maps each ThreadDao call onto SQLite statements for the threads, responses, response_anchors,
 * thread_history, favorite_thread_states, boards and ng_keywords tables of a RoomDatabase. Writes
 * run through performSuspending with isReadOnly false and inTransaction true. They use either one
 * of the three entity adapters built in init or a hand-bound UPDATE or DELETE. One-shot reads run
 * in a read-only performSuspending call and map each row into an entity or row class by column
 * position. The observe methods return a Flow from createFlow, which reruns the same query
 * whenever one of its listed tables is written, so a write through this DAO makes every observer
 * watching that table emit a fresh result. Each statement is prepared on the connection the
 * library hands in, bound from parameter 1, stepped and closed in a finally block, with booleans
 * stored as 1 or 0 and absent values as SQL NULL.
 */
package jp.zalvavo.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * ThreadDao implementation whose only state is the database and three adapters, all set once in
 * init. No statement outlives the call that prepared it, so methods can be called in any order and
 * from several coroutines; concurrency and transactions are left to performSuspending and
 * createFlow.
 */
@Suppress("UNCHECKED_CAST", "RedundantVisibilityModifier", "LocalVariableName", "RedundantSuppression")
public class ThreadDao_Impl(
  __db: RoomDatabase,
) : ThreadDao {
  /**
   * The database passed to every performSuspending and createFlow call. The adapters do not hold
   * it; they get a connection per call from the block that uses them.
   */
  private val __db: RoomDatabase

  /**
   * Writes ResponseEntity rows with INSERT OR REPLACE. A row that clashes with a stored one on a
   * unique key replaces it whole, every column included, instead of failing the batch.
   */
  private val __insertAdapterOfResponseEntity: EntityInsertAdapter<ResponseEntity>

  /**
   * Writes ResponseAnchorEntity rows with INSERT OR REPLACE. Re-saving an anchor that clashes on a
   * unique key overwrites the stored row rather than raising a constraint error.
   */
  private val __insertAdapterOfResponseAnchorEntity: EntityInsertAdapter<ResponseAnchorEntity>

  /**
   * Upsert for ThreadEntity. The library tries the INSERT half first and runs the UPDATE half only
   * when the insert fails on a uniqueness conflict. An existing thread row is therefore updated in
   * place, not deleted and reinserted as INSERT OR REPLACE would do.
   */
  private val __upsertAdapterOfThreadEntity: EntityUpsertAdapter<ThreadEntity>
  /**
   * Every field is assigned here before any DAO method can run. In each adapter, createQuery and
   * bind must list columns in the same order, because bind fills placeholders by position and
   * never by column name.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfResponseEntity = object : EntityInsertAdapter<ResponseEntity>() {
      // Nine columns and nine placeholders. bind below fills positions 1 to 9 in exactly this
      // column order, so adding a column means adding it in both places at the same position.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `responses` (`thread_id`,`response_no`,`author`,`posted_at_raw`,`body_raw`,`body_normalized`,`is_deleted`,`source_page`,`hidden_by_ng`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Called once per entity in the list handed to insert. Nullable author, postedAtRaw and
      // sourcePage become SQL NULL, isDeleted becomes 1 or 0, and the remaining values are bound
      // as they are.
      protected override fun bind(statement: SQLiteStatement, entity: ResponseEntity) {
        statement.bindText(1, entity.threadId)
        statement.bindLong(2, entity.responseNo.toLong())
        // The property is copied to a local first, so the null check and the bind both use the
        // same value and the smart cast to String holds.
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
        // Both body columns are non-null text. body_normalized is the column that
        // applyNgHiddenForThread and applyDuplicateNgHiddenForThread later match against, so what
        // is stored here decides what those passes find.
        statement.bindText(5, entity.bodyRaw)
        statement.bindText(6, entity.bodyNormalized)
        // true is stored as 1 and false as 0. Every reader in this class maps any nonzero value
        // back to true.
        val _tmp: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpSourcePage: Int? = entity.sourcePage
        if (_tmpSourcePage == null) {
          statement.bindNull(8)
        } else {
          // Int page numbers widen to Long for bindLong without any change in value.
          statement.bindLong(8, _tmpSourcePage.toLong())
        }
        // hiddenByNg is written as its integer flag value unchanged. The NG methods below OR bits
        // into this column, and clearNgHiddenForThread resets it to 0.
        statement.bindLong(9, entity.hiddenByNg.toLong())
      }
    }
    // Anchor rows go through INSERT OR REPLACE too, so saving the same anchors twice leaves one
    // copy of each clashing row rather than failing.
    this.__insertAdapterOfResponseAnchorEntity = object : EntityInsertAdapter<ResponseAnchorEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `response_anchors` (`thread_id`,`source_response_no`,`target_response_no`,`anchor_text`) VALUES (?,?,?,?)"

      // All four anchor values are non-null. The Int response numbers are widened to Long, and the
      // anchor text is stored exactly as given.
      protected override fun bind(statement: SQLiteStatement, entity: ResponseAnchorEntity) {
        statement.bindText(1, entity.threadId)
        statement.bindLong(2, entity.sourceResponseNo.toLong())
        statement.bindLong(3, entity.targetResponseNo.toLong())
        statement.bindText(4, entity.anchorText)
      }
    }
    // The first object is the insert half and the second is the update half of the upsert. Each
    // bind must stay aligned with its own SQL. The update binds threadId twice: once as a SET
    // value and once for the WHERE key.
    this.__upsertAdapterOfThreadEntity = EntityUpsertAdapter<ThreadEntity>(object :
        EntityInsertAdapter<ThreadEntity>() {
      // A plain INSERT with no OR clause. When the row clashes on a unique key, it fails with a
      // constraint error, and that error is what makes the upsert switch to the UPDATE below.
      protected override fun createQuery(): String =
          "INSERT INTO `threads` (`thread_id`,`board_id`,`title`,`source_url`,`thread_list_page`,`thread_list_order`,`created_at_raw`,`last_updated_at_raw`,`last_response_no`,`total_responses`,`view_count`,`last_fetched_at`,`last_updated_at`,`previous_thread_id`,`previous_thread_title`,`previous_thread_url`,`next_thread_id`,`next_thread_title`,`next_thread_url`,`series_key`,`is_favorite`,`favorite_added_at`,`storage_tier`,`ng_evaluated_version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 24 follow the INSERT column list. Every nullable Int or Long goes through
      // bindNull when absent, so the column holds NULL rather than 0 and readers can tell the two
      // apart.
      protected override fun bind(statement: SQLiteStatement, entity: ThreadEntity) {
        statement.bindText(1, entity.threadId)
        statement.bindText(2, entity.boardId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.sourceUrl)
        val _tmpThreadListPage: Int? = entity.threadListPage
        if (_tmpThreadListPage == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpThreadListPage.toLong())
        }
        val _tmpThreadListOrder: Int? = entity.threadListOrder
        if (_tmpThreadListOrder == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpThreadListOrder.toLong())
        }
        val _tmpCreatedAtRaw: String? = entity.createdAtRaw
        if (_tmpCreatedAtRaw == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCreatedAtRaw)
        }
        val _tmpLastUpdatedAtRaw: String? = entity.lastUpdatedAtRaw
        if (_tmpLastUpdatedAtRaw == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLastUpdatedAtRaw)
        }
        val _tmpLastResponseNo: Int? = entity.lastResponseNo
        if (_tmpLastResponseNo == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpLastResponseNo.toLong())
        }
        val _tmpTotalResponses: Int? = entity.totalResponses
        if (_tmpTotalResponses == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpTotalResponses.toLong())
        }
        val _tmpViewCount: Int? = entity.viewCount
        if (_tmpViewCount == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpViewCount.toLong())
        }
        // Long timestamps such as lastFetchedAt are bound directly, with no conversion or unit
        // change; readers get back exactly the Long that was stored.
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpLastFetchedAt)
        }
        val _tmpLastUpdatedAt: Long? = entity.lastUpdatedAt
        if (_tmpLastUpdatedAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpLastUpdatedAt)
        }
        val _tmpPreviousThreadId: String? = entity.previousThreadId
        if (_tmpPreviousThreadId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPreviousThreadId)
        }
        val _tmpPreviousThreadTitle: String? = entity.previousThreadTitle
        if (_tmpPreviousThreadTitle == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpPreviousThreadTitle)
        }
        val _tmpPreviousThreadUrl: String? = entity.previousThreadUrl
        if (_tmpPreviousThreadUrl == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpPreviousThreadUrl)
        }
        val _tmpNextThreadId: String? = entity.nextThreadId
        if (_tmpNextThreadId == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpNextThreadId)
        }
        val _tmpNextThreadTitle: String? = entity.nextThreadTitle
        if (_tmpNextThreadTitle == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpNextThreadTitle)
        }
        val _tmpNextThreadUrl: String? = entity.nextThreadUrl
        if (_tmpNextThreadUrl == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpNextThreadUrl)
        }
        val _tmpSeriesKey: String? = entity.seriesKey
        if (_tmpSeriesKey == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpSeriesKey)
        }
        // isFavorite is stored as 1 or 0. countFavoriteThreads and the favorite queries match on
        // is_favorite = 1, so only this encoding counts as a favorite.
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(21, _tmp.toLong())
        val _tmpFavoriteAddedAt: Long? = entity.favoriteAddedAt
        if (_tmpFavoriteAddedAt == null) {
          statement.bindNull(22)
        } else {
          statement.bindLong(22, _tmpFavoriteAddedAt)
        }
        // storageTier is non-null text and ngEvaluatedVersion a non-null Long; both are written
        // verbatim.
        statement.bindText(23, entity.storageTier)
        statement.bindLong(24, entity.ngEvaluatedVersion)
      }
    }, object : EntityDeleteOrUpdateAdapter<ThreadEntity>() {
      // Rewrites all 24 columns of the row whose thread_id equals the entity's, thread_id
      // included. Every stored value is overwritten from the entity, so a caller that wants to
      // keep a stored value such as is_favorite or ng_evaluated_version must carry it in the
      // entity it passes.
      protected override fun createQuery(): String =
          "UPDATE `threads` SET `thread_id` = ?,`board_id` = ?,`title` = ?,`source_url` = ?,`thread_list_page` = ?,`thread_list_order` = ?,`created_at_raw` = ?,`last_updated_at_raw` = ?,`last_response_no` = ?,`total_responses` = ?,`view_count` = ?,`last_fetched_at` = ?,`last_updated_at` = ?,`previous_thread_id` = ?,`previous_thread_title` = ?,`previous_thread_url` = ?,`next_thread_id` = ?,`next_thread_title` = ?,`next_thread_url` = ?,`series_key` = ?,`is_favorite` = ?,`favorite_added_at` = ?,`storage_tier` = ?,`ng_evaluated_version` = ? WHERE `thread_id` = ?"

      // Same positions 1 to 24 as the insert half's bind, plus position 25 for the WHERE key. A
      // change to one bind method must be mirrored in the other.
      protected override fun bind(statement: SQLiteStatement, entity: ThreadEntity) {
        statement.bindText(1, entity.threadId)
        statement.bindText(2, entity.boardId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.sourceUrl)
        val _tmpThreadListPage: Int? = entity.threadListPage
        if (_tmpThreadListPage == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpThreadListPage.toLong())
        }
        val _tmpThreadListOrder: Int? = entity.threadListOrder
        if (_tmpThreadListOrder == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpThreadListOrder.toLong())
        }
        val _tmpCreatedAtRaw: String? = entity.createdAtRaw
        if (_tmpCreatedAtRaw == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCreatedAtRaw)
        }
        val _tmpLastUpdatedAtRaw: String? = entity.lastUpdatedAtRaw
        if (_tmpLastUpdatedAtRaw == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLastUpdatedAtRaw)
        }
        val _tmpLastResponseNo: Int? = entity.lastResponseNo
        if (_tmpLastResponseNo == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpLastResponseNo.toLong())
        }
        val _tmpTotalResponses: Int? = entity.totalResponses
        if (_tmpTotalResponses == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpTotalResponses.toLong())
        }
        val _tmpViewCount: Int? = entity.viewCount
        if (_tmpViewCount == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpViewCount.toLong())
        }
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpLastFetchedAt)
        }
        val _tmpLastUpdatedAt: Long? = entity.lastUpdatedAt
        if (_tmpLastUpdatedAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpLastUpdatedAt)
        }
        val _tmpPreviousThreadId: String? = entity.previousThreadId
        if (_tmpPreviousThreadId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPreviousThreadId)
        }
        val _tmpPreviousThreadTitle: String? = entity.previousThreadTitle
        if (_tmpPreviousThreadTitle == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpPreviousThreadTitle)
        }
        val _tmpPreviousThreadUrl: String? = entity.previousThreadUrl
        if (_tmpPreviousThreadUrl == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpPreviousThreadUrl)
        }
        val _tmpNextThreadId: String? = entity.nextThreadId
        if (_tmpNextThreadId == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpNextThreadId)
        }
        val _tmpNextThreadTitle: String? = entity.nextThreadTitle
        if (_tmpNextThreadTitle == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpNextThreadTitle)
        }
        val _tmpNextThreadUrl: String? = entity.nextThreadUrl
        if (_tmpNextThreadUrl == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpNextThreadUrl)
        }
        val _tmpSeriesKey: String? = entity.seriesKey
        if (_tmpSeriesKey == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpSeriesKey)
        }
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(21, _tmp.toLong())
        val _tmpFavoriteAddedAt: Long? = entity.favoriteAddedAt
        if (_tmpFavoriteAddedAt == null) {
          statement.bindNull(22)
        } else {
          statement.bindLong(22, _tmpFavoriteAddedAt)
        }
        statement.bindText(23, entity.storageTier)
        statement.bindLong(24, entity.ngEvaluatedVersion)
        // Binds the WHERE placeholder from the same entity as position 1. Both values are equal,
        // so the row keeps its thread_id and the SET of thread_id is a no-op.
        statement.bindText(25, entity.threadId)
      }
    })
  }

  /**
   * Inserts the whole list inside one write transaction, so an exception on any entity rolls back
   * every row of the batch. An empty list writes nothing. After commit, observers watching
   * responses, such as observeResponses and observeFavoriteThreads, re-run their queries.
   */
  public override suspend fun upsertResponses(responses: List<ResponseEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfResponseEntity.insert(_connection, responses)
  }

  /**
   * Stores all anchors in one write transaction with INSERT OR REPLACE. A failure rolls back the
   * batch, and observeAnchors re-emits after commit.
   */
  public override suspend fun upsertResponseAnchors(anchors: List<ResponseAnchorEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfResponseAnchorEntity.insert(_connection, anchors)
  }

  /**
   * Upserts every thread in one transaction: each is inserted, or updated when its insert hits a
   * uniqueness conflict. Flows watching threads, such as observeThreads, observeThreadMeta and the
   * favorite and history views, re-run after commit.
   */
  public override suspend fun upsertThreads(threads: List<ThreadEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfThreadEntity.upsert(_connection, threads)
  }

  /**
   * COUNT(*) always returns exactly one row, so the else branch that returns 0 covers only a step
   * that yields no row. Read-only, outside any transaction.
   */
  public override suspend fun threadCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM threads"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count comes back as a Long and is narrowed with toInt, which keeps only the low 32
          // bits of values beyond Int.MAX_VALUE.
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
   * Fetches one thread by thread_id with SELECT * and returns null when no row matches. With
   * SELECT *, column positions follow the table definition, so every index is looked up by name
   * rather than assumed.
   */
  public override suspend fun getThread(threadId: String): ThreadEntity? {
    val _sql: String = "SELECT * FROM threads WHERE thread_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1, while the result columns read below are numbered
        // from 0.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        // These lookups run before step because they read only result column names, which a
        // prepared statement knows before fetching a row. getColumnIndexOrThrow fails with an
        // exception when a column is missing from the table.
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfBoardId: Int = getColumnIndexOrThrow(_stmt, "board_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
        val _columnIndexOfThreadListPage: Int = getColumnIndexOrThrow(_stmt, "thread_list_page")
        val _columnIndexOfThreadListOrder: Int = getColumnIndexOrThrow(_stmt, "thread_list_order")
        val _columnIndexOfCreatedAtRaw: Int = getColumnIndexOrThrow(_stmt, "created_at_raw")
        val _columnIndexOfLastUpdatedAtRaw: Int = getColumnIndexOrThrow(_stmt, "last_updated_at_raw")
        val _columnIndexOfLastResponseNo: Int = getColumnIndexOrThrow(_stmt, "last_response_no")
        val _columnIndexOfTotalResponses: Int = getColumnIndexOrThrow(_stmt, "total_responses")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "view_count")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "last_updated_at")
        val _columnIndexOfPreviousThreadId: Int = getColumnIndexOrThrow(_stmt, "previous_thread_id")
        val _columnIndexOfPreviousThreadTitle: Int = getColumnIndexOrThrow(_stmt, "previous_thread_title")
        val _columnIndexOfPreviousThreadUrl: Int = getColumnIndexOrThrow(_stmt, "previous_thread_url")
        val _columnIndexOfNextThreadId: Int = getColumnIndexOrThrow(_stmt, "next_thread_id")
        val _columnIndexOfNextThreadTitle: Int = getColumnIndexOrThrow(_stmt, "next_thread_title")
        val _columnIndexOfNextThreadUrl: Int = getColumnIndexOrThrow(_stmt, "next_thread_url")
        val _columnIndexOfSeriesKey: Int = getColumnIndexOrThrow(_stmt, "series_key")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "is_favorite")
        val _columnIndexOfFavoriteAddedAt: Int = getColumnIndexOrThrow(_stmt, "favorite_added_at")
        val _columnIndexOfStorageTier: Int = getColumnIndexOrThrow(_stmt, "storage_tier")
        val _columnIndexOfNgEvaluatedVersion: Int = getColumnIndexOrThrow(_stmt, "ng_evaluated_version")
        val _result: ThreadEntity?
        if (_stmt.step()) {
          val _tmpThreadId: String
          // Columns mapped to non-null Kotlin types are read without an isNull check, so they rely
          // on the stored values being non-null.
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
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          // Any nonzero stored value reads as true: 1 gives true, 0 gives false.
          _tmpIsFavorite = _tmp != 0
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
          // The constructor arguments are positional and must follow ThreadEntity's declared
          // parameter order exactly; a swap between two fields of the same type would compile and
          // silently mix them.
          _result = ThreadEntity(_tmpThreadId,_tmpBoardId,_tmpTitle,_tmpSourceUrl,_tmpThreadListPage,_tmpThreadListOrder,_tmpCreatedAtRaw,_tmpLastUpdatedAtRaw,_tmpLastResponseNo,_tmpTotalResponses,_tmpViewCount,_tmpLastFetchedAt,_tmpLastUpdatedAt,_tmpPreviousThreadId,_tmpPreviousThreadTitle,_tmpPreviousThreadUrl,_tmpNextThreadId,_tmpNextThreadTitle,_tmpNextThreadUrl,_tmpSeriesKey,_tmpIsFavorite,_tmpFavoriteAddedAt,_tmpStorageTier,_tmpNgEvaluatedVersion)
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
   * Emits the thread's metadata joined to its board, or null, and emits again whenever threads or
   * boards is written. Because of the INNER JOIN, a thread whose board_id has no row in boards
   * emits null exactly like a missing thread.
   */
  public override fun observeThreadMeta(threadId: String): Flow<ThreadMetaRow?> {
    // boardRouteKey is the literal NULL, so every emitted row carries null there. The aliases only
    // document the mapping, since the reader below uses fixed positions rather than names.
    val _sql: String = """
        |
        |        SELECT
        |            t.thread_id AS threadId,
        |            t.board_id AS boardId,
        |            b.name AS boardName,
        |            b.area_id AS areaId,
        |            t.title AS title,
        |            t.total_responses AS totalResponses,
        |            t.source_url AS sourceUrl,
        |            t.is_favorite AS isFavorite,
        |            t.previous_thread_id AS previousThreadId,
        |            t.previous_thread_title AS previousThreadTitle,
        |            t.previous_thread_url AS previousThreadUrl,
        |            t.next_thread_id AS nextThreadId,
        |            t.next_thread_title AS nextThreadTitle,
        |            t.next_thread_url AS nextThreadUrl,
        |            NULL AS boardRouteKey
        |        FROM threads t
        |        INNER JOIN boards b ON b.board_id = t.board_id
        |        WHERE t.thread_id = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    // The second argument false runs each re-query outside a transaction. The table array decides
    // which writes retrigger the query, so a table joined into the SQL must also be listed here,
    // or changes to it will not cause a new emission.
    return createFlow(__db, false, arrayOf("threads", "boards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        // Fixed indices 0 to 14 mirror the SELECT list order; inserting a column into the SQL
        // shifts every later index.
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
          // areaId and board name come from boards and are read as non-null; the join guarantees a
          // boards row exists for any row returned.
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
          // The NULL literal in the query means this branch always takes the null path; the
          // getLong branch never runs for this query as written.
          val _tmpBoardRouteKey: Long?
          if (_stmt.isNull(_columnIndexOfBoardRouteKey)) {
            _tmpBoardRouteKey = null
          } else {
            _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
          }
          _result = ThreadMetaRow(_tmpThreadId,_tmpBoardId,_tmpBoardName,_tmpAreaId,_tmpTitle,_tmpTotalResponses,_tmpSourceUrl,_tmpIsFavorite,_tmpPreviousThreadId,_tmpPreviousThreadTitle,_tmpPreviousThreadUrl,_tmpNextThreadId,_tmpNextThreadTitle,_tmpNextThreadUrl,_tmpBoardRouteKey)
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
   * Counts the threads of one board that sit on one list page. Threads whose thread_list_page is
   * NULL never satisfy "= ?", so threads cleared by clearThreadListPlacementForPage drop out of
   * this count while staying in the table.
   */
  public override suspend fun countThreads(boardId: String, page: Int): Int {
    val _sql: String = "SELECT COUNT(*) FROM threads WHERE board_id = ? AND thread_list_page = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boardId)
        _argIndex = 2
        // The page Int is bound as a Long and compared with the stored integer page number.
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
   * Returns the newest last_fetched_at among threads of the board page. MAX skips NULL values and,
   * over zero matching rows, still returns one row holding NULL. A page with no threads gives
   * null; threads fetched at 100, NULL and 250 give 250.
   */
  public override suspend fun getThreadListLastFetchedAt(boardId: String, page: Int): Long? {
    val _sql: String = "SELECT MAX(last_fetched_at) FROM threads WHERE board_id = ? AND thread_list_page = ?"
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
   * Emits the threads of one board page in list order and re-emits whenever threads is written.
   * boards is neither joined nor watched, so board edits alone do not trigger a new list.
   */
  public override fun observeThreads(boardId: String, page: Int): Flow<List<ThreadRow>> {
    // NULL thread_list_order sorts last via the CASE key, then ascending order, then thread_id
    // descending as tie-break. Orders 2, NULL and 1 come out as 1, 2, NULL. Both route-key columns
    // are literal NULLs.
    val _sql: String = """
        |
        |        SELECT
        |            thread_id AS threadId,
        |            board_id AS boardId,
        |            title,
        |            source_url AS sourceUrl,
        |            thread_list_page AS threadListPage,
        |            thread_list_order AS threadListOrder,
        |            total_responses AS totalResponses,
        |            view_count AS viewCount,
        |            last_updated_at_raw AS lastUpdatedAtRaw,
        |            last_fetched_at AS lastFetchedAt,
        |            is_favorite AS isFavorite,
        |            NULL AS boardRouteKey,
        |            NULL AS threadRouteKey
        |        FROM threads
        |        WHERE board_id = ?
        |          AND thread_list_page = ?
        |        ORDER BY
        |            CASE WHEN thread_list_order IS NULL THEN 1 ELSE 0 END,
        |            thread_list_order ASC,
        |            thread_id DESC
        |        
        """.trimMargin()
    // Only threads is watched, matching the single table the query reads.
    return createFlow(__db, false, arrayOf("threads")) { _connection ->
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
        // A page with no matching threads emits an empty list, never null.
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
          // ThreadRow takes 13 positional values in SELECT order, including the two route keys
          // that are always null here.
          _item = ThreadRow(_tmpThreadId,_tmpBoardId,_tmpTitle,_tmpSourceUrl,_tmpThreadListPage,_tmpThreadListOrder,_tmpTotalResponses,_tmpViewCount,_tmpLastUpdatedAtRaw,_tmpLastFetchedAt,_tmpIsFavorite,_tmpBoardRouteKey,_tmpThreadRouteKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits favorite threads with derived unread and completeness figures. It re-emits on writes to
   * threads, boards or responses, because the counts come from the responses table and each new or
   * deleted response changes them.
   */
  public override fun observeFavoriteThreads(): Flow<List<FavoriteThreadRow>> {
    // The LEFT JOIN subquery counts stored responses and their highest number per thread; a
    // favorite with no stored responses gets NULL, which COALESCE turns into 0. unreadCount is
    // total_responses minus loaded_count, floored at 0. Total 120 with 100 loaded gives 20 and
    // hasUnread 1; total NULL with 5 loaded gives -5, so 0 and hasUnread 0.
    val _sql: String = """
        |
        |        SELECT
        |            t.thread_id AS threadId,
        |            t.board_id AS boardId,
        |            b.name AS boardName,
        |            t.title AS title,
        |            CASE
        |                WHEN COALESCE(t.total_responses, 0) - COALESCE(r.loaded_count, 0) > 0
        |                    THEN COALESCE(t.total_responses, 0) - COALESCE(r.loaded_count, 0)
        |                ELSE 0
        |            END AS unreadCount,
        |            CASE
        |                WHEN COALESCE(t.total_responses, 0) - COALESCE(r.loaded_count, 0) > 0
        |                    THEN 1
        |                ELSE 0
        |            END AS hasUnread,
        |            CASE
        |                WHEN COALESCE(r.loaded_count, 0) >= 1000
        |                    OR COALESCE(r.max_response_no, 0) >= 1000
        |                    THEN 1
        |                ELSE 0
        |            END AS isFullFetched,
        |            t.last_updated_at_raw AS lastUpdatedAtRaw,
        |            t.last_fetched_at AS lastFetchedAt,
        |            t.favorite_added_at AS favoriteAddedAt
        |        FROM threads t
        |        INNER JOIN boards b ON b.board_id = t.board_id
        |        LEFT JOIN (
        |            SELECT
        |                thread_id,
        |                COUNT(*) AS loaded_count,
        |                MAX(response_no) AS max_response_no
        |            FROM responses
        |            GROUP BY thread_id
        |        ) r ON r.thread_id = t.thread_id
        |        WHERE t.is_favorite = 1
        |        ORDER BY
        |            CASE WHEN t.favorite_added_at IS NULL THEN 1 ELSE 0 END,
        |            t.favorite_added_at DESC,
        |            t.thread_id DESC
        |        
        """.trimMargin()
    // The three watched tables are exactly the three the query reads; thread_history and
    // favorite_thread_states play no part here.
    return createFlow(__db, false, arrayOf("threads", "boards", "responses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Rows arrive with undated favorites last, then newest favorite_added_at first, with
        // thread_id descending breaking ties. Indices 0 to 9 follow the SELECT list.
        val _columnIndexOfThreadId: Int = 0
        val _columnIndexOfBoardId: Int = 1
        val _columnIndexOfBoardName: Int = 2
        val _columnIndexOfTitle: Int = 3
        val _columnIndexOfUnreadCount: Int = 4
        val _columnIndexOfHasUnread: Int = 5
        // isFullFetched is 1 when at least 1000 responses are stored or the highest stored number
        // reaches 1000. 40 stored with a maximum of 1000 gives 1; 999 stored with a maximum of 999
        // gives 0.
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
          // unreadCount is read without an isNull check because the CASE always yields a number,
          // at least 0.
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
          _item = FavoriteThreadRow(_tmpThreadId,_tmpBoardId,_tmpBoardName,_tmpTitle,_tmpUnreadCount,_tmpHasUnread,_tmpIsFullFetched,_tmpLastUpdatedAtRaw,_tmpLastFetchedAt,_tmpFavoriteAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same is_favorite filter as observeFavoriteThreads but without the board join, so favorites
   * whose board row is missing still appear. SQLite sorts NULL lowest, so with DESC the undated
   * favorites come after dated ones, the same order the CASE key gives in the Flow.
   */
  public override suspend fun getFavoriteThreadIds(): List<String> {
    val _sql: String = "SELECT thread_id FROM threads WHERE is_favorite = 1 ORDER BY favorite_added_at DESC, thread_id DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The only result column is thread_id at index 0, read as non-null text.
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
   * The SQL is built per call because the IN list needs one placeholder per id; appendPlaceholders
   * writes that many comma-separated question marks. Each stored state row is returned once, even
   * when its id appears twice in threadIds.
   */
  public override suspend fun getFavoriteThreadStates(threadIds: List<String>): List<FavoriteThreadStateEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM favorite_thread_states WHERE thread_id IN (")
    // An empty list produces "IN ()", which SQLite accepts and matches against no row, so the
    // result is empty. SQLite caps the number of bound parameters per statement, so prepare fails
    // for a list longer than that cap.
    val _inputSize: Int = threadIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids bind to positions 1 to n in list order, matching the placeholders appended above.
        for (_item: String in threadIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // SELECT * again, so each column index is looked up by name rather than assumed.
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfLastReadResponseNo: Int = getColumnIndexOrThrow(_stmt, "last_read_response_no")
        val _columnIndexOfLastKnownResponseNo: Int = getColumnIndexOrThrow(_stmt, "last_known_response_no")
        val _columnIndexOfHasUnread: Int = getColumnIndexOrThrow(_stmt, "has_unread")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unread_count")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // There is no ORDER BY, so rows follow SQLite's scan order, not the order of threadIds,
        // and ids without a stored state are simply missing from the result.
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
          // updated_at is the only nullable column here; every other field is read as non-null.
          val _tmpUpdatedAt: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          _item_1 = FavoriteThreadStateEntity(_tmpThreadId,_tmpLastReadResponseNo,_tmpLastKnownResponseNo,_tmpHasUnread,_tmpUnreadCount,_tmpUpdatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of every favorite thread's stored columns, except is_favorite and
   * ng_evaluated_version, newest favorite first. Unlike observeFavoriteThreads it does not join
   * boards, so a favorite is returned even when its board row is missing.
   */
  public override suspend fun getFavoriteThreadBackups(): List<FavoriteThreadBackupRow> {
    val _sql: String = """
        |
        |        SELECT
        |            thread_id AS threadId,
        |            board_id AS boardId,
        |            title,
        |            source_url AS sourceUrl,
        |            thread_list_page AS threadListPage,
        |            thread_list_order AS threadListOrder,
        |            created_at_raw AS createdAtRaw,
        |            last_updated_at_raw AS lastUpdatedAtRaw,
        |            last_response_no AS lastResponseNo,
        |            total_responses AS totalResponses,
        |            view_count AS viewCount,
        |            last_fetched_at AS lastFetchedAt,
        |            last_updated_at AS lastUpdatedAt,
        |            previous_thread_id AS previousThreadId,
        |            previous_thread_title AS previousThreadTitle,
        |            previous_thread_url AS previousThreadUrl,
        |            next_thread_id AS nextThreadId,
        |            next_thread_title AS nextThreadTitle,
        |            next_thread_url AS nextThreadUrl,
        |            series_key AS seriesKey,
        |            favorite_added_at AS favoriteAddedAt,
        |            storage_tier AS storageTier
        |        FROM threads
        |        WHERE is_favorite = 1
        |        ORDER BY favorite_added_at DESC, thread_id DESC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Fixed indices 0 to 21 follow the SELECT list; FavoriteThreadBackupRow's constructor
        // below takes the values in the same order.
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
          // storageTier is read as non-null text, matching the non-null value the adapters write.
          val _tmpStorageTier: String
          _tmpStorageTier = _stmt.getText(_columnIndexOfStorageTier)
          _item = FavoriteThreadBackupRow(_tmpThreadId,_tmpBoardId,_tmpTitle,_tmpSourceUrl,_tmpThreadListPage,_tmpThreadListOrder,_tmpCreatedAtRaw,_tmpLastUpdatedAtRaw,_tmpLastResponseNo,_tmpTotalResponses,_tmpViewCount,_tmpLastFetchedAt,_tmpLastUpdatedAt,_tmpPreviousThreadId,_tmpPreviousThreadTitle,_tmpPreviousThreadUrl,_tmpNextThreadId,_tmpNextThreadTitle,_tmpNextThreadUrl,_tmpSeriesKey,_tmpFavoriteAddedAt,_tmpStorageTier)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows with is_favorite = 1. The adapters and updateThreadFavoriteState only ever write 1
   * or 0, so this matches every thread stored as a favorite, whether or not its board exists.
   */
  public override suspend fun countFavoriteThreads(): Int {
    val _sql: String = "SELECT COUNT(*) FROM threads WHERE is_favorite = 1"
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
   * DISTINCT collapses favorites that share a board, and the result is sorted by board_id
   * ascending: favorites on boards b, a and b give [a, b].
   */
  public override suspend fun getFavoriteBoardIds(): List<String> {
    val _sql: String = "SELECT DISTINCT board_id FROM threads WHERE is_favorite = 1 ORDER BY board_id ASC"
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
   * Emits the number of thread_history rows and re-emits on any write to that table. COUNT(*)
   * always returns one row, so an empty history emits a row holding 0 rather than null.
   */
  public override fun observeHistoryPageInfo(): Flow<HistoryPageRow?> {
    val _sql: String = "SELECT COUNT(*) AS totalCount FROM thread_history"
    return createFlow(__db, false, arrayOf("thread_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: HistoryPageRow?
        if (_stmt.step()) {
          val _tmpTotalCount: Int
          _tmpTotalCount = _stmt.getLong(0).toInt()
          // The Long count is narrowed to Int and wrapped in a single-field HistoryPageRow.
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
   * Emits one page of history, most recently opened first, and reruns on writes to any of its four
   * tables. History rows whose thread or board is missing are dropped by the INNER JOINs, so the
   * total from observeHistoryPageInfo, which counts thread_history alone, can exceed the rows
   * actually listed.
   */
  public override fun observeHistoryThreads(limit: Int, offset: Int): Flow<List<HistoryThreadRow>> {
    val _sql: String = """
        |
        |        SELECT
        |            h.thread_id AS threadId,
        |            t.board_id AS boardId,
        |            b.name AS boardName,
        |            t.title AS title,
        |            h.last_opened_at AS lastOpenedAt,
        |            t.is_favorite AS isFavorite,
        |            CASE
        |                WHEN COALESCE(r.loaded_count, 0) >= 1000
        |                    OR COALESCE(r.max_response_no, 0) >= 1000
        |                    THEN 1
        |                ELSE 0
        |            END AS isFullFetched,
        |            NULL AS boardRouteKey,
        |            NULL AS threadRouteKey,
        |            NULL AS sourceUrl
        |        FROM thread_history h
        |        INNER JOIN threads t ON t.thread_id = h.thread_id
        |        INNER JOIN boards b ON b.board_id = t.board_id
        |        LEFT JOIN (
        |            SELECT
        |                thread_id,
        |                COUNT(*) AS loaded_count,
        |                MAX(response_no) AS max_response_no
        |            FROM responses
        |            GROUP BY thread_id
        |        ) r ON r.thread_id = t.thread_id
        |        ORDER BY h.last_opened_at DESC
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("thread_history", "threads", "boards", "responses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // LIMIT is parameter 1 and OFFSET parameter 2, in the order they appear in the SQL. limit
        // 20 with offset 40 returns rows 41 to 60 of the ordered history, and SQLite treats a
        // negative LIMIT as no limit.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfThreadId: Int = 0
        val _columnIndexOfBoardId: Int = 1
        val _columnIndexOfBoardName: Int = 2
        val _columnIndexOfTitle: Int = 3
        val _columnIndexOfLastOpenedAt: Int = 4
        val _columnIndexOfIsFavorite: Int = 5
        // isFullFetched uses the same threshold rule as in observeFavoriteThreads, computed from
        // the same per-thread responses subquery.
        val _columnIndexOfIsFullFetched: Int = 6
        val _columnIndexOfBoardRouteKey: Int = 7
        val _columnIndexOfThreadRouteKey: Int = 8
        // sourceUrl is a literal NULL in this query, as are both route keys, so all three always
        // map to null.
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
          // last_opened_at is read as a non-null Long; it is also the sort key of the page.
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
          _item = HistoryThreadRow(_tmpThreadId,_tmpBoardId,_tmpBoardName,_tmpTitle,_tmpLastOpenedAt,_tmpIsFavorite,_tmpIsFullFetched,_tmpBoardRouteKey,_tmpThreadRouteKey,_tmpSourceUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the single history entry for the thread, or null when it has none. Column indices are
   * looked up by name because of SELECT *.
   */
  public override suspend fun getThreadHistory(threadId: String): ThreadHistoryEntity? {
    val _sql: String = "SELECT * FROM thread_history WHERE thread_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfLastOpenedAt: Int = getColumnIndexOrThrow(_stmt, "last_opened_at")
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
   * Counts every stored response row of the thread, including deleted or NG-hidden ones, since
   * thread_id is the only condition.
   */
  public override suspend fun countResponses(threadId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM responses WHERE thread_id = ?"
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
   * Flow form of countResponses. It re-queries after any write to responses, whichever thread the
   * write touched, and emits the count each time.
   */
  public override fun observeResponseCount(threadId: String): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM responses WHERE thread_id = ?"
    return createFlow(__db, false, arrayOf("responses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        // The if expression is the value of the lambda, so the Flow carries the Int directly; 0 is
        // the fallback when no row comes back.
        if (_stmt.step()) {
          _stmt.getLong(0).toInt()
        } else {
          0
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists each thread that still has at least one stored response, with its favorite flag and both
   * last-updated values. EXISTS stops at the first matching response, so each thread appears once
   * however many responses it has, and threads without responses never appear.
   */
  public override suspend fun getResponsePruneCandidates(): List<ResponsePruneCandidateRow> {
    val _sql: String = """
        |
        |        SELECT
        |            t.thread_id AS threadId,
        |            t.is_favorite AS isFavorite,
        |            t.last_updated_at AS lastUpdatedAt,
        |            t.last_updated_at_raw AS lastUpdatedAtRaw
        |        FROM threads t
        |        WHERE EXISTS (
        |            SELECT 1
        |            FROM responses r
        |            WHERE r.thread_id = t.thread_id
        |        )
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
          // last_updated_at and last_updated_at_raw are both nullable and map to null
          // independently, so a row can carry either, both or neither.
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
          _item = ResponsePruneCandidateRow(_tmpThreadId,_tmpIsFavorite,_tmpLastUpdatedAt,_tmpLastUpdatedAtRaw)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every response of the thread in ascending response number and reruns after any write to
   * responses. hidden_by_ng is passed through as the raw flag Int under the name hiddenByNgFlags,
   * so deleted and hidden responses are included and filtering is left to the consumer of
   * ResponseRow.
   */
  public override fun observeResponses(threadId: String): Flow<List<ResponseRow>> {
    val _sql: String = """
        |
        |        SELECT
        |            thread_id AS threadId,
        |            response_no AS responseNo,
        |            author,
        |            posted_at_raw AS postedAtRaw,
        |            body_raw AS bodyRaw,
        |            body_normalized AS bodyNormalized,
        |            is_deleted AS isDeleted,
        |            source_page AS sourcePage,
        |            hidden_by_ng AS hiddenByNgFlags
        |        FROM responses
        |        WHERE thread_id = ?
        |        ORDER BY response_no ASC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("responses")) { _connection ->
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
          // The flag column is non-null and read as an Int; bits written by the NG passes survive
          // this read unchanged.
          val _tmpHiddenByNgFlags: Int
          _tmpHiddenByNgFlags = _stmt.getLong(_columnIndexOfHiddenByNgFlags).toInt()
          _item = ResponseRow(_tmpThreadId,_tmpResponseNo,_tmpAuthor,_tmpPostedAtRaw,_tmpBodyRaw,_tmpBodyNormalized,_tmpIsDeleted,_tmpSourcePage,_tmpHiddenByNgFlags)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same SQL and mapping as observeResponses, read once in a read-only call. The two copies must
   * be changed together, or the snapshot and the live list will disagree.
   */
  public override suspend fun getResponsesSnapshot(threadId: String): List<ResponseRow> {
    val _sql: String = """
        |
        |        SELECT
        |            thread_id AS threadId,
        |            response_no AS responseNo,
        |            author,
        |            posted_at_raw AS postedAtRaw,
        |            body_raw AS bodyRaw,
        |            body_normalized AS bodyNormalized,
        |            is_deleted AS isDeleted,
        |            source_page AS sourcePage,
        |            hidden_by_ng AS hiddenByNgFlags
        |        FROM responses
        |        WHERE thread_id = ?
        |        ORDER BY response_no ASC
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
          _item = ResponseRow(_tmpThreadId,_tmpResponseNo,_tmpAuthor,_tmpPostedAtRaw,_tmpBodyRaw,_tmpBodyNormalized,_tmpIsDeleted,_tmpSourcePage,_tmpHiddenByNgFlags)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the thread's anchors sorted by source, then target number, rerunning on writes to
   * response_anchors. Anchors (5→2), (3→1) and (5→1) come out as (3→1), (5→1), (5→2).
   */
  public override fun observeAnchors(threadId: String): Flow<List<ResponseAnchorRow>> {
    val _sql: String = """
        |
        |        SELECT
        |            thread_id AS threadId,
        |            source_response_no AS sourceResponseNo,
        |            target_response_no AS targetResponseNo,
        |            anchor_text AS anchorText
        |        FROM response_anchors
        |        WHERE thread_id = ?
        |        ORDER BY source_response_no ASC, target_response_no ASC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("response_anchors")) { _connection ->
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
          _item = ResponseAnchorRow(_tmpThreadId,_tmpSourceResponseNo,_tmpTargetResponseNo,_tmpAnchorText)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot twin of observeAnchors with identical SQL and mapping; keep both in step.
   */
  public override suspend fun getAnchorsSnapshot(threadId: String): List<ResponseAnchorRow> {
    val _sql: String = """
        |
        |        SELECT
        |            thread_id AS threadId,
        |            source_response_no AS sourceResponseNo,
        |            target_response_no AS targetResponseNo,
        |            anchor_text AS anchorText
        |        FROM response_anchors
        |        WHERE thread_id = ?
        |        ORDER BY source_response_no ASC, target_response_no ASC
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
          _item = ResponseAnchorRow(_tmpThreadId,_tmpSourceResponseNo,_tmpTargetResponseNo,_tmpAnchorText)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only the threads row. Responses, anchors and history for the id are removed by their
   * own methods in this class, and threads that name this id as previous or next keep that
   * reference. A missing id deletes nothing and raises no error.
   */
  public override suspend fun deleteThread(threadId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM threads WHERE thread_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, threadId)
      // step runs the DELETE to completion; its Boolean result is not needed because a DELETE
      // returns no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes only ng_evaluated_version and leaves every other column alone, unlike upsertThreads,
   * which overwrites each column from the entity. An unknown threadId updates no row.
   */
  public override suspend fun updateThreadNgEvaluatedVersion(threadId: String, version: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE threads SET ng_evaluated_version = ? WHERE thread_id = ?"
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

  /**
   * Repoints every thread whose previous_thread_id is oldThreadId to newThreadId.
   * previous_thread_title and previous_thread_url are not touched and keep what they held.
   * newThreadId is bound first because the SET placeholder precedes the WHERE one.
   */
  public override suspend fun updatePreviousThreadReferences(oldThreadId: String, newThreadId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE threads
        |        SET previous_thread_id = ?
        |        WHERE previous_thread_id = ?
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, newThreadId)
      _argIndex = 2
      _stmt.bindText(_argIndex, oldThreadId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same rewrite for next_thread_id: each row naming oldThreadId as next now names newThreadId,
   * with the title and URL columns unchanged.
   */
  public override suspend fun updateNextThreadReferences(oldThreadId: String, newThreadId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE threads
        |        SET next_thread_id = ?
        |        WHERE next_thread_id = ?
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, newThreadId)
      _argIndex = 2
      _stmt.bindText(_argIndex, oldThreadId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets page and order to NULL for every thread on that board page without deleting any. The
   * threads drop out of observeThreads and countThreads for the page but keep their data,
   * responses and favorite state.
   */
  public override suspend fun clearThreadListPlacementForPage(boardId: String, page: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE threads
        |        SET thread_list_page = NULL,
        |            thread_list_order = NULL
        |        WHERE board_id = ?
        |          AND thread_list_page = ?
        |        
        """.trimMargin()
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

  /**
   * Clears placement on the board page for threads not in threadIds, leaving the listed ones
   * placed: page 2 holding a, b and c with threadIds [a, c] clears only b. An empty list yields
   * "NOT IN ()", which SQLite treats as true for every row, so the whole page is cleared.
   */
  public override suspend fun clearThreadListPlacementForPageNotIn(
    boardId: String,
    page: Int,
    threadIds: List<String>,
  ): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("""
      |
      |        UPDATE threads
      |        SET thread_list_page = NULL,
      |            thread_list_order = NULL
      |        WHERE board_id = ?
      |          AND thread_list_page = ?
      |          AND thread_id NOT IN (
      """.trimMargin())
    // Board and page take positions 1 and 2, so the ids bind from 3 onward. The builder must keep
    // those two placeholders ahead of the list for this numbering to hold.
    val _inputSize: Int = threadIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    // The newline and spaces only pad the SQL text; the statement ends at the closing parenthesis.
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boardId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, page.toLong())
        _argIndex = 3
        for (_item: String in threadIds) {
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
   * Sets the favorite flag and the time it was added, together in one statement. Passing null for
   * favoriteAddedAt stores NULL, which places the thread after dated favorites in the favorite
   * lists. An unknown threadId updates no row.
   */
  public override suspend fun updateThreadFavoriteState(
    threadId: String,
    isFavorite: Boolean,
    favoriteAddedAt: Long?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE threads
        |        SET is_favorite = ?,
        |            favorite_added_at = ?
        |        WHERE thread_id = ?
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The Boolean is encoded as 1 or 0, the only values the favorite queries test for.
      val _tmp: Int = if (isFavorite) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      if (favoriteAddedAt == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, favoriteAddedAt)
      }
      _argIndex = 3
      _stmt.bindText(_argIndex, threadId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes history rows for the listed ids; the threads rows themselves stay. An empty list
   * produces "IN ()" and deletes nothing.
   */
  public override suspend fun deleteHistoryThreads(threadIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM thread_history WHERE thread_id IN (")
    val _inputSize: Int = threadIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in threadIds) {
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
   * threadId takes position 1 and the numbers follow from 2: thread x with [3, 7] binds x, 3, 7.
   * Anchors are not touched here; deleteAnchorsBySourceNumbers removes the anchors that start from
   * these responses.
   */
  public override suspend fun deleteResponsesByNumbers(threadId: String, responseNos: List<Int>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM responses WHERE thread_id = ? AND response_no IN (")
    val _inputSize: Int = responseNos.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        _argIndex = 2
        for (_item: Int in responseNos) {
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
   * Removes every response of one thread in a single DELETE; the thread row and its anchors stay.
   */
  public override suspend fun deleteResponsesForThread(threadId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM responses WHERE thread_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, threadId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Batch form of deleteResponsesForThread. An empty list deletes nothing, and duplicate ids only
   * repeat a placeholder without changing the rows removed.
   */
  public override suspend fun deleteResponsesForThreads(threadIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM responses WHERE thread_id IN (")
    val _inputSize: Int = threadIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in threadIds) {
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
   * Resets all flag bits on every response of the thread, not just the bits of one pass. Bits set
   * by any NG pass must be reapplied afterwards if they should stay.
   */
  public override suspend fun clearNgHiddenForThread(threadId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE responses SET hidden_by_ng = 0 WHERE thread_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, threadId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * ORs hiddenFlag into hidden_by_ng for each response of the thread whose body_normalized
   * contains, as a case-sensitive substring via instr, the text of at least one enabled,
   * non-deleted ng_keywords row. Existing bits stay: stored 1 with flag 2 gives 3. The response's
   * own is_deleted is not checked here.
   */
  public override suspend fun applyNgHiddenForThread(threadId: String, hiddenFlag: Int): Int {
    val _sql: String = """
        |
        |        UPDATE responses
        |        SET hidden_by_ng = hidden_by_ng | ?
        |        WHERE thread_id = ?
        |          AND EXISTS (
        |              SELECT 1
        |              FROM ng_keywords
        |              WHERE enabled = 1
        |                AND deleted = 0
        |                AND keyword != ''
        |                AND instr(responses.body_normalized, keyword) > 0
        |          )
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The flag is parameter 1 because the SET placeholder comes before the WHERE one in the
        // SQL.
        _stmt.bindLong(_argIndex, hiddenFlag.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, threadId)
        _stmt.step()
        // Returns the changed-row count read right after step, inside the same transaction. SQLite
        // counts every row the WHERE matched, even one whose bit was already set, so repeating the
        // call returns the same number rather than 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flags repeated bodies. Among the thread's non-deleted responses with body_normalized at least
   * minBodyLength characters long, any body occurring at least minDuplicateCount times gets
   * hiddenFlag ORed into every copy. With length 10 and count 3, a 12-character body posted three
   * times flags all three, one posted twice flags none, and a 6-character body never qualifies.
   */
  public override suspend fun applyDuplicateNgHiddenForThread(
    threadId: String,
    hiddenFlag: Int,
    minBodyLength: Int,
    minDuplicateCount: Int,
  ): Int {
    val _sql: String = """
        |
        |        UPDATE responses
        |        SET hidden_by_ng = hidden_by_ng | ?
        |        WHERE thread_id = ?
        |          AND is_deleted = 0
        |          AND length(body_normalized) >= ?
        |          AND body_normalized IN (
        |              SELECT body_normalized
        |              FROM responses
        |              WHERE thread_id = ?
        |                AND is_deleted = 0
        |                AND length(body_normalized) >= ?
        |              GROUP BY body_normalized
        |              HAVING COUNT(*) >= ?
        |          )
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The six placeholders are bound in text order: flag, thread and length for the outer
        // WHERE, then thread, length and count for the subquery. Thread and length are bound twice
        // because each question mark is a separate parameter.
        _stmt.bindLong(_argIndex, hiddenFlag.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, threadId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, minBodyLength.toLong())
        _argIndex = 4
        _stmt.bindText(_argIndex, threadId)
        _argIndex = 5
        _stmt.bindLong(_argIndex, minBodyLength.toLong())
        _argIndex = 6
        _stmt.bindLong(_argIndex, minDuplicateCount.toLong())
        _stmt.step()
        // Returns how many responses the UPDATE matched, including ones that already carried the
        // flag bit.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the thread's anchors whose source_response_no is listed. Anchors from other responses
   * that target these numbers remain. threadId binds at 1 and the numbers bind from 2.
   */
  public override suspend fun deleteAnchorsBySourceNumbers(threadId: String, responseNos: List<Int>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM response_anchors WHERE thread_id = ? AND source_response_no IN (")
    val _inputSize: Int = responseNos.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        _argIndex = 2
        for (_item: Int in responseNos) {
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
   * Removes every anchor of one thread; its responses and thread row stay.
   */
  public override suspend fun deleteAnchorsForThread(threadId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM response_anchors WHERE thread_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, threadId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Batch form of deleteAnchorsForThread. An empty list produces "IN ()" and deletes nothing.
   */
  public override suspend fun deleteAnchorsForThreads(threadIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM response_anchors WHERE thread_id IN (")
    val _inputSize: Int = threadIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in threadIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because no method here uses a type converter; every value goes through the
     * statement's text, long and null calls directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
