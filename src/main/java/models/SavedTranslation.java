package models;

import java.util.Date;
import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/** A starred ("phrase") translation; {@code typeTranslate} = a TranslationType name. */
public class SavedTranslation extends RealmObject {
    @PrimaryKey
    private String id = UUID.randomUUID().toString();
    private String originalText;
    private String translateText;
    private Language fromLanguage;
    private Language toLanguage;
    private String typeTranslate;
    private Date createdAt = new Date();
    @Ignore
    private boolean selected;

    public SavedTranslation() {
    }

    public SavedTranslation(String sourceText, String targetText, Language from, Language to, String typeTranslate) {
        this.originalText = sourceText;
        this.translateText = targetText;
        this.fromLanguage = from;
        this.toLanguage = to;
        this.typeTranslate = typeTranslate;
    }

    public String getId() {
        return id;
    }

    public String getSourceText() {
        return originalText;
    }

    public String getTargetText() {
        return translateText;
    }

    public Language getSourceLanguage() {
        return fromLanguage;
    }

    public Language getTargetLanguage() {
        return toLanguage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
