/*
 * Merges a delivered list of document types into a group of the valid user, flagging types that
 * are no longer delivered as old instead of deleting them. Both functions write managed objects,
 * so they need an open Realm transaction, but only updateDocumentType checks for one.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.DocumentType
import io.realm.Realm
import io.realm.RealmList

/**
 * Flags every document type of the user's selected group as old, so that a later update can revive
 * those still delivered.
 */
fun invalidateOldDocumentType(realm: Realm) {
    val user = loadValidUser(realm)
    user?.group?.documentTypes?.forEach { d ->
        d.old = true
    }
}

fun updateDocumentType(
    realm: Realm, groupId: Int, newDocumentTypes: List<DocumentType>, templateId: Int,
    updateDefault: Boolean = false
) {
    //The database is expected to be in transaction for this method
    if(!realm.isInTransaction) throw IllegalStateException("Realm is not in trasaction to update Document Types")
    val user = loadValidUser(realm);
    user?.let { u ->
        val group = u.groups.find { it.id == groupId }
        val currentDocumentTypes = group?.documentTypes?.toList() ?: emptyList()
        // Membership is decided by DocumentType equality through contains, while reactivation
        // below matches by id.
        val documentToBeSetAsOld = currentDocumentTypes.filter { d -> !d.old }
            .filterNot { d -> newDocumentTypes.contains(d) }

        val reUsableDocumentTypes = newDocumentTypes.filter { d -> currentDocumentTypes.contains(d) }
        val realmDocumentTypes = newDocumentTypes.filterNot { nTemplate -> currentDocumentTypes.contains(nTemplate) }

        // With no existing types, the group gets a fresh list of managed copies, replacing
        // whatever list it held.
        if (currentDocumentTypes.isEmpty()){
            val realmList = RealmList<DocumentType>()
            if (realmDocumentTypes.isNotEmpty()) {
                realmDocumentTypes.forEach {
                    realmList.add(realm.copyToRealm(it))
                }
            }
            group?.documentTypes = realmList
        } else {
            if (realmDocumentTypes.isNotEmpty()){
                group?.documentTypes?.addAll(realm.copyToRealm(realmDocumentTypes))
            }
            if(reUsableDocumentTypes.isNotEmpty()){
                reUsableDocumentTypes.forEach { rdt ->
                    currentDocumentTypes.find { it.id == rdt.id }?.old = false
                }
            }
            if(documentToBeSetAsOld.isNotEmpty()){
                documentToBeSetAsOld.forEach { dt ->
                    dt.old = true
                }
            }
        }
        if(updateDefault){
            //updating a new default
            val documentType = group?.documentTypes?.filter { !it.old }.let { dTypes ->
                (dTypes?.find { it.id == templateId } ?: dTypes?.find { it.id == group?.defaultTemplateId })
            }
            u.documentType = documentType

        }
        realm.insertOrUpdate(u)
    }
}
