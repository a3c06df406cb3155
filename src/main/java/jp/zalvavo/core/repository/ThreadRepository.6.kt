/*
 * Gets a V2Database instance from the given context at construction and keeps it privately.
 */
package jp.zalvavo.core.repository

import android.content.Context
import jp.zalvavo.core.database.v2.V2Database

class ThreadRepository(context: Context) {
    private val database = V2Database.getInstance(context)
}
