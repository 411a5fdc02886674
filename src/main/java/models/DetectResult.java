/*
 * Stores one photo translation in Realm: the constructor fills the language names, image path,
 * line pieces and recognized text, marks the record as history and stamps detectedAt, while block
 * pieces arrive later through setBlockItems. Starring and history are separate flags, so one
 * record can be in both lists. The segment getters return copies of the piece lists, and the
 * checked flag lives only in memory.
 */
package models;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * A photo translation: the saved image, the recognized text and its translated pieces per display
 * mode. A new record belongs to the history list; starring adds it to the starred list.
 */
public class DetectResult extends RealmObject {
    @PrimaryKey
    private String id = UUID.randomUUID().toString();
    private String title;
    private String detectedLanguage;
    private String filePath;
    private RealmList<TextSegment> lineItems;
    private RealmList<TextSegment> blockItems;
    private String originalText;
    private boolean isStarred;
    private Date starredAt;
    private boolean isHistory;
    private Date detectedAt;
    @Ignore
    private boolean checked;

    public DetectResult() {
    }

    /** sourceName/targetName are language names ("Detect Language" when auto-detected). */
    public DetectResult(String sourceName, String targetName, String filePath, RealmList<TextSegment> lineItems, String detectedText) {
        // title receives the source name and detectedLanguage the target name; the getters below
        // read them back under those meanings.
        this.title = sourceName;
        this.detectedLanguage = targetName;
        this.filePath = filePath;
        this.lineItems = lineItems;
        this.originalText = detectedText;
        this.isHistory = true;
        this.detectedAt = new Date();
    }

    public String getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isStarred() {
        return isStarred;
    }

    /** Starring stamps starredAt, the starred list's sort key. */
    public void setStarred(boolean starred) {
        isStarred = starred;
        // Unstarring leaves starredAt at its last value; only isStarred tells whether the record
        // is currently starred.
        if (starred) starredAt = new Date();
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    public Date getDetectedAt() {
        return detectedAt;
    }

    public void setDetectedAt(Date detectedAt) {
        this.detectedAt = detectedAt;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSourceLanguageName() {
        return title;
    }

    public String getTargetLanguageName() {
        return detectedLanguage;
    }

    /** The line pieces, the finer of the two sets. */
    public ArrayList<TextSegment> getDetailedSegments() {
        // The returned ArrayList is a copy, so adding or removing entries does not change the
        // stored RealmList, though its elements are the same objects.
        return lineItems != null ? new ArrayList<>(lineItems) : new ArrayList<>();
    }

    /** The block pieces. */
    public ArrayList<TextSegment> getSegments() {
        // blockItems stays null until setBlockItems is called, and an empty list is returned in
        // that case.
        return blockItems != null ? new ArrayList<>(blockItems) : new ArrayList<>();
    }

    public String getOriginalText() {
        return originalText;
    }

    public RealmList<TextSegment> getBlockItems() {
        return blockItems;
    }

    public void setBlockItems(RealmList<TextSegment> blockItems) {
        this.blockItems = blockItems;
    }

    public RealmList<TextSegment> getLineItems() {
        return lineItems;
    }

    public void setLineItems(RealmList<TextSegment> lineItems) {
        this.lineItems = lineItems;
    }
}
