package models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A language of the picker lists. Its id and key both hold the language code ("en", "zh-CN",
 * "auto" for detection); {@code type} holds a {@link enums.LanguageUsage} value.
 */
public class Language extends RealmObject {
    @PrimaryKey
    private String id;
    private String key;
    private String name;
    private String localizedName;
    /**
     * type is an Integer and is null on records built with the empty constructor.
     */
    private Integer type;
    private boolean offline;
    private String alignment;
    private String speechCode;

    public Language() {
    }

    public Language(String code, String name, String localizedName, Integer type, boolean offline, String alignment, String speechCode) {
        // id and key receive the same code. getId reads the primary key and getCode reads key.
        this.id = code;
        this.key = code;
        this.name = name;
        this.localizedName = localizedName;
        this.type = type;
        this.offline = offline;
        this.alignment = alignment;
        this.speechCode = speechCode;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getAlignment() {
        return alignment;
    }

    public boolean isOfflineSupported() {
        return offline;
    }

    /** TTS locale; empty when the language cannot be spoken. */
    public String getSpeechCode() {
        return speechCode;
    }
}
