package utils;

import io.realm.Realm;
import io.realm.RealmMigration;

/**
 * Schema migration of the local database (schema version 6). The store keeps whole model objects,
 * so a file written with an older schema version needs no field conversion: the store saves it
 * again stamped with the new version once this hook has run.
 */
public class DatabaseMigration implements RealmMigration {
    /**
     * Any oldVersion is accepted, and the body changes nothing.
     */
    @Override
    public void migrate(Realm realm, long oldVersion, long newVersion) {
    }
}
