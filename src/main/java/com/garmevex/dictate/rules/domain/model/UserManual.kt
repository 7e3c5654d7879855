/*
 * Describes a manual file, joining path and filename with no separator into fullAddressPath once.
 */
package com.garmevex.dictate.rules.domain.model

import java.util.Date

data class UserManual (
        val name:String,
        val filename:String,
        val path:String,
        val updateAt: Date){

        val fullAddressPath:String

init {
        this.fullAddressPath = path+filename
}

}
