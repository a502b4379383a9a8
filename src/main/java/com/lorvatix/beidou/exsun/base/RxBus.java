/*
 * In-process event bus keyed by tag. register files a fresh PublishSubject per caller under the
 * tag, post pushes a value to every subject under it, and unregister drops one. Subscribers get
 * only values posted after they subscribe, and posts to a tag with no subjects are ignored.
 */
package com.lorvatix.beidou.exsun.base;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * 事件总线: what is posted under a tag reaches every Observable registered under it.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    private final ConcurrentHashMap<Object, List<Subject>> subjects = new ConcurrentHashMap<>();

    public static RxBus getInstance() {
        return instance;
    }

    public <T> Observable<T> register(Object tag, Class<T> clazz) {
        Subject<T, T> subject = PublishSubject.create();
        // putIfAbsent lets concurrent first registrations share one list, and get returns
        // whichever list was stored.
        subjects.putIfAbsent(tag, new CopyOnWriteArrayList<Subject>());
        subjects.get(tag).add(subject);
        return subject;
    }

    public void unregister(Object tag, Observable observable) {
        List<Subject> list = subjects.get(tag);
        if (list != null) {
            // Removal matches the Observable that register returned; the emptied list stays in the
            // map.
            list.remove(observable);
        }
    }

    @SuppressWarnings("unchecked")
    public void post(Object tag, Object content) {
        List<Subject> list = subjects.get(tag);
        if (list != null) {
            // The copy-on-write list lets register or unregister run during this loop; onNext
            // delivers on the posting thread.
            for (Subject subject : list) {
                subject.onNext(content);
            }
        }
    }
}
