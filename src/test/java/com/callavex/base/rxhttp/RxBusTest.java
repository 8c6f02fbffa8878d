/*
 * Exercises RxBus's static publish and subscribe, keyed by an integer code. Each subscriber of a
 * code receives the events published to that code in order, and subscribers of other codes receive
 * nothing. Subscriptions are tied to an owner object, which unsubscribe takes. The bus is static
 * state shared by both tests, so each test uses its own codes.
 */
package com.callavex.base.rxhttp;

import static org.junit.Assert.assertEquals;

import io.reactivex.functions.Consumer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RxBusTest {

    /**
     * Wraps a list in a Consumer that appends every event it receives, so the assertions can
     * compare the list's toString.
     */
    private static Consumer<Object> into(final List<Object> received) {
        return new Consumer<Object>() {
            @Override
            public void accept(Object event) {
                received.add(event);
            }
        };
    }

    @Test
    public void eventsReachTheSubscribersOfTheirCode() {
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        List<Object> other = new ArrayList<>();
        RxBus.subscribe(9001, new Object(), into(first));
        RxBus.subscribe(9001, new Object(), into(second));
        RxBus.subscribe(9002, new Object(), into(other));

        RxBus.publish(9001, "a");
        RxBus.publish(9001, 2);

        assertEquals("[a, 2]", first.toString());
        assertEquals("[a, 2]", second.toString());
        assertEquals("[]", other.toString());
    }

    @Test
    public void aLateSubscriberGetsTheLatestEventPublishedWhileNoOneListened() {
        Object page = new Object();
        List<Object> away = new ArrayList<>();
        RxBus.subscribe(9101, page, into(away));
        RxBus.unsubscribe(page);

        // While 9101 has no listener the bus keeps only the last event published to it: "first" is
        // replaced by "latest", and the event on 9102 does not touch it.
        RxBus.publish(9101, "first");
        RxBus.publish(9101, "latest");
        RxBus.publish(9102, "other code");
        assertEquals("[]", away.toString());

        List<Object> back = new ArrayList<>();
        // The held event is delivered during subscribe itself, before any new publish.
        RxBus.subscribe(9101, new Object(), into(back));
        assertEquals("[latest]", back.toString());

        // handed over once; an event that reached a subscriber is not kept for later ones
        RxBus.publish(9101, "live");
        List<Object> later = new ArrayList<>();
        RxBus.subscribe(9101, new Object(), into(later));
        assertEquals("[latest, live]", back.toString());
        assertEquals("[]", later.toString());
    }
}
