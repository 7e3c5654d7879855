/*
 * Declares an interactor contract for updating user settings from a document type, field values
 * and app and device properties, reporting completion through a single done callback.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.helper.FieldType

interface UpdateUserInteractor : Interactor<UpdateUserInteractor.Callback> {

    fun setUpdateDocumentType(documentTypeId: Int)

    fun update(fields: Map<FieldType, Int>)

    var pushToken: String?

    var appFileSize: Long
    var applicationName: String
    var appVersionValue: String
    var systemVersion: String

    interface Callback {
        fun done()
    }
}
