// Stand-in for Realm's io.realm.RealmList: Realm runs only on Android's native library. In the
// in-memory Realm stand-in a list field is a plain list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
