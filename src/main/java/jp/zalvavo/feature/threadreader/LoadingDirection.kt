package jp.zalvavo.feature.threadreader

/**
 * Private to this file and not visible from elsewhere in the package.
 */
private enum class LoadingDirection { Forward, Latest }
