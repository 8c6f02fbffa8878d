package com.callavex.base.rxhttp;

import com.callavex.base.utils.LogUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 按 code 分发的事件总线。An event goes to the subscribers of its code, on the publishing thread. One
 * published while its code has no subscriber is kept (the latest per code) and handed to the next
 * subscriber of that code, so a page that is away when its result comes gets it on return.
 */
public final class RxBus {
    private static final String TAG = "RxBus";

    private static final Map<Integer, List<Subscription>> SUBSCRIPTIONS = new HashMap<>();
    private static final Map<Integer, Object> STICKY_EVENTS = new HashMap<>();

    private RxBus() {
    }

    public static void publish(int code, Object event) {
        List<Subscription> subscriptions;
        synchronized (RxBus.class) {
            List<Subscription> list = SUBSCRIPTIONS.get(code);
            if (list == null || list.isEmpty()) {
                STICKY_EVENTS.put(code, event);
                return;
            }
            subscriptions = new ArrayList<>(list);
        }
        for (Subscription subscription : subscriptions) {
            subscription.deliver(code, event);
        }
    }

    public static void subscribe(int code, Object subscriber, Consumer<Object> consumer) {
        Subscription subscription = new Subscription(subscriber, consumer);
        boolean hasSticky;
        Object sticky;
        synchronized (RxBus.class) {
            List<Subscription> list = SUBSCRIPTIONS.get(code);
            if (list == null) {
                list = new ArrayList<>();
                SUBSCRIPTIONS.put(code, list);
            }
            list.add(subscription);
            hasSticky = STICKY_EVENTS.containsKey(code);
            sticky = STICKY_EVENTS.remove(code);
        }
        if (hasSticky) {
            subscription.deliver(code, sticky);
        }
    }

    /**
     * Ends every subscription the subscriber made.
     */
    public static synchronized void unsubscribe(Object subscriber) {
        for (List<Subscription> list : SUBSCRIPTIONS.values()) {
            Iterator<Subscription> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().mSubscriber == subscriber) {
                    iterator.remove();
                }
            }
        }
    }

    private static final class Subscription {
        private final Object mSubscriber;
        private final Consumer<Object> mConsumer;

        Subscription(Object subscriber, Consumer<Object> consumer) {
            mSubscriber = subscriber;
            mConsumer = consumer;
        }

        void deliver(int code, Object event) {
            try {
                mConsumer.accept(event);
            } catch (Exception e) {
                LogUtils.e(TAG, "event " + code + " to " + mSubscriber, e);
            }
        }
    }
}
