package enums;

/** How a saved translation was entered; its name is stored as typeTranslate. */
public enum TranslationType {
    /**
     * Saved records hold these lower-case names, so renaming a constant breaks them.
     */
    text, voice
}
