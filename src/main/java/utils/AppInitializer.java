/*
 * Fills the local repository with the language list from the bundled assets file, once. If any
 * language of any usage is already stored, it returns at once. Otherwise it parses every entry
 * into a Language and saves the whole list in one call, and a read or JSON failure aborts with
 * IllegalStateException.
 */
package utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.common.TranslationRepository;
import enums.LanguageUsage;
import models.Language;

/** First-launch setup of the local database. */
public final class AppInitializer {
    private AppInitializer() {
    }

    /** Loads assets/languages.json into the repository when no language is stored yet. */
    public static void initialize(Context context) {
        TranslationRepository repository = TranslationRepository.getInstance();
        Integer[] anyUsage = {LanguageUsage.Detect.getValue(), LanguageUsage.Translate.getValue(), LanguageUsage.Both.getValue()};
        // A language stored under any of the three usages counts as already seeded.
        if (!repository.findLanguagesByTypes(anyUsage).isEmpty()) return;

        try (InputStream in = context.getAssets().open("languages.json")) {
            JSONArray items = new JSONArray(FileUtils.readText(in, StandardCharsets.UTF_8));
            ArrayList<Language> languages = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                // The "type" value must equal a LanguageUsage constant name, or valueOf throws
                // IllegalArgumentException, which the catch below does not cover.
                languages.add(new Language(o.getString("key"), o.getString("name"), o.getString("localizedName"),
                        LanguageUsage.valueOf(o.getString("type")).getValue(), o.getBoolean("offline"),
                        o.getString("alignment"), o.getString("speechCode")));
            }
            // Saving happens only after every entry has parsed.
            repository.saveAll(languages);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load languages.json", e);
        }
    }
}
