/*
 * Holds a mutable user id and name, defaulting to 0 and empty.
 */
package com.garmevex.dictate.rules.domain.model

class TaskNoteUser(var id: Int = 0, var name: String = "")
