package app.realm.changes;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.realm.f0_2;
import io.realm.g_2;
import io.realm.h_2;
import io.realm.y_2;

public interface RealmChangeObservable {
    /**
     * Observable methods emit ObjectChange pairs, and Flowable methods emit the object itself.
     */
    Observable<ObjectChange<h_2>> observeRealmObservable(g_2 realm, h_2 object);

    <E extends f0_2> Flowable<E> observeManagedObject(y_2 realm, E object);

    <E extends f0_2> Observable<ObjectChange<E>> observeManagedObjectChanges(y_2 realm, E object);

    Flowable<h_2> observeRealmFlowable(g_2 realm, h_2 object);
}
