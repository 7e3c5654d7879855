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
import io.realm.c0_2;
import io.realm.d0_2;
import io.realm.f0_2;
import io.realm.g_2;
import io.realm.k0_2;
import io.realm.y_2;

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
    private ThreadLocal<ReferenceCounter<k0_2>> realmListCache = new ThreadLocal<ReferenceCounter<k0_2>>() {
        @Override // java.lang.ThreadLocal
        protected ReferenceCounter<k0_2> initialValue() {
            return new ReferenceCounter<>();
        }
    };
    private ThreadLocal<ReferenceCounter<d0_2>> realmResultsCache = new ThreadLocal<ReferenceCounter<d0_2>>() {
        @Override // java.lang.ThreadLocal
        protected ReferenceCounter<d0_2> initialValue() {
            return new ReferenceCounter<>();
        }
    };
    private ThreadLocal<ReferenceCounter<f0_2>> realmObjectCache = new ThreadLocal<ReferenceCounter<f0_2>>() {
        @Override // java.lang.ThreadLocal
        protected ReferenceCounter<f0_2> initialValue() {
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
        Scheduler scheduler = io.reactivex.android.schedulers.AndroidSchedulers.from(looper);
        return scheduler;
    }

    @Override
    public Observable<ObjectChange<io.realm.h_2>> observeRealmObservable(final g_2 realm, final io.realm.h_2 object) {
        // This check runs before the looper lookup, so when realm.E() is true no looper is needed.
        // A single item with a null changeset is emitted.
        if (realm.E()) {
            return Observable.just(new ObjectChange<>(object, null));
        }
        final c0_2 configuration = realm.v();
        // The scheduler is captured on the calling thread, not on the subscribing thread.
        final Scheduler scheduler = currentLooperScheduler();
        return Observable.create(new ObservableOnSubscribe<ObjectChange<io.realm.h_2>>() {
            @Override // io.reactivex.ObservableOnSubscribe
            public void subscribe(final ObservableEmitter<ObjectChange<io.realm.h_2>> emitter) throws Exception {
            }
        }).subscribeOn(scheduler).unsubscribeOn(scheduler);
    }

    @Override
    public <E extends f0_2> Flowable<E> observeManagedObject(final y_2 realm, final E object) {
        // When realm.E() is true, the object is emitted once with no looper lookup.
        if (realm.E()) {
            return Flowable.just(object);
        }
        final c0_2 configuration = realm.v();
        final Scheduler scheduler = currentLooperScheduler();
        return Flowable.create(new FlowableOnSubscribe<E>() {
            @Override // io.reactivex.FlowableOnSubscribe
            public void subscribe(final FlowableEmitter<E> emitter) throws Exception {
            }
        }, backpressureStrategy).subscribeOn(scheduler).unsubscribeOn(scheduler);
    }

    @Override
    public <E extends f0_2> Observable<ObjectChange<E>> observeManagedObjectChanges(final y_2 realm, final E object) {
        // When realm.E() is true, a single change with a null changeset is emitted with no looper
        // lookup.
        if (realm.E()) {
            return Observable.just(new ObjectChange<>(object, null));
        }
        final c0_2 configuration = realm.v();
        final Scheduler scheduler = currentLooperScheduler();
        return Observable.create(new ObservableOnSubscribe<ObjectChange<E>>() {
            @Override // io.reactivex.ObservableOnSubscribe
            public void subscribe(final ObservableEmitter<ObjectChange<E>> emitter) throws Exception {
            }
        }).subscribeOn(scheduler).unsubscribeOn(scheduler);
    }

    @Override
    public Flowable<io.realm.h_2> observeRealmFlowable(final g_2 realm, final io.realm.h_2 object) {
        // When realm.E() is true, the object is emitted once with no looper lookup.
        if (realm.E()) {
            return Flowable.just(object);
        }
        final c0_2 configuration = realm.v();
        final Scheduler scheduler = currentLooperScheduler();
        return Flowable.create(new FlowableOnSubscribe<io.realm.h_2>() {
            @Override // io.reactivex.FlowableOnSubscribe
            public void subscribe(final FlowableEmitter<io.realm.h_2> emitter) throws Exception {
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
