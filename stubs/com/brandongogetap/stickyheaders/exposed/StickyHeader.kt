// Stand-in for com.brandongogetap:stickyheaders' StickyHeader, which no registry here serves: the
// mark of an adapter item that is a section header and sticks to the top of the list.
package com.brandongogetap.stickyheaders.exposed

interface StickyHeader
