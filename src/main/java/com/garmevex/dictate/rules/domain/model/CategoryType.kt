package com.garmevex.dictate.rules.domain.model

/**
 * The user's category as the settings' "category" holds it.
 */
enum class CategoryType(val type: String) {
    MEDICAL("medical")
}
