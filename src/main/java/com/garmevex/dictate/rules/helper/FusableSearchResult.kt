package com.garmevex.dictate.rules.helper

/**
 * One fuzzy-search hit: the position of the fuseable in the searched list and its score, which
 * callers may raise with bonuses.
 */
class FusableSearchResult(val index: Int, var score: Double)
