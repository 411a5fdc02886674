// Stand-in for Realm's io.realm.RealmMigration: called when the stored schema version is older than the
// configured one (the real hook receives a DynamicRealm; the stand-in passes the Realm itself).
package io.realm;

public interface RealmMigration {
    void migrate(Realm realm, long oldVersion, long newVersion);
}
