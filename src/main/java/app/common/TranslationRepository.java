/*
 * Stores and reads the app's languages, language preferences, saved translations, history items
 * and detection records in the default Realm. Every method opens its own Realm instance and closes
 * it before returning. Reads return copies made with copyFromRealm, so callers can use them after
 * the close, and changes to those copies are not stored until they are passed to a save method.
 * Writes run in transactions, and three of them (saveTranslation, markHistory and updateRecord)
 * then notify AdsManager that content changed.
 */
package app.common;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import enums.Direction;
import enums.LanguageUsage;

import models.DetectResult;
import models.Language;
import models.LanguagePreference;
import models.SavedTranslation;
import models.SavedTranslation2;

import utils.FileUtils;

public class TranslationRepository {
    private static TranslationRepository instance;

    private TranslationRepository() {

    }

    /**
     * Creates the shared instance lazily; it holds no state of its own.
     */
    public static synchronized TranslationRepository getInstance() {
        if (instance == null) {
            instance = new TranslationRepository();
        }
        return instance;
    }

    /**
     * Upserts the whole list in one transaction, replacing any stored language that has the same
     * primary key.
     */
    public void saveAll(ArrayList<Language> languages) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Language language : languages) {
            realm.insertOrUpdate(language);
        }
        realm.commitTransaction();
        realm.close();
    }

    public void saveLanguagePreference(LanguagePreference preference) {
        Realm realm = Realm.getDefaultInstance();

        // Looks for a preference with the same language and type before the transaction opens. A
        // match is only re-dated, which moves it to the front of the newest-first lists.
        LanguagePreference existing = realm.where(LanguagePreference.class).beginGroup()
                .equalTo("languageId", preference.getLanguageId()).equalTo("typeLanguage", preference.getTypeLanguage()).endGroup().findFirst();

        realm.beginTransaction();
        if (existing != null) {
            existing.setCreatedAt(new Date());
            realm.commitTransaction();
        } else {
            realm.insertOrUpdate(preference);
            realm.commitTransaction();

            // Keep only the five most recent preferences of this type
            RealmResults<LanguagePreference> languagePreferences = realm.where(LanguagePreference.class).equalTo("typeLanguage", preference.getTypeLanguage()).sort("createdAt", Sort.DESCENDING).findAll();
            if (languagePreferences.size() > 5) {
                realm.beginTransaction();
                // Indexes 0 to 4 are the newest five and stay. With seven results, i runs over 5
                // and 6 and removes the two oldest.
                for (int i = 5; i < languagePreferences.size(); i++) {
                    languagePreferences.get(i).deleteFromRealm();
                }
                realm.commitTransaction();
            }
        }
        realm.close();
    }

    public void saveTranslation(SavedTranslation translation) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(translation);
        realm.commitTransaction();
        realm.close();

        // Called after the realm is closed, so the notice comes only once the write is committed.
        AdsManager.getInstance().onContentChanged();
    }

    public void saveHistoryItem(SavedTranslation2 item) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(item);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Upserts a detection record without notifying AdsManager, unlike updateRecord, which does the
     * same upsert and then notifies.
     */
    public void saveRecord(DetectResult t) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(t);
        realm.commitTransaction();
        realm.close();
    }

    public void setStarred(DetectResult result, boolean isStarred) {
        // The argument may be a detached copy, so the stored object is looked up by id and changed
        // inside a transaction. An unknown id does nothing, and any exception is printed instead
        // of thrown.
        try (Realm realm = Realm.getDefaultInstance()) {
            DetectResult obj = realm.where(DetectResult.class).equalTo("id", result.getId()).findFirst();
            if (obj != null) {
                realm.executeTransaction((realm1) -> {
                    applyStarred(obj, isStarred, realm1);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the history flag and stamps detectedAt with the given date, which is the sort key of
     * the history list in getStarredOrHistory.
     */
    public void markHistory(DetectResult result, boolean isHistory, Date date) {
        try (Realm realm = Realm.getDefaultInstance()) {
            DetectResult obj = realm.where(DetectResult.class).equalTo("id", result.getId()).findFirst();
            if (obj != null) {
                realm.executeTransaction((realm1) -> {
                    applyHistory(obj, isHistory, date, realm1);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when no record matched or the update failed.
        AdsManager.getInstance().onContentChanged();
    }

    public void deleteRecord(DetectResult result) {
        Realm realm = Realm.getDefaultInstance();
        DetectResult obj = realm.where(DetectResult.class).equalTo("id", result.getId()).findFirst();
        if (obj != null) {
            // The record's file is deleted before the row, while the managed object can still be
            // read.
            FileUtils.deleteFile(obj.getFilePath());
            realm.beginTransaction();
            obj.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    public void removeRecords(ArrayList<DetectResult> results, boolean isStarredRemove) {
        Realm realm = Realm.getDefaultInstance();

        // Collects the ids so the stored objects can be fetched in one query; ids with no stored
        // record are simply not found.
        String[] ids = new String[results.size()];
        int index = 0;
        for (DetectResult item : results) {
            ids[index++] = item.getId();
        }

        RealmResults<DetectResult> objects = realm.where(DetectResult.class).in("id", ids).findAll();
        if (objects != null && objects.size() > 0) {
            realm.beginTransaction();

            // A record still used by the other list only loses its flag; otherwise it is deleted with its file
            for (DetectResult result : objects) {
                // Example: removing from history (isStarredRemove false) a record that is also
                // starred only clears its history flag, so it stays in the starred list. A record
                // that is not starred loses its file and its row.
                if (!isStarredRemove) {
                    if (result.isStarred()) {
                        result.setHistory(false);
                    } else {
                        FileUtils.deleteFile(result.getFilePath());

                        result.deleteFromRealm();
                    }
                } else {
                    if (result.isHistory()) {
                        result.setStarred(false);
                    } else {
                        FileUtils.deleteFile(result.getFilePath());

                        result.deleteFromRealm();
                    }
                }
            }

            realm.commitTransaction();
        }

        realm.close();
    }

    public void deleteTranslation(SavedTranslation translation) {
        Realm realm = Realm.getDefaultInstance();
        SavedTranslation obj = realm.where(SavedTranslation.class).equalTo("id", translation.getId()).findFirst();
        if (obj != null) {
            realm.beginTransaction();
            obj.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    public void deleteTranslations(ArrayList<SavedTranslation> translations) {
        Realm realm = Realm.getDefaultInstance();
        String[] ids = new String[translations.size()];
        int index = 0;
        for (SavedTranslation item : translations) {
            ids[index++] = item.getId();
        }

        // Deletes every stored translation whose id is in the list, in one transaction; ids that
        // no longer exist are ignored.
        RealmResults<SavedTranslation> objects = realm.where(SavedTranslation.class).in("id", ids).findAll();
        if (objects != null) {
            realm.beginTransaction();
            objects.deleteAllFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    public void deleteHistoryItems(ArrayList<SavedTranslation2> items) {
        Realm realm = Realm.getDefaultInstance();
        String[] ids = new String[items.size()];
        int index = 0;
        for (SavedTranslation2 item : items) {
            ids[index++] = item.getId();
        }

        // Same batch delete as deleteTranslations, applied to history items.
        RealmResults<SavedTranslation2> objects = realm.where(SavedTranslation2.class).in("id", ids).findAll();
        if (objects != null) {
            realm.beginTransaction();
            objects.deleteAllFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    public DetectResult findRecordById(String id) {
        Realm realm = Realm.getDefaultInstance();
        DetectResult object = realm.where(DetectResult.class).equalTo("id", id).findFirst();
        // Copies before closing, because a managed object cannot be read once its Realm instance
        // is closed. Returns null when the id is unknown.
        object = (object != null) ? realm.copyFromRealm(object) : null;
        realm.close();
        return object;
    }

    public ArrayList<DetectResult> getStarredOrHistory(boolean isStarred) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DetectResult> query = realm.where(DetectResult.class);

        // Starred records come first by most recent starredAt, and history records by most recent
        // detectedAt, the date that markHistory writes.
        if (isStarred) {
            query.equalTo("isStarred", true);
            query.sort("starredAt", Sort.DESCENDING);
        } else {
            query.equalTo("isHistory", true);
            query.sort("detectedAt", Sort.DESCENDING);
        }

        ArrayList<DetectResult> objects = (ArrayList<DetectResult>) realm.copyFromRealm(query.findAll());

        realm.close();
        return objects;
    }

    /**
     * The direction is matched by its toString() value against typeLanguage. At least one language
     * of type Translate or Both must be stored, or the fallback's get(0) throws.
     */
    public Language getRecentLanguage(Direction direction) {
        Realm realm = Realm.getDefaultInstance();

        LanguagePreference preference = realm.where(LanguagePreference.class).equalTo("typeLanguage", direction.toString())
                .sort("createdAt", Sort.DESCENDING).findFirst();

        // findLanguageById opens and closes its own Realm instance. Null here means there is no
        // preference for this direction, or its language is no longer stored.
        Language object = (preference != null) ? findLanguageById(preference.getLanguageId()) : null;

        // Fall back to the first language usable for translation
        if (object == null) {
            object = findLanguagesByTypes(new Integer[]{LanguageUsage.Translate.getValue(), LanguageUsage.Both.getValue()}).get(0);
        }

        realm.close();
        return object;
    }

    public Language findLanguageByKey(String key) {
        Realm realm = Realm.getDefaultInstance();
        // Returns a detached copy of the first language with this key, or null.
        Language object = realm.where(Language.class).equalTo("key", key).findFirst();
        object = (object != null) ? realm.copyFromRealm(object) : null;
        realm.close();
        return object;
    }

    public Language findLanguageById(String id) {
        Realm realm = Realm.getDefaultInstance();
        Language object = realm.where(Language.class).equalTo("id", id).findFirst();
        object = (object != null) ? realm.copyFromRealm(object) : null;
        realm.close();
        return object;
    }

    public Language findLanguageByLocalizedName(String name) {
        Realm realm = Realm.getDefaultInstance();
        // Matches the localized name exactly, including case; returns null when nothing matches.
        Language object = realm.where(Language.class).equalTo("localizedName", name).findFirst();
        object = (object != null) ? realm.copyFromRealm(object) : null;
        realm.close();
        return object;
    }

    public ArrayList<Language> findLanguagesByTypes(Integer[] types) {
        Realm realm = Realm.getDefaultInstance();

        // Returns detached copies of the languages whose type is any of the given values,
        // unsorted.
        ArrayList<Language> objects = (ArrayList<Language>) realm.copyFromRealm(realm.where(Language.class).in("type", types).findAll());

        realm.close();
        return objects;
    }

    public ArrayList<Language> getOfflineLanguages() {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<Language> languages = (ArrayList<Language>) realm.copyFromRealm(realm.where(Language.class).equalTo("offline", true).findAll());
        // Sorted in memory after copying, ignoring case, so "arabic" comes before "Bengali".
        Collections.sort(languages, (obj1, obj2) -> {
            return compareByName(obj1, obj2);
        });
        realm.close();
        return languages;
    }

    public ArrayList<Language> getRecentLanguages(Direction direction) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<LanguagePreference> translateResults = realm.where(LanguagePreference.class).equalTo("typeLanguage", direction.toString())
                .sort("createdAt", Sort.DESCENDING).findAll();

        ArrayList<Language> results = new ArrayList<>();
        // One lookup per preference, newest first. A preference whose language is no longer stored
        // adds a null entry, because findLanguageById returns null.
        for (LanguagePreference obj : translateResults) {
            results.add(findLanguageById(obj.getLanguageId()));
        }

        realm.close();
        return results;
    }

    public SavedTranslation findTranslationById(String id) {
        Realm realm = Realm.getDefaultInstance();
        SavedTranslation object = realm.where(SavedTranslation.class).equalTo("id", id).findFirst();
        object = (object != null) ? realm.copyFromRealm(object) : null;
        realm.close();
        return object;
    }

    public SavedTranslation findTranslationByTexts(String originalText, String outputText, String languageTag, String targetLanguageTag, String typeTranslate) {
        Realm realm = Realm.getDefaultInstance();
        // All five fields must match, with the languages compared through the key of the linked
        // fromLanguage and toLanguage objects. Returns a detached copy or null.
        SavedTranslation object = realm.where(SavedTranslation.class).beginGroup().equalTo("originalText", originalText)
                .and().equalTo("fromLanguage.key", languageTag).and().equalTo("translateText", outputText)
                .and().equalTo("toLanguage.key", targetLanguageTag).and().equalTo("typeTranslate", typeTranslate).endGroup()
                .findFirst();
        object = (object != null) ? realm.copyFromRealm(object) : null;
        realm.close();
        return object;
    }

    public ArrayList<SavedTranslation> getTranslationsByType(String type) {
        Realm realm = Realm.getDefaultInstance();

        // Newest first by createdAt.
        ArrayList<SavedTranslation> objects = (ArrayList<SavedTranslation>) realm.copyFromRealm(realm.where(SavedTranslation.class).equalTo("typeTranslate", type)
                .sort("createdAt", Sort.DESCENDING).findAll());

        realm.close();
        return objects;
    }

    public SavedTranslation2 findHistoryItemById(String id) {
        Realm realm = Realm.getDefaultInstance();
        SavedTranslation2 object = realm.where(SavedTranslation2.class).equalTo("id", id).findFirst();
        object = (object != null) ? realm.copyFromRealm(object) : null;
        realm.close();
        return object;
    }

    public SavedTranslation2 findLatestHistoryItemByType(String type) {
        Realm realm = Realm.getDefaultInstance();
        // Finds the newest item of the type by sorting on createdAt in descending order and taking
        // the first.
        SavedTranslation2 object = realm.where(SavedTranslation2.class).equalTo("typeTranslate", type).sort("createdAt", Sort.DESCENDING).findFirst();
        object = (object != null) ? realm.copyFromRealm(object) : null;
        realm.close();
        return object;
    }

    public ArrayList<SavedTranslation2> getHistoryItemsByType(String type) {
        Realm realm = Realm.getDefaultInstance();

        // The group wraps a single condition, so it does not change the result.
        ArrayList<SavedTranslation2> objects = (ArrayList<SavedTranslation2>) realm.copyFromRealm(realm.where(SavedTranslation2.class)
                .beginGroup().equalTo("typeTranslate", type).endGroup().sort("createdAt", Sort.DESCENDING).findAll());

        realm.close();
        return objects;
    }

    public void updateRecord(DetectResult t) {
        // executeTransaction commits when the lambda returns and cancels the transaction if it
        // throws. The exception is then printed here, and AdsManager is still notified.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction((realm1) -> {
                addRecord(t, realm1);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdsManager.getInstance().onContentChanged();
    }

    /**
     * Runs inside updateRecord's transaction; insertOrUpdate replaces a stored record with the
     * same primary key.
     */
    private static void addRecord(DetectResult t, Realm realm) {
        realm.insertOrUpdate(t);
    }

    /**
     * Runs inside setStarred's transaction on the managed object, so the change is saved at
     * commit.
     */
    private static void applyStarred(DetectResult obj, boolean isStarred, Realm realm) {
        obj.setStarred(isStarred);
    }

    /**
     * Runs inside markHistory's transaction, so both fields change together in one commit.
     */
    private static void applyHistory(DetectResult obj, boolean isHistory, Date now, Realm realm) {
        obj.setHistory(isHistory);
        obj.setDetectedAt(now);
    }

    /**
     * Compares names ignoring case; used by getOfflineLanguages.
     */
    private static int compareByName(Language obj1, Language obj2) {
        return obj1.getName().compareToIgnoreCase(obj2.getName());
    }

}
