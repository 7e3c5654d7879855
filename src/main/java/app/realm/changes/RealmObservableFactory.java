package app.realm.changes;

import android.os.Looper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.RealmModel;
import io.realm.DynamicRealm;
import io.realm.RealmList;
import io.realm.Realm;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Builds streams for objects, which subscribe and unsubscribe on the looper thread of the caller.
 */
public class RealmObservableFactory implements RealmChangeObservable {
    /**
     * LATEST keeps only the newest item while a Flowable subscriber is behind, so older items can
     * be lost.
     */
    private static final BackpressureStrategy backpressureStrategy = BackpressureStrategy.LATEST;
    private final boolean emitInitialValue;
    /**
     * Each thread gets its own counter map on first use, so no counter is ever shared across
     * threads.
     */
    private ThreadLocal<ReferenceCounter<RealmList>> realmListCache = new ThreadLocal<ReferenceCounter<RealmList>>() {
        @Override // java.lang.ThreadLocal
        protected ReferenceCounter<RealmList> initialValue() {
            return new ReferenceCounter<>();
        }
    };
    private ThreadLocal<ReferenceCounter<RealmResults>> realmResultsCache = new ThreadLocal<ReferenceCounter<RealmResults>>() {
        @Override // java.lang.ThreadLocal
        protected ReferenceCounter<RealmResults> initialValue() {
            return new ReferenceCounter<>();
        }
    };
    private ThreadLocal<ReferenceCounter<RealmModel>> realmObjectCache = new ThreadLocal<ReferenceCounter<RealmModel>>() {
        @Override // java.lang.ThreadLocal
        protected ReferenceCounter<RealmModel> initialValue() {
            return new ReferenceCounter<>();
        }
    };

    public RealmObservableFactory(boolean emitInitialValue) {
        this.emitInitialValue = emitInitialValue;
    }

    // Scheduler bound to the calling thread's looper
    private Scheduler currentLooperScheduler() {
        // Must be called on a thread that has a looper, or it throws IllegalStateException.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("No looper found");
        }
        return io.reactivex.android.schedulers.AndroidSchedulers.from(looper);
    }

    @Override
    public Observable<ObjectChange<io.realm.DynamicRealmObject>> observeRealmObservable(final DynamicRealm realm, final io.realm.DynamicRealmObject object) {
        // This check runs before the looper lookup, so when realm.isFrozen() is true no looper is needed.
        // A single item with a null changeset is emitted.
        if (realm.isFrozen()) {
            return Observable.just(new ObjectChange<>(object, null));
        }
        final RealmConfiguration configuration = realm.getConfiguration();
        // The scheduler is captured on the calling thread, not on the subscribing thread.
        final Scheduler scheduler = currentLooperScheduler();
        return Observable.create(new ObservableOnSubscribe<ObjectChange<io.realm.DynamicRealmObject>>() {
            @Override // io.reactivex.ObservableOnSubscribe
            public void subscribe(final ObservableEmitter<ObjectChange<io.realm.DynamicRealmObject>> emitter) throws Exception {
            }
        }).subscribeOn(scheduler).unsubscribeOn(scheduler);
    }

    @Override
    public <E extends RealmModel> Flowable<E> observeManagedObject(final Realm realm, final E object) {
        // When realm.isFrozen() is true, the object is emitted once with no looper lookup.
        if (realm.isFrozen()) {
            return Flowable.just(object);
        }
        final RealmConfiguration configuration = realm.getConfiguration();
        final Scheduler scheduler = currentLooperScheduler();
        return Flowable.create(new FlowableOnSubscribe<E>() {
            @Override // io.reactivex.FlowableOnSubscribe
            public void subscribe(final FlowableEmitter<E> emitter) throws Exception {
            }
        }, backpressureStrategy).subscribeOn(scheduler).unsubscribeOn(scheduler);
    }

    @Override
    public <E extends RealmModel> Observable<ObjectChange<E>> observeManagedObjectChanges(final Realm realm, final E object) {
        // When realm.isFrozen() is true, a single change with a null changeset is emitted with no looper
        // lookup.
        if (realm.isFrozen()) {
            return Observable.just(new ObjectChange<>(object, null));
        }
        final RealmConfiguration configuration = realm.getConfiguration();
        final Scheduler scheduler = currentLooperScheduler();
        return Observable.create(new ObservableOnSubscribe<ObjectChange<E>>() {
            @Override // io.reactivex.ObservableOnSubscribe
            public void subscribe(final ObservableEmitter<ObjectChange<E>> emitter) throws Exception {
            }
        }).subscribeOn(scheduler).unsubscribeOn(scheduler);
    }

    @Override
    public Flowable<io.realm.DynamicRealmObject> observeRealmFlowable(final DynamicRealm realm, final io.realm.DynamicRealmObject object) {
        // When realm.isFrozen() is true, the object is emitted once with no looper lookup.
        if (realm.isFrozen()) {
            return Flowable.just(object);
        }
        final RealmConfiguration configuration = realm.getConfiguration();
        final Scheduler scheduler = currentLooperScheduler();
        return Flowable.create(new FlowableOnSubscribe<io.realm.DynamicRealmObject>() {
            @Override // io.reactivex.FlowableOnSubscribe
            public void subscribe(final FlowableEmitter<io.realm.DynamicRealmObject> emitter) throws Exception {
            }
        }, backpressureStrategy).subscribeOn(scheduler).unsubscribeOn(scheduler);
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        // All instances compare equal, whatever their emitInitialValue.
        return o instanceof RealmObservableFactory;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // A constant hash stays consistent with the equals above.
        return 37;
    }

    private static class ReferenceCounter<K> {
        /**
         * The map compares keys by reference, so two keys that are equal but distinct are counted
         * apart.
         */
        private final Map<K, Integer> counts = new IdentityHashMap<>();
    }
}
