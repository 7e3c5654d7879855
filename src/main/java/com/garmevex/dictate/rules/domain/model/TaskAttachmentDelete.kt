/*
 * Pairs an attachment id with a directory in two read-only properties.
 */
package com.garmevex.dictate.rules.domain.model

import java.io.File

class TaskAttachmentDelete(val taskAttachmentId: Int, val directory: File)
