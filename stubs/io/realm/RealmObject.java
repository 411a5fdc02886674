// Stand-in for Realm's io.realm.RealmObject: base of the models; Serializable so the stand-in store can save them.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements RealmModel, Serializable {

    /** Removes this managed object from the store (call inside a transaction). */
    public final void deleteFromRealm() {
        // An object not stored here is left as is; the library throws IllegalArgumentException for
        // unmanaged ones.
        Realm.delete(this);
    }
}
