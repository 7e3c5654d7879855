/*
 * Narrows a list of Subject records to those that a spoken or typed phrase most likely refers to.
 * filterSubjectIfNeeded first keeps only the requested status, then splits the phrase into tokens
 * and adds spelling variants from correctDigraphs. Tokens containing digits are treated as dates
 * or ID fragments and filter the list directly. Any remaining words are fuzzy-matched with
 * Fuse.syncSearch, boosted by calculateBonus, cut at MIN_SCORE_LIMIT and sorted.
 * filterSubjectIfNeededAsync runs the same matching in the background and reports the outcome
 * through a callback on the main dispatcher.
 */
package com.garmevex.dictate.rules.helper

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.Subject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.max

class FusedPatientFilter {

    companion object {
        /**
         * Used with matches, so it accepts any whole token that holds at least one digit; such
         * tokens are routed to date or ID filtering instead of name matching.
         */
        private val stringWithNumberRegex = ".*\\d.*".toRegex()

        private val dayMonthRegex = "\\d{2}/\\d{2}".toRegex()

        private val fullDateLongRegex = "\\d{2}/\\d{2}/\\d{4}".toRegex()

        private val fullDateShortRegex = "\\d{2}/\\d{2}/\\d{2}".toRegex()

        private const val MIN_SCORE_LIMIT = 85

        /**
         * Floor for the token truncation length, so that a full "dd/mm/yyyy" date (10 characters)
         * is never cut short even when every name is shorter.
         */
        private const val maxDateLength = 10

        /**
         * A score of 0.0 earns no bonus. Each token adds 1000 for an exact first-name match, 500
         * for an exact last-name match, or else up to 100 minus 10 per character of length
         * difference. For example, name "Anna" and token "Ann" give 100 - 1*10 = 90, and a
         * 0-or-below result is clamped to 0.
         */
        private fun calculateBonus(speechSources: List<String>, subject: Subject?, score: Double): Double {
            val subjectUnwrapped = subject ?: return 0.0

            if (score == 0.0) {
                return 0.0
            }

            return speechSources.fold(0.0) { total, speechSource ->
                total + when (speechSource) {
                    subjectUnwrapped.name -> 1000.0
                    subjectUnwrapped.lastName -> 500.0
                    else -> max(
                        0.0,
                        max(
                            100.0 - abs(subjectUnwrapped.name.length - speechSource.length) * 10,
                            100.0 - abs(subjectUnwrapped.lastName.length - speechSource.length) * 10
                        )
                    )
                }
            }
        }

        /**
         * Compares only day and month, so the year is ignored. A subject whose birth string is not
         * a 24-character ISO timestamp yields null and is dropped.
         */
        private fun filterByDate(date: String, subjects: List<Subject>): List<Subject> {
            val extractedDate = extractDate(date) ?: return subjects
            return subjects.filter {
                val subjectDate = extractISODate(it.birth)
                subjectDate?.day == extractedDate.day && subjectDate?.month == extractedDate.month
            }
        }

        /**
         * A plain substring test, so token "12" keeps every subject whose visitorId or
         * alternativeId contains "12" anywhere.
         */
        private fun filterByNumber(number: String, subjects: List<Subject>): List<Subject> = subjects.filter {
            it.visitorId.contains(number) || it.alternativeId.contains(number)
        }

        /**
         * A null status keeps every subject; otherwise only exact string matches remain.
         */
        private fun filterMatchingSubjectStatus(subjects: List<Subject>, status: String?): List<Subject> {
            status ?: return subjects
            return subjects.filter {
                it.patientStatus == status
            }
        }

        /**
         * For every token, each reversed digraph it contains appends one corrected copy after the
         * original tokens. A token holding two digraphs is therefore appended twice. On any
         * exception, the input list is returned unchanged.
         */
        fun correctDigraphs(tokens: List<String>): List<String> {
            return try {
                val digraphs = listOf("hs", "hc", "ht", "hw", "hp")
                var correctedSources = tokens

                // Collect transformed strings in a separate list first
                val transformedSources: List<String> = tokens.flatMap { source ->
                    digraphs.mapNotNull { digraph ->
                        if (source.contains(digraph)) correctDigraphs(source) else null
                    }
                }

                correctedSources += transformedSources
                correctedSources
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                tokens
            }
        }

        /**
         * Assumes the day is at positions 0-1 and the month at 3-4, and ignores the separator.
         * Input shorter than 5 characters gives null. For example, "12/03/85" has length 8 and
         * becomes year 1985, "12/03/1985" keeps "1985", and "12/03" gets an empty year.
         */
        fun extractDate(dateString: String): ExtractedDate? {
            val trimmedDate = dateString.trim()
            if (trimmedDate.length < 5) return null

            val day = trimmedDate.substring(0, 2)
            val month = trimmedDate.substring(3, 5)

            return when (trimmedDate.length) {
                8 -> {
                    val shortYear = trimmedDate.substring(6, 8).toInt()
                    val year = 1900 + shortYear
                    ExtractedDate(day, month, year.toString())
                }
                10 -> {
                    val year = trimmedDate.substring(6, 10)
                    ExtractedDate(day, month, year)
                }
                else -> ExtractedDate(day, month, "")
            }
        }

        /**
         * Expects a 24-character timestamp such as "1985-03-12T00:00:00.000Z" and reads year 0-4,
         * month 5-7 and day 8-10, giving day "12", month "03" and year "1985". Any other length
         * gives null.
         */
        fun extractISODate(dateString: String): ExtractedDate? {
            val trimmedDate = dateString.trim()
            if (trimmedDate.length != 24) {
                return null
            }

            val day = trimmedDate.substring(8, 10)
            val month = trimmedDate.substring(5, 7)
            val year = trimmedDate.substring(0, 4)

            return ExtractedDate(day, month, year)
        }

        fun filterSubjectIfNeeded(text: String, patientStatus: String?, subjects: List<Subject>) : List<Subject> {
            val speechTrimmed = text.trim()
            val filteredSubjects = filterMatchingSubjectStatus(subjects, patientStatus)

            if (speechTrimmed.isEmpty()) {
                // With no speech, the status-filtered subjects come back in descending admitDate
                // order, without scoring.
                return filteredSubjects.sortedByDescending { it.admitDate }
            }

            val subjectsList = filteredSubjects.flatMap {
                listOf(it.lastName, it.name)
            }

            // Tokens are later truncated to the longest first or last name, but never below 10
            // characters.
            val maxLength = maxDateLength.coerceAtLeast(subjectsList.maxOfOrNull { it.length } ?: 0)

            val speechSources = correctDigraphs(text.trim().split(" ").filter { it.isNotEmpty() }.map {
                it.take(maxLength)
            }.sortedByDescending {
                // Sorting on a Boolean in descending order puts digit-bearing tokens first. The
                // digraph variants are appended after this sort.
                stringWithNumberRegex.matches(it)
            })
            val metadata = mutableListOf<String>()
            var remainingSubjects = filteredSubjects
            var remainingSpeech = speechTrimmed

            speechSources.forEach { source ->
                if (stringWithNumberRegex.matches(source)) {
                    metadata.add(source)
                    when {
                        fullDateLongRegex.matches(source) || fullDateShortRegex.matches(source) || dayMonthRegex.matches(source) -> {
                            remainingSubjects = filterByDate(source, remainingSubjects)
                        }
                        else -> {
                            remainingSubjects = filterByNumber(source, remainingSubjects)
                        }
                    }
                }
            }

            // If there is metadata (potential dates or IDs) and just one source in the request,
            // return the subjects filtered by that metadata without fuzzy searching.
            if (metadata.isNotEmpty() && speechSources.count() == 1) {
                return remainingSubjects
            }

            // Fuzzy scoring cannot change the outcome for zero or one remaining subject.
            if (remainingSubjects.count() <= 1) {
                return remainingSubjects
            }

            // Clean the speech if needed by removing all metadata as we already filtered them
            metadata.forEach {
                // Strips every occurrence of each metadata token from the phrase, so only name
                // words are passed to the fuzzy search.
                remainingSpeech = remainingSpeech.replace(it, "").trim()
            }

            // Perform the fuzzy search
            val score = MIN_SCORE_LIMIT
            val result = Fuse.syncSearch(remainingSpeech, speechSources, remainingSubjects, score)

            val scoring = result.map {
                // The result index points into remainingSubjects, and the bonus is added before
                // the threshold check. A weak fuzzy match can therefore pass 85 when a token
                // equals a subject's name.
                it.score += calculateBonus(speechSources, remainingSubjects.getOrNull(it.index), it.score)
                it
            }.filter {
                it.score >= score
            }
            // Sort the results by score and map them to their subjects
            return scoring
                .sortedByDescending { it.score }
                .mapNotNull { result ->
                remainingSubjects.getOrNull(result.index)
            }
        }

        fun filterSubjectIfNeededAsync(
            text: String,
            patientStatusToMatch: String?,
            subjects: List<Subject>,
            completion: (Result<List<Subject>>) -> Unit
        ) {
            // With zero or one subject, no matching is done: the completion is called at once on
            // the caller's thread with the list unchanged, and success is reported even for an
            // empty list.
            if (subjects.size > 1) {
                // Run the matching logic in a background thread
                GlobalScope.launch(Dispatchers.Default) {
                    val result = suspendCoroutine<List<Subject>> { continuation ->
                        continuation.resume(filterSubjectIfNeeded(text, patientStatusToMatch, subjects))
                    }
                    // Switch back to the main thread
                    withContext(Dispatchers.Main) {
                        // An empty match list is reported as a failure carrying a bare Exception,
                        // not as an empty success.
                        if (result.isEmpty()) {
                            completion(Result.failure(Exception()))
                        } else {
                            completion(Result.success(result))
                        }
                    }
                }
            } else {
                completion(Result.success(subjects))
            }
        }

        @Throws(IOException::class)
        fun correctDigraphs(word: String): String {
            // Within this method, each reversed digraph is handled only at its first occurrence.
            // It is swapped when the preceding letter is a vowel, or, when it starts the word,
            // when the following letter is a vowel. For example, "Ahsley" becomes "ashley" and
            // then "Ashley".
            if (word.length <= 1) return word

            val vowels: Set<String> = setOf("a", "e", "i", "o", "u")
            val digraphReplacements: List<String> = listOf("sh", "ch", "th", "wh", "ph")
            val digraphs: List<String> = listOf("hs", "hc", "ht", "hw", "hp") // Reversed digraphs

            // Indices of uppercase characters in the original word
            val uppercaseIndices: List<Int> = word.indices.filter { word[it].isUpperCase() }

            // Lowercase version of the word for processing
            var processedWord: String = word.lowercase()

            // Replace digraphs that follow or precede a vowel
            digraphs.forEachIndexed { index: Int, digraph: String ->
                val position: Int = processedWord.indexOf(digraph)
                if (position >= 0) {
                    // A vowel is checked after the digraph only when the digraph sits at position
                    // 0. In the middle of a word, only the preceding letter decides.
                    if (position > 0) {
                        // Check if the character before the digraph is a vowel
                        val previousChar: String = processedWord.substring(position - 1, position)
                        if (previousChar in vowels) {
                            processedWord = processedWord.replaceRange(
                                position,
                                position + digraph.length,
                                digraphReplacements[index]
                            )
                        }
                    } else {
                        // Check if the character after the digraph is a vowel
                        val afterPosition: Int = position + digraph.length
                        if (afterPosition < processedWord.length) {
                            val nextChar: String = processedWord.substring(
                                afterPosition,
                                afterPosition + 1
                            )
                            if (nextChar in vowels) {
                                processedWord = processedWord.replaceRange(
                                    position,
                                    afterPosition,
                                    digraphReplacements[index]
                                )
                            }
                        }
                    }
                }
            }

            // Return the word with its original capitalization
            return if (uppercaseIndices.isEmpty()) {
                processedWord
            } else {
                // Every replacement is two letters for two, so the word length is unchanged and
                // the saved uppercase indices still point at the same positions.
                val characters: MutableList<Char> = processedWord.toMutableList()
                uppercaseIndices.forEach { index ->
                    characters[index] = characters[index].uppercaseChar()
                }
                String(characters.toCharArray())
            }
        }

        /**
         * Fields stay as zero-padded strings, so "03" and "3" do not compare equal in
         * filterByDate.
         */
        class ExtractedDate(val day: String, val month: String, val year: String)
    }
}
