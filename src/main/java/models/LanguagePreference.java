package models;

import java.util.Date;
import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A recently chosen language for one direction ({@code typeLanguage} = a Direction name). */
public class LanguagePreference extends RealmObject {
    @PrimaryKey
    private String id = UUID.randomUUID().toString();
    private String languageId;
    private String typeLanguage;
    private Date createdAt = new Date();

    public LanguagePreference() {
    }

    public LanguagePreference(String languageId, String typeLanguage) {
        this.languageId = languageId;
        this.typeLanguage = typeLanguage;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getTypeLanguage() {
        return typeLanguage;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
