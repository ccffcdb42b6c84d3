/*
 * Process-wide event bus built on RxJava subjects: producers push IMEvents through send or
 * debounceSend, and consumers subscribe through toObserverable or debounceObserverable. The two
 * streams are separate, so an event sent on one is never seen by subscribers of the other. Each
 * PublishSubject is wrapped in a SerializedSubject so onNext may be called from several threads,
 * and subscribers receive only events sent after they attach.
 */
package com.ixrelor.imkit.rxjava;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class IMBus {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile IMBus rxBus;
    private Subject<IMEvents<?>, IMEvents<?>> _bus = new SerializedSubject<>(PublishSubject.<IMEvents<?>>create());
    private Subject<IMEvents<?>, IMEvents<?>> _debounce_bus = new SerializedSubject<>(PublishSubject.<IMEvents<?>>create());

    private IMBus() {

    }

    public static IMBus getInstance() {
        if (rxBus == null) {
            synchronized (IMBus.class) {
                if (rxBus == null) {
                    rxBus = new IMBus();
                }
            }
        }
        return rxBus;
    }

    /**
     * arg1 is always set to 0 here, so subscribers cannot use it to tell events apart.
     */
    public void send(int type, int code, Object obj) {
        if (_bus != null) {
            IMEvents<Object> events = new IMEvents<>();
            events.type = type;
            events.code = code;
            events.content = obj;
            events.arg1 = 0;
            _bus.onNext(events);
        }
    }

    public void debounceSend(int type, int code, Object obj) {
        if (_debounce_bus != null) {
            IMEvents<Object> events = new IMEvents<>();
            events.type = type;
            events.code = code;
            events.content = obj;
            events.arg1 = 0;
            _debounce_bus.onNext(events);
        }
    }

    /**
     * Filters the undebounced stream by event type only; codes are not checked, so each subscriber
     * must switch on code itself.
     */
    public Observable<IMEvents<?>> toObserverable(final int type) {
        return _bus.filter(new Func1<IMEvents<?>, Boolean>() {
            @Override
            public Boolean call(IMEvents<?> imEvents) {
                return imEvents.type == type;
            }
        });
    }

    /**
     * Emits an event only after 300 ms pass with no newer debounceSend; for example, three sends
     * 100 ms apart yield just the last one, 300 ms after it. Events are not filtered by type.
     */
    public Observable<IMEvents<?>> debounceObserverable() {
        return _debounce_bus.debounce(300L, TimeUnit.MILLISECONDS);
    }
}
