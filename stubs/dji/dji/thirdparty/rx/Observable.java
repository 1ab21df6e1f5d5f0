// Stand-in for Observable of the reactive library bundled with the aircraft maker's Mobile SDK 4:
// a stream of values that subscribers get until they unsubscribe.
package dji.thirdparty.rx;

import dji.thirdparty.rx.functions.Action1;

import java.util.concurrent.atomic.AtomicBoolean;

public class Observable<T> {
    /** Starts delivering values to the action and returns how to stop. */
    public interface OnSubscribe<T> {
        Subscription call(Action1<? super T> onNext);
    }

    private final OnSubscribe<T> onSubscribe;

    protected Observable(OnSubscribe<T> onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    public static <T> Observable<T> create(OnSubscribe<T> onSubscribe) {
        return new Observable<>(onSubscribe);
    }

    /** The same values, delivered on the scheduler's thread. */
    public final Observable<T> observeOn(Scheduler scheduler) {
        return create(onNext -> {
            AtomicBoolean stopped = new AtomicBoolean();
            Subscription upstream = onSubscribe.call(value -> scheduler.execute(() -> {
                if (!stopped.get()) onNext.call(value);
            }));
            return new Subscription() {
                @Override
                public void unsubscribe() {
                    stopped.set(true);
                    upstream.unsubscribe();
                }

                @Override
                public boolean isUnsubscribed() {
                    return stopped.get();
                }
            };
        });
    }

    public final Subscription subscribe(Action1<? super T> onNext) {
        return onSubscribe.call(onNext);
    }
}
