/*
 * Holds a titled entry with an integer type and a selection flag, which default to 0 and
 * unselected.
 */
package com.garmevex.dictate.rules.domain.model

data class Item(
        val title: String,
        val type: Int = 0,
        var selected: Boolean = false
)
