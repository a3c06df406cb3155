package jp.zalvavo.feature.threadreader

/**
 * Direction of the page load in flight.
 */
enum class LoadingDirection { Forward, Latest }
