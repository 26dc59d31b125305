// Stand-in for Realm's io.realm.internal.RealmObjectProxy: Realm runs only on Android's native
// library. Real Realm implements it on generated proxy subclasses; nothing implements it here, the
// in-memory Realm stand-in keeps plain model objects.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
