package json

import filter.FilterTarget

/**
 * Decides whether a target is accepted.
 */
interface JsonTokenFilter {
    /**
     * The star projection lets a FilterTarget of any type argument be passed.
     */
    fun accept(target: FilterTarget<*>): Boolean
}
