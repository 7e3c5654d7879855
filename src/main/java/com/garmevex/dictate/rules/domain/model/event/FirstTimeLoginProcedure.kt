/*
 * Lists first-login steps, each tied to the integer type code that parseFTL matches.
 */
package com.garmevex.dictate.rules.domain.model.event

enum class FirstTimeLoginProcedure(
    val type: Int
) {
    RESET_PASSWORD(0),      // 0
    PHONE_NUMBER(1),        // 1
    CONTACT_EMAIL(2),       // 2
    SIGNATURE(3)            // 3
}
