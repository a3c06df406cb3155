/*
 * Holds the thread, parser, subject, local-data and cache or snapshot API collaborators passed at
 * construction, keeping each as a private property.
 */
package jp.zalvavo.core.repository

/**
 * Callers may omit the last two arguments, and each constructor call then creates new instances
 * for them.
 */
class ThreadRepository(
    private val threadApi: ThreadApi,
    private val threadParser: ThreadParser,
    private val agedatParser: AgedatParser,
    private val agedatApi: AgedatApi,
    private val mainThreadSubjectApi: MainThreadSubjectApi,
    private val localDataDao: LocalDataDao,
    private val already2chCacheApi: Already2chCacheApi = Already2chCacheApi(),
    private val otherBbsSnapshotApi: OtherBbsSnapshotApi = OtherBbsSnapshotApi()
) {
}
