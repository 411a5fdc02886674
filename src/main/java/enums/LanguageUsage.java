package enums;

/** What a language can be used for; the value is stored as Language.type. */
public enum LanguageUsage {
    /**
     * These numbers are persisted in Language.type, so renumbering breaks stored languages.
     */
    Detect(0), Translate(1), Both(2);

    private final Integer value;

    LanguageUsage(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
