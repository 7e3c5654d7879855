/*
 * Chooses which request run sends: set a contact email or skip it.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

enum class UpdateUserContactEmailInteractorType {
    UPDATE,
    SKIP
}
