package enums;

/** Which language slot a choice is for; its name is stored as LanguagePreference.typeLanguage. */
public enum Direction {
    /**
     * Stored values hold the constant's name, so renaming a constant orphans saved preferences.
     */
    FROM, TO, DETECT
}
