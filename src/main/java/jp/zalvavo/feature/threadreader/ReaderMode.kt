package jp.zalvavo.feature.threadreader

/** 表示モード。 */
enum class ReaderMode { Head, Latest }
