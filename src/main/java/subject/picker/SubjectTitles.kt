package subject.picker

import com.garmevex.dictate.rules.domain.model.Subject

object SubjectTitles {

    /**
     * formatTitle returns "" for a blank shown value, so such subjects are left out of the list.
     */
    object NonEmptyTitleFilter : (SubjectItem) -> Boolean {
        override fun invoke(item: SubjectItem): Boolean {
            return item.title.isNotEmpty()
        }
    }

    fun formatTitles(subjects: List<Subject>, displayMode: DisplayMode): List<SubjectItem> {
        return buildTitles(subjects, displayMode)
    }

    private fun buildTitles(
        subjects: List<Subject>,
        displayMode: DisplayMode
    ): List<SubjectItem> {
        // Values are trimmed, so " Ann" and "Ann" count as the same title. Each list keeps the
        // subjects' order, so one index addresses the same subject in all of them.
        val names = subjects.map { it.name.trim() }
        val vids = subjects.map { it.visitorId.trim() }
        return subjects.mapIndexed { index, subject ->
            val leftList = when (displayMode) {
                DisplayMode.FULL_NAME -> names
                DisplayMode.VID -> vids
            }
            val rightList = when (displayMode) {
                DisplayMode.FULL_NAME -> vids
                DisplayMode.VID -> names
            }
            val title = DisambiguatedTitleFormatter.formatTitle(leftList, rightList, index)
            SubjectItem(title, subject)
        }.filter(NonEmptyTitleFilter)
    }

    /**
     * Builds the display title for a subject at a specific index.
     * Appends disambiguation info when duplicates exist.
     */
    object DisambiguatedTitleFormatter {

        /**
         * Formats a subject title, appending disambiguation in parentheses if needed.
         *
         * @param leftTitles list of display titles for all subjects (full names or VIDs)
         * @param rightValues corresponding alternate values (VIDs or full names)
         * @param index position of the subject being formatted
         * @return the formatted title, with disambiguation if applicable
         */
        fun formatTitle(
            leftTitles: List<String>,
            rightValues: List<String>,
            index: Int
        ): String {
            val left = leftTitles.getOrNull(index).orEmpty()
            if (left.isEmpty()) return ""

            // Matching is exact and case-sensitive. For example, names [Ann, Ann, Bob] with VIDs
            // [V1, V2, V3] give "Ann (V1)", "Ann (V2)" and "Bob". If the alternate value is empty,
            // the duplicate shows unchanged.
            val appendParen = leftTitles.count { it == left } > 1
            if (appendParen) {
                val right = rightValues.getOrNull(index).orEmpty()
                if (right.isNotEmpty()) {
                    return "$left ($right)"
                }
            }

            return left
        }
    }
}
