package com.tormerio.commons.notification;

import com.tormerio.commons.utils.DataBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notifications by name within the process: post hands the name and bundle to each observer added
 * for that name, on the posting thread.
 */
public class NotificationCenter {

    private static final Map<String, List<NotificationObserver>> observers = new HashMap<>();

    public static synchronized void addObserver(String name, NotificationObserver observer) {
        List<NotificationObserver> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public static synchronized void removeObserver(String name, NotificationObserver observer) {
        List<NotificationObserver> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * Removes the observer from every name.
     */
    public static synchronized void removeObserver(NotificationObserver observer) {
        for (List<NotificationObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    public static void post(String name) {
        post(name, null);
    }

    public static void post(String name, DataBundle bundle) {
        List<NotificationObserver> receivers;
        synchronized (NotificationCenter.class) {
            List<NotificationObserver> list = observers.get(name);
            if (list == null) {
                return;
            }
            receivers = new ArrayList<>(list);
        }
        for (NotificationObserver observer : receivers) {
            observer.onReceive(name, bundle);
        }
    }
}
