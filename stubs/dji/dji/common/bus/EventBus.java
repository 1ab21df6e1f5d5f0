// Stand-in for EventBus of the aircraft maker's Mobile SDK 4: hands posted events to the
// subscribers registered for their class. A new subscriber first gets the last event of its
// class, so it learns the current state.
package dji.common.bus;

import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.Subscription;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus<T> {
    private final CopyOnWriteArrayList<Consumer<Object>> subscribers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> lastEvents = new ConcurrentHashMap<>();

    public <E extends T> void post(E event) {
        lastEvents.put(event.getClass(), event);
        for (Consumer<Object> subscriber : subscribers) {
            subscriber.accept(event);
        }
    }

    public <E extends T> Observable<E> register(Class<E> type) {
        return Observable.create(onNext -> {
            Consumer<Object> subscriber = event -> {
                if (type.isInstance(event)) onNext.call(type.cast(event));
            };
            subscribers.add(subscriber);
            Object last = lastEvents.get(type);
            if (last != null) onNext.call(type.cast(last));
            return new Subscription() {
                private volatile boolean stopped;

                @Override
                public void unsubscribe() {
                    stopped = true;
                    subscribers.remove(subscriber);
                }

                @Override
                public boolean isUnsubscribed() {
                    return stopped;
                }
            };
        });
    }
}
