package managers;

import app.common.TranslationRepository;
import enums.LanguageUsage;
import models.Language;

/** Looks up a stored language by its code or by its name (records keep language names). */
public class LanguageManager {
    private static LanguageManager instance;

    private LanguageManager() {
    }

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    /** Like {@link #findLanguage}, but an unknown language falls back to "auto" (detect). */
    public Language getLanguage(String codeOrName) {
        Language language = findLanguage(codeOrName);
        // The result is null only when no "auto" record is stored either.
        return language != null ? language : TranslationRepository.getInstance().findLanguageByKey("auto");
    }

    /** The language with this code, else the one with this name (ignoring case); null if none. */
    public Language findLanguage(String codeOrName) {
        TranslationRepository repository = TranslationRepository.getInstance();
        // The code is tried first, so a name that equals some code resolves by that code.
        Language language = repository.findLanguageByKey(codeOrName);
        if (language != null) return language;
        // All three usages are listed, so detect-only and translate-only languages also match by
        // name.
        Integer[] anyUsage = {LanguageUsage.Detect.getValue(), LanguageUsage.Translate.getValue(), LanguageUsage.Both.getValue()};
        for (Language l : repository.findLanguagesByTypes(anyUsage)) {
            if (l.getName().equalsIgnoreCase(codeOrName)) return l;
        }
        return null;
    }
}
