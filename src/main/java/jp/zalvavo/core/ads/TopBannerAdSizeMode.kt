/*
 * Banner size modes; each name prefixes the cache's preference keys.
 */
package jp.zalvavo.core.ads

enum class TopBannerAdSizeMode {
    Adaptive,
}
