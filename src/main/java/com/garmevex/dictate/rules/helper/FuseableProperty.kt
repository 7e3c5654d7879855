/*
 * A matchable text value whose weight scales its fuzzy scores.
 */
package com.garmevex.dictate.rules.helper

class FuseableProperty(val value: String, val weight: Double = 1.0)
