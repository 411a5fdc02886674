// Stand-in for Realm's io.realm.RealmList: a plain list; the stand-in store upserts its model elements.
package io.realm;

import java.util.ArrayList;

/**
 * Extends ArrayList here; the library's RealmList extends AbstractList.
 */
public class RealmList<E> extends ArrayList<E> {
}
