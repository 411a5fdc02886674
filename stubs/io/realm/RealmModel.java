// Stand-in for Realm's io.realm.RealmModel: marker of the classes the stand-in store keeps.
package io.realm;

public interface RealmModel {
}
