package helpers;

import java.util.Comparator;

import models.Language;

/**
 * Orders languages by name, ascending and case-insensitive.
 */
public class LanguageComparator implements Comparator<Language> {
    @Override
    public int compare(Language a, Language b) {
        // Both names must be non-null. A null name throws NullPointerException.
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
