package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Transaction
import jp.zalvavo.core.database.AreaEntity
import jp.zalvavo.core.database.BoardCategoryEntity

@Dao
abstract class V2RuntimeCatalogDao {
    @Transaction
    open suspend fun upsertAreas(areas: List<AreaEntity>) {
        areas.forEach { area ->
            val existing = findArea(area.areaId)
            upsertArea(
                V2AreaEntity(
                    areaKey = existing?.areaKey ?: 0L,
                    providerId = "bakusai",
                    areaId = area.areaId,
                    depth = "0",
                    type = "domestic",
                    name = area.name,
                    sourceUrl = area.sourceUrl,
                    sortOrder = area.sortOrder,
                    catalogGeneration = existing?.catalogGeneration ?: 1L,
                    isActive = true,
                    firstSeenAt = area.lastFetchedAt ?: System.currentTimeMillis(),
                    lastSeenAt = area.lastFetchedAt,
                ),
            )
        }
    }

    @Transaction
    open suspend fun upsertCategories(categories: List<BoardCategoryEntity>) {
        categories.forEach { category ->
            val area = findArea(category.areaId) ?: return@forEach
            val sourceCategoryId = toSourceCategoryId(category.categoryId)
            val sectionName = toSectionName(category.categoryId)
            val existing = findSection(area.areaKey, sourceCategoryId, sectionName)
            upsertSection(
                V2BoardSectionEntity(
                    sectionKey = existing?.sectionKey ?: 0L,
                    areaKey = area.areaKey,
                    sourceCategoryId = sourceCategoryId,
                    sectionName = category.name,
                    sourcePath = category.sourceUrl,
                    sortOrder = category.sortOrder,
                    catalogGeneration = area.catalogGeneration,
                    lastSeenAt = category.lastFetchedAt,
                ),
            )
        }
    }

    // Rebuilds all sections of the area under the next catalog generation.
    @Transaction
    open suspend fun replaceCategoriesForArea(
        areaId: String,
        categories: List<BoardCategoryEntity>,
    ) {
        // An unknown areaId changes nothing.
        val area = findArea(areaId) ?: return
        val nextCatalogGeneration = area.catalogGeneration + 1L
        // Keeps only this area's categories, and for a repeated categoryId only the first. Ties on
        // sortOrder fall back to categoryId so the order is stable.
        val normalizedCategories = categories
            .asSequence()
            .filter { it.areaId == areaId }
            .distinctBy { it.categoryId }
            .sortedWith(compareBy<BoardCategoryEntity> { it.sortOrder }.thenBy { it.categoryId })
            .toList()

        // Deletes every section of the area before inserting, so categories missing from the list
        // disappear and nothing is duplicated; the transaction keeps readers from seeing the empty
        // area.
        deleteSectionsForArea(area.areaKey)
        normalizedCategories.forEachIndexed { index, category ->
            insertSection(
                V2BoardSectionEntity(
                    areaKey = area.areaKey,
                    sourceCategoryId = toSourceCategoryId(category.categoryId),
                    sectionName = category.name,
                    sourcePath = category.sourceUrl,
                    sortOrder = index,
                    catalogGeneration = nextCatalogGeneration,
                    lastSeenAt = category.lastFetchedAt,
                ),
            )
        }
        // Generation 3 becomes 4 only after all sections are inserted.
        updateAreaCatalogGeneration(areaKey = area.areaKey, generation = nextCatalogGeneration)
    }

}
