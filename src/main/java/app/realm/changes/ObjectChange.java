package app.realm.changes;

import io.realm.RealmModel;
import io.realm.ObjectChangeSet;

/**
 * Pairs an object with its changeset. The changeset may be null, and the object must not be.
 */
public class ObjectChange<E extends RealmModel> {
    private final ObjectChangeSet changeset;
    private final E object;

    public ObjectChange(E object, ObjectChangeSet changeset) {
        this.object = object;
        this.changeset = changeset;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ObjectChange<?> that = (ObjectChange) o;
        // Throws NullPointerException if this object is null.
        if (!this.object.equals(that.object)) {
            return false;
        }
        ObjectChangeSet thisChangeset = this.changeset;
        ObjectChangeSet thatChangeset = that.changeset;
        // A null changeset equals only another null changeset.
        return thisChangeset != null ? thisChangeset.equals(thatChangeset) : thatChangeset == null;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // For example, an object hash of 2 and a null changeset give 2*31+0 = 62.
        int result = this.object.hashCode() * 31;
        ObjectChangeSet changes = this.changeset;
        return result + (changes != null ? changes.hashCode() : 0);
    }

    @Override // java.lang.Object
    public String toString() {
        return "ObjectChange{object=" + this.object + ", changeset=" + this.changeset + "}";
    }
}
