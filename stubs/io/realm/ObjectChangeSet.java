/*
 * Stand-in for Realm's io.realm.ObjectChangeSet: the fields of one object a commit changed, or its deletion.
 */
package io.realm;

public class ObjectChangeSet {
    private final boolean deleted;
    private final String[] changedFields;

    ObjectChangeSet(boolean deleted, String[] changedFields) {
        this.deleted = deleted;
        this.changedFields = changedFields;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String[] getChangedFields() {
        return changedFields.clone();
    }
}
