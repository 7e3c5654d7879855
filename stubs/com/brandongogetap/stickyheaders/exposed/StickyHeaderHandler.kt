// Stand-in for com.brandongogetap:stickyheaders' StickyHeaderHandler, which no registry here serves:
// an adapter hands the layout manager its items, one per adapter position; those that are
// StickyHeader start a section.
package com.brandongogetap.stickyheaders.exposed

interface StickyHeaderHandler {
    fun getAdapterData(): List<*>
}
