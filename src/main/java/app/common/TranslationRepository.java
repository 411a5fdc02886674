package app.common;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import types.Direction;
import types.LanguageUsage;

import model.DetectResult;
import model.Language;
import model.LanguagePreference;
import model.SavedTranslation;
import model.SavedTranslation2;

import manager.AdManager;
import util.FileUtils;

public class TranslationRepository {
    private static TranslationRepository instance;

    private TranslationRepository() {

    }

    public static synchronized TranslationRepository getInstance() {
        if (instance == null) {
            instance = new TranslationRepository();
        }
        return instance;
    }

    public void saveAll(ArrayList<Language> languages) {
        Realm realm = Realm.N0();
        realm.beginTransaction();
        for (Language language : languages) {
            realm.F0(language);
        }
        realm.q();
        realm.close();
    }

    public void saveLanguagePreference(LanguagePreference preference) {
        Realm realm = Realm.N0();

        LanguagePreference existing = realm.V0(LanguagePreference.class).c()
                .i("languageId", preference.getLanguageId()).i("typeLanguage", preference.getTypeLanguage()).f().l();

        realm.beginTransaction();
        if (existing != null) {
            existing.setCreatedAt(new Date());
            realm.q();
        } else {
            realm.F0(preference);
            realm.q();

            // Keep only the five most recent preferences of this type
            RealmResults<LanguagePreference> languagePreferences = realm.V0(LanguagePreference.class).i("typeLanguage", preference.getTypeLanguage()).s("createdAt", Sort.DESCENDING).k();
            if (languagePreferences.size() > 5) {
                realm.beginTransaction();
                for (int i = 5; i < languagePreferences.size(); i++) {
                    languagePreferences.get(i).u0();
                }
                realm.q();
            }
        }
        realm.close();
    }

    public void saveTranslation(SavedTranslation translation) {
        Realm realm = Realm.N0();
        realm.beginTransaction();
        realm.G0(translation);
        realm.q();
        realm.close();

        AdManager.getInstance().onContentChanged();
    }

    public void saveFavoriteItem(SavedTranslation2 item) {
        Realm realm = Realm.N0();
        realm.beginTransaction();
        realm.G0(item);
        realm.q();
        realm.close();
    }

    public void saveRecord(DetectResult t) {
        Realm realm = Realm.N0();
        realm.beginTransaction();
        realm.G0(t);
        realm.q();
        realm.close();
    }

