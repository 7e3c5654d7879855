/*
 * Syncs the valid user's groups with a delivered list, marking groups that are no longer delivered
 * as old rather than deleting them, and keeps the user's selected group pointing at a usable one.
 * saveGroups opens its own default Realm and transaction and times itself with a Firebase
 * Performance trace. saveGroupsInTransaction expects the caller's open transaction. mapToGroup
 * turns MapGroup data into unmanaged Group objects that either save function accepts.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.MapGroup
import io.realm.Realm
import io.realm.RealmList

/**
 * Marks all of the user's groups old; the writes need an open transaction, which this function
 * does not check.
 */
fun invalidateOldGroups(realm: Realm){
    val user = loadValidUser(realm)
    user?.let {u ->
        u.groups.forEach {
            it.old = true
        }
    }
}

fun List<MapGroup>.mapToGroup(): List<Group> {
    // Each result starts active (old = false) and gets its own RealmList, left empty when the
    // source has no document types.
    return this.map {
        val templates = RealmList<DocumentType>()
        it.documentTypes?.let { documentTypes ->
            if (documentTypes.isNotEmpty()) {
                templates.addAll(documentTypes)
            }
        }
        Group(
            id = it.id,
            name = it.name,
            defaultTemplateId = it.defaultTemplateId,
            old = false,
            documentTypes = templates
        )
    }
}

fun queryGroup(realm: Realm, id: Int): Group? {
    // Returns the managed object, which is usable only while this Realm stays open.
    return realm.where(Group::class.java)
        .equalTo("id", id)
        .findFirst()
}

fun saveGroups(groups: List<Group>){
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    realm.executeTransaction {
        val user = loadValidUser(realm)
        user?.let{ u ->
            val oldGroup = u.groups
            val newGroupId = groups.map { it.id }
            // ids of current groups that are no longer delivered
            val oldGroupsToBeSetAsOld =
                oldGroup.asSequence().filterNot { it.old }.map { it.id }
                    .filterNot { groupId -> newGroupId.contains(groupId) }.toList()

            if (oldGroup.isEmpty()){
                u.groups.addAll(groups)
            } else {
                // Groups are split by id: unknown ids are appended, while known ids update the
                // existing object and are revived as active.
                val oldIds = oldGroup.map{ it.id }
                val itemsToRealmObjects = groups.filterNot { g ->
                     oldIds.contains(g.id)
                }
                val itemsToUpdate = groups.filter { g -> oldIds.contains(g.id) }
                if (itemsToRealmObjects.isNotEmpty()) {
                    u.groups.addAll(itemsToRealmObjects)
                }
                if (itemsToUpdate.isNotEmpty()) {
                    itemsToUpdate.forEach { group ->
                        oldGroup.find { it.id == group.id }?.let {
                            it.name = group.name
                            it.defaultTemplateId = group.defaultTemplateId
                            it.old = false
                        }
                    }
                }
                if(oldGroupsToBeSetAsOld.isNotEmpty()){
                    oldGroup.filter{ it.id in oldGroupsToBeSetAsOld}.forEach { group ->
                        group.old = true
                    }
                }
            }
            // Example: with stored groups 1 and 2, delivery [2, 3] and group 1 selected, group 3
            // is appended, 2 is updated, 1 is marked old, and the selection moves to group 2. With
            // an empty delivery, the group and document type are cleared.
            if (u.group == null || oldGroupsToBeSetAsOld.contains(u.group?.id)) {
                if(groups.isNotEmpty()){
                    u.group = realm.copyToRealmOrUpdate(groups.first())
                } else {
                    u.group = null
                    u.documentType = null
                }
            }
            realm.insertOrUpdate(u)
        }
    }
    trace.stop()
    realm.close()
}

fun saveGroupsInTransaction(realm: Realm, groups: List<Group>){
    // Unlike saveGroups, updates here keep the existing old flag, and the selected group is filled
    // in only when it is null.
    if(!realm.isInTransaction) throw IllegalStateException("Realm is not in transaction while saving group")
    //If the current group is old, we will not reset the group
    val user = loadValidUser(realm)
    val oldGroup = user?.groups
    user?.let{ u ->
        if (oldGroup.isNullOrEmpty()){
            u.groups.addAll(groups)
        } else {
            val newIds = oldGroup.map { it.id }
            val itemsToRealmObjects = groups.filterNot { g ->
                newIds.contains(g.id)
            }
            val itemsToUpdate = groups.filter { g -> newIds.contains(g.id) }
            // These are the ids of stored groups absent from the delivery, whether already old or
            // not.
            val itemsToBeSetAsOld = newIds.filterNot { id -> groups.any { g -> g.id == id } }

            if (itemsToRealmObjects.isNotEmpty()) {
                u.groups.addAll(itemsToRealmObjects)
            }
            if (itemsToUpdate.isNotEmpty()) {
                itemsToUpdate.forEach { group ->
                    oldGroup.find { it.id == group.id }?.let {
                        it.name = group.name
                        it.defaultTemplateId = group.defaultTemplateId
                    }
                }
            }

            if(itemsToBeSetAsOld.isNotEmpty()){
                oldGroup.filter{ it.id in itemsToBeSetAsOld}.forEach { group ->
                    group.old = true
                }
            }
        }
        if(u.group == null){
            // Picks the first delivered group, or null when the list is empty; the user is saved
            // only in this branch.
            u.group = groups.firstOrNull()?.let { realm.copyToRealmOrUpdate(it) }
            realm.insertOrUpdate(u)
        }
    }
}
