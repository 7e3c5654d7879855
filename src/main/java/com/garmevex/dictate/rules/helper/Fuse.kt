/*
 * Ranks fuseable items by the fuzzy similarity of their non-blank properties to a query text and
 * its tokens, using StringMatcher.fuzzRatio. search averages each item's property scores and sorts
 * the results in descending order. asyncSearch runs search on Dispatchers.Default and delivers the
 * result on Dispatchers.Main, while syncSearch calls it directly.
 */
package com.garmevex.dictate.rules.helper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Comparing two strings in a Fuzzy manner.
 */
class Fuse {

    companion object {

        // Private implementations
        private fun calculatePropertyScore(
            properties: List<FuseableProperty>,
            text: String,
            tokens: List<String>,
            limit: Int
        ): Double {
            var totalScore = 0.0
            for (property in properties) {
                var score: Double
                // With limit 0, each token and the whole text are compared, weighted and averaged
                // over tokens plus one; for example, tokens scoring 80 and 60 plus text 70 at
                // weight 1 give 210/3 = 70.
                if (limit == 0) {
                    score = 0.0
                    for (token in tokens) {
                        score += StringMatcher.fuzzRatio(token, property.value) * property.weight
                    }
                    score += StringMatcher.fuzzRatio(text, property.value) * property.weight
                    score /= (tokens.count() + 1)
                } else {
                    score = 0.0
                    for (token in tokens) {
                        // Otherwise a substring hit adds a flat 100 regardless of weight, and a
                        // fuzzy ratio below limit adds nothing; the whole text is not scored.
                        if (property.value.length >= token.length && property.value.contains(token)) {
                            score += 100.0
                        } else {
                            val ratio = StringMatcher.fuzzRatio(token, property.value)
                            score += (if (ratio >= limit) ratio else 0) * property.weight
                        }
                    }
                    score /= tokens.count()
                }
                // Property scores are summed here; search divides by the property count to get the
                // mean.
                totalScore += score
            }
            return totalScore
        }

        internal fun search(
            text: String,
            tokens: List<String>,
            fuseables: List<Fuseable>,
            limit: Int = 0
        ): List<FusableSearchResult> {
            // Fewer than two fuseables give nothing to rank, so an empty list is returned.
            if (tokens.isEmpty() || fuseables.count() <= 1 ) return emptyList()

            val results: MutableList<FusableSearchResult> =
                ArrayList<FusableSearchResult>(fuseables.size)

            // Each result keeps the fuseable's index, so callers can map back to the input list
            // after sorting.
            for (i: Int in fuseables.indices) {
                // 1. filter out all properties with a blank value
                val fuseables_items = fuseables[i].properties.filter { it.value.isNotBlank() }
                // 2. calculate the match value of the property
                val score = calculatePropertyScore(fuseables_items, text, tokens, limit)
                // 3. add the result, keeping the index of the fuseable
                results.add(FusableSearchResult(i, (score / fuseables_items.count())))
            }

            // 4. return the sorted array
            return results.sortedByDescending {it.score }
        }

        // Searches in the background and delivers the result on the main thread.
        fun asyncSearch(text: String, tokens: List<String>, fuseables: List<Fuseable>,limit: Int = 0, completion: (Result<List<FusableSearchResult>>) -> Unit) {
            // Unlike search, empty tokens are reported as a failure rather than an empty list.
            if (tokens.isEmpty()) {
                completion(Result.failure(IllegalArgumentException("Text is blank")))
                return
            }
            if (fuseables.count() <= 1) {
                completion(Result.success(emptyList()))
                return
            }
            GlobalScope.launch(Dispatchers.Default) {
                // The search runs synchronously inside suspendCoroutine on Default, then
                // completion is invoked on Main.
                val searchRes = suspendCoroutine<List<FusableSearchResult>> {
                    it.resume(search(text, tokens, fuseables, limit)) // implementation of the search function
                }
                withContext(Dispatchers.Main) {
                    completion(Result.success(searchRes))
                }
            }
        }

        /**
         * Runs on the caller's thread.
         */
        fun syncSearch(text: String, tokens: List<String>, fuseables: List<Fuseable>,limit: Int = 0): List<FusableSearchResult>{
            return search(text, tokens, fuseables,limit) // implementation of the search function
        }
    }


}