    public void setStarred(DetectResult result, boolean isStarred) {
        try (Realm realm = Realm.N0()) {
            DetectResult obj = realm.V0(DetectResult.class).i("id", result.getId()).l();
            if (obj != null) {
                realm.L0((realm1) -> {
                    applyStarred(obj, isStarred, realm1);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markHistory(DetectResult result, boolean isHistory, Date date) {
        try (Realm realm = Realm.N0()) {
            DetectResult obj = realm.V0(DetectResult.class).i("id", result.getId()).l();
            if (obj != null) {
                realm.L0((realm1) -> {
                    applyHistory(obj, isHistory, date, realm1);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdManager.getInstance().onContentChanged();
    }

    public void deleteRecord(DetectResult result) {
        Realm realm = Realm.N0();
        DetectResult obj = realm.V0(DetectResult.class).i("id", result.getId()).l();
        if (obj != null) {
            FileUtils.deleteFile(obj.getFilePath());
            realm.beginTransaction();
            obj.u0();
            realm.q();
        }
        realm.close();
    }

    public void removeRecords(ArrayList<DetectResult> results, boolean isStarredRemove) {
        Realm realm = Realm.N0();

        String[] ids = new String[results.size()];
        int index = 0;
        for (DetectResult item : results) {
            ids[index++] = item.getId();
        }

        RealmResults<DetectResult> objects = realm.V0(DetectResult.class).o("id", ids).k();
        if (objects != null && objects.size() > 0) {
            realm.beginTransaction();

            // A record still used by the other list only loses its flag; otherwise it is deleted with its file
            for (DetectResult result : objects) {
                if (isStarredRemove) {
                    if (result.isStarred()) {
                        result.setHistory(false);
                    } else {
                        FileUtils.deleteFile(result.getFilePath());

                        result.u0();
                    }
                } else {
                    if (result.isHistory()) {
                        result.setStarred(false);
                    } else {
                        FileUtils.deleteFile(result.getFilePath());

                        result.u0();
                    }
                }
            }

            realm.q();
        }

        realm.close();
    }

    public void deleteTranslation(SavedTranslation translation) {
        Realm realm = Realm.N0();
        SavedTranslation obj = realm.V0(SavedTranslation.class).i("id", translation.getId()).l();
        if (obj != null) {
            realm.beginTransaction();
            obj.u0();
            realm.q();
        }
        realm.close();
    }

    public void deleteTranslations(ArrayList<SavedTranslation> translations) {
        Realm realm = Realm.N0();
        String[] ids = new String[translations.size()];
        int index = 0;
        for (SavedTranslation item : translations) {
            ids[index++] = item.getId();
        }

        RealmResults<SavedTranslation> objects = realm.V0(SavedTranslation.class).o("id", ids).k();
        if (objects != null) {
            realm.beginTransaction();
            objects.d();
            realm.q();
        }
        realm.close();
    }

    public void deleteFavoriteItems(ArrayList<SavedTranslation2> items) {
        Realm realm = Realm.N0();
        String[] ids = new String[items.size()];
        int index = 0;
        for (SavedTranslation2 item : items) {
            ids[index++] = item.getId();
        }

        RealmResults<SavedTranslation2> objects = realm.V0(SavedTranslation2.class).o("id", ids).k();
        if (objects != null) {
            realm.beginTransaction();
            objects.d();
            realm.q();
        }
        realm.close();
    }

    public DetectResult findRecordById(String id) {
        Realm realm = Realm.N0();
        DetectResult object = realm.V0(DetectResult.class).i("id", id).l();
        object = (object != null) ? realm.q0(object) : null;
        realm.close();
        return object;
    }

    public ArrayList<DetectResult> getStarredOrHistory(boolean isStarred) {
        Realm realm = Realm.N0();

        RealmQuery<DetectResult> query = realm.V0(DetectResult.class);

        if (isStarred) {
            query.h("isStarred", true);
            query.s("starredAt", Sort.DESCENDING);
        } else {
            query.h("isHistory", true);
            query.s("detectedAt", Sort.DESCENDING);
        }

        ArrayList<DetectResult> objects = (ArrayList<DetectResult>) realm.C0(query.k());

        realm.close();
        return objects;
    }

    public Language getTranslationForLanguage(Direction direction) {
        Realm realm = Realm.N0();

        LanguagePreference preference = realm.V0(LanguagePreference.class).i("typeLanguage", direction.toString())
                .s("createdAt", Sort.DESCENDING).l();

        Language object = (preference != null) ? findCategoryById(preference.getLanguageId()) : null;

        // Fall back to the first language usable for translation
        if (object == null) {
            object = findCategoriesByTypes(new Integer[]{LanguageUsage.Translate.getValue(), LanguageUsage.Both.getValue()}).get(0);
        }

        realm.close();
        return object;
    }

    public Language findCategoryByKey(String key) {
        Realm realm = Realm.N0();
        Language object = realm.V0(Language.class).i("key", key).l();
        object = (object != null) ? realm.q0(object) : null;
        realm.close();
        return object;
    }

    public Language findCategoryById(String id) {
        Realm realm = Realm.N0();
        Language object = realm.V0(Language.class).i("id", id).l();
        object = (object != null) ? realm.q0(object) : null;
        realm.close();
        return object;
    }

    public Language findCategoryByLocalizedName(String name) {
        Realm realm = Realm.N0();
        Language object = realm.V0(Language.class).i("localizedName", name).l();
        object = (object != null) ? realm.q0(object) : null;
        realm.close();
        return object;
    }

    public ArrayList<Language> findCategoriesByTypes(Integer[] types) {
        Realm realm = Realm.N0();

        ArrayList<Language> objects = (ArrayList<Language>) realm.C0(realm.V0(Language.class).n("type", types).k());

        realm.close();
        return objects;
    }

    public ArrayList<Language> getOfflineCategories() {
        Realm realm = Realm.N0();
        ArrayList<Language> languages = (ArrayList<Language>) realm.C0(realm.V0(Language.class).h("offline", true).k());
        Collections.sort(languages, (obj1, obj2) -> {
            return compareByName(obj1, obj2);
        });
        realm.close();
        return languages;
    }

    public ArrayList<Language> getTranslationsForLanguage(Direction direction) {
        Realm realm = Realm.N0();

        RealmResults<LanguagePreference> translateResults = realm.V0(LanguagePreference.class).i("typeLanguage", direction.toString())
                .s("createdAt", Sort.DESCENDING).k();

        ArrayList<Language> results = new ArrayList<>();
        for (LanguagePreference obj : translateResults) {
            results.add(findCategoryById(obj.getLanguageId()));
        }

        realm.close();
        return results;
    }

    public SavedTranslation findTranslationById(String id) {
        Realm realm = Realm.N0();
        SavedTranslation object = realm.V0(SavedTranslation.class).i("id", id).l();
        object = (object != null) ? realm.q0(object) : null;
        realm.close();
        return object;
    }

    public SavedTranslation findTranslationByTexts(String originalText, String outputText, String languageTag, String targetLanguageTag, String typeTranslate) {
        Realm realm = Realm.N0();
        SavedTranslation object = realm.V0(SavedTranslation.class).c().i("originalText", originalText)
                .b().i("fromLanguage.key", languageTag).b().i("translateText", outputText)
                .b().i("toLanguage.key", targetLanguageTag).b().i("typeTranslate", typeTranslate).f()
                .l();
        object = (object != null) ? realm.q0(object) : null;
        realm.close();
        return object;
    }

    public ArrayList<SavedTranslation> getTranslationsByType(String type) {
        Realm realm = Realm.N0();

        ArrayList<SavedTranslation> objects = (ArrayList<SavedTranslation>) realm.C0(realm.V0(SavedTranslation.class).i("typeTranslate", type)
                .s("createdAt", Sort.DESCENDING).k());

        realm.close();
        return objects;
    }

    public SavedTranslation2 findFavoriteItemById(String id) {
        Realm realm = Realm.N0();
        SavedTranslation2 object = realm.V0(SavedTranslation2.class).i("id", id).l();
        object = (object != null) ? realm.q0(object) : null;
        realm.close();
        return object;
    }

    public SavedTranslation2 findLatestFavoriteItemByType(String type) {
        Realm realm = Realm.N0();
        SavedTranslation2 object = realm.V0(SavedTranslation2.class).i("typeTranslate", type).s("createdAt", Sort.DESCENDING).l();
        object = (object != null) ? realm.q0(object) : null;
        realm.close();
        return object;
    }

    public ArrayList<SavedTranslation2> getFavoriteItemsByType(String type) {
        Realm realm = Realm.N0();

        ArrayList<SavedTranslation2> objects = (ArrayList<SavedTranslation2>) realm.C0(realm.V0(SavedTranslation2.class)
                .c().i("typeTranslate", type).f().s("createdAt", Sort.DESCENDING).k());

        realm.close();
        return objects;
    }

    public void updateRecord(DetectResult t) {
        try (Realm realm = Realm.N0()) {
            realm.L0((realm1) -> {
                addRecord(t, realm1);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdManager.getInstance().onContentChanged();
    }

    private static void addRecord(DetectResult t, Realm realm) {
        realm.F0(t);
    }

    private static void applyStarred(DetectResult obj, boolean isStarred, Realm realm) {
        obj.setStarred(isStarred);
    }

    private static void applyHistory(DetectResult obj, boolean isHistory, Date now, Realm realm) {
        obj.setHistory(isHistory);
        obj.setDetectedAt(now);
    }

    private static int compareByName(Language obj1, Language obj2) {
        return obj1.getName().compareToIgnoreCase(obj2.getName());
    }

}
