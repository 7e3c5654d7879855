package app.realm.changes;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.realm.RealmModel;
import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;

public interface RealmChangeObservable {
    /**
     * Observable methods emit ObjectChange pairs, and Flowable methods emit the object itself.
     */
    Observable<ObjectChange<DynamicRealmObject>> observeRealmObservable(DynamicRealm realm, DynamicRealmObject object);

    <E extends RealmModel> Flowable<E> observeManagedObject(Realm realm, E object);

    <E extends RealmModel> Observable<ObjectChange<E>> observeManagedObjectChanges(Realm realm, E object);

    Flowable<DynamicRealmObject> observeRealmFlowable(DynamicRealm realm, DynamicRealmObject object);
}
