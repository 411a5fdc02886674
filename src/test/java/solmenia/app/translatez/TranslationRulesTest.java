/*
 * Checks the rules the text and conversation screens depend on, against the app's real singletons:
 * TranslationRepository, AdsManager, OnlineTranslator, SettingsManager and the application's
 * BillingClientLifecycle. Each test writes through the repository or a manager and reads the
 * effect back through the same singleton, so tests share that state. The app restart test calls
 * MainApplication.onCreate again and then reads back what it wrote before. The translator and
 * billing tests wait with waitFor until an asynchronous answer arrives on the main thread, and
 * then run idle before the final checks.
 */
package solmenia.app.translatez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.AdsManager;
import app.common.AppPrefs;
import app.common.SettingsManager;
import app.common.TranslationRepository;
import enums.Direction;
import models.Language;
import models.LanguagePreference;
import models.SavedTranslation;
import models.SavedTranslation2;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.billing.BillingClientLifecycle;
import translator.OnlineTranslator;
import translator.OnlineTranslatorInit;

/**
 * Rules the text and conversation screens rest on: the repository on the Realm stand-in, the ad
 * frequency, the online translator's callbacks and the purchase check.
 */
public class TranslationRulesTest extends AppTestBase {
    /**
     * Fetched from the singleton, so every test and the app's own screens read and write the same
     * repository.
     */
    private final TranslationRepository repo = TranslationRepository.getInstance();

    /**
     * Turns a code such as "en" into the stored Language that the SavedTranslation constructors
     * and the assertions need.
     */
    private Language lang(String code) {
        return repo.findLanguageByKey(code);
    }

    /**
     * Keeps only the codes, in list order, so that a test can compare the order of recent
     * languages with a plain List.
     */
    private static List<String> codes(List<Language> languages) {
        List<String> codes = new ArrayList<>();
        for (Language l : languages) codes.add(l.getCode());
        return codes;
    }

    /**
     * Goes between saves whose newest-first order a test checks.
     */
    private static void later() throws InterruptedException {
        Thread.sleep(5); // records made in the same millisecond would tie on createdAt
    }

    /** Result of one OnlineTranslator request: text and code on success, else the error; and the calling thread. */
    private static class Answer implements OnlineTranslator.Callback {
        /**
         * These fields are volatile because the callback writes them on one thread while the test
         * thread polls done().
         */
        volatile String text, code;
        volatile Throwable error;
        volatile Thread thread;

        @Override
        public void onSuccess(String translatedText, String sourceLanguageCode) {
            text = translatedText;
            code = sourceLanguageCode;
            // thread is written last, after text and code, so once done() sees it the other fields
            // are already visible.
            thread = Thread.currentThread();
        }

        @Override
        public void onError(Throwable t) {
            error = t;
            thread = Thread.currentThread();
        }

        /**
         * This is true after either callback, so a request that is never answered never reports
         * done.
         */
        boolean done() {
            return thread != null;
        }
    }

    @Test
    public void languagePreferencesKeepFiveNewestPerDirection() {
        // The seven picks are dated 100 s in the past at 1 s steps, so the undated saves below,
        // made now, sort as newest.
        long base = System.currentTimeMillis() - 100_000;
        String[] picked = {"en", "es", "ca", "fr", "pt", "de", "ja"};
        for (int i = 0; i < picked.length; i++) {
            LanguagePreference p = new LanguagePreference(picked[i], Direction.FROM.toString());
            p.setCreatedAt(new Date(base + i * 1000L));
            repo.saveLanguagePreference(p);
        }
        repo.saveLanguagePreference(new LanguagePreference("ar", Direction.TO.toString()));
        // Seven FROM picks are kept down to the five newest: ja(6s), de(5s), pt(4s), fr(3s),
        // ca(2s). en and es drop out, and the TO pick "ar" does not count toward FROM.
        assertEquals(List.of("ja", "de", "pt", "fr", "ca"), codes(repo.getRecentLanguages(Direction.FROM)));
        // Picking a kept language again moves it to the front without adding a record.
        repo.saveLanguagePreference(new LanguagePreference("fr", Direction.FROM.toString()));
        assertEquals(List.of("fr", "ja", "de", "pt", "ca"), codes(repo.getRecentLanguages(Direction.FROM)));
        assertEquals("fr", repo.getRecentLanguage(Direction.FROM).getCode());
        assertEquals(List.of("ar"), codes(repo.getRecentLanguages(Direction.TO)));
        // Without preferences a direction starts with the first language usable for translation.
        assertEquals("en", repo.getRecentLanguage(Direction.DETECT).getCode());
    }

    @Test
    public void starredTranslationFoundByTextsLanguagesAndModeThenDeleted() {
        repo.saveTranslation(new SavedTranslation("Hello", "Hola", lang("en"), lang("es"), "text"));
        SavedTranslation found = repo.findTranslationByTexts("Hello", "Hola", "en", "es", "text");
        assertNotNull(found);
        assertEquals("Spanish", found.getTargetLanguage().getName());
        // Each lookup below changes one key: first the mode, then the direction, then the target
        // text. Any single mismatch means no match.
        assertNull(repo.findTranslationByTexts("Hello", "Hola", "en", "es", "voice"));
        assertNull(repo.findTranslationByTexts("Hello", "Hola", "es", "en", "text"));
        assertNull(repo.findTranslationByTexts("Hello", "Adios", "en", "es", "text"));
        repo.deleteTranslation(found); // a copy: the record is found again by its id
        assertNull(repo.findTranslationByTexts("Hello", "Hola", "en", "es", "text"));
        assertNull(repo.findTranslationById(found.getId()));
    }

    @Test
    public void historyByTypeIsNewestFirst() throws InterruptedException {
        // The "voice" item sits between text items to show that a type filter skips it without
        // breaking the order of the rest.
        repo.saveHistoryItem(new SavedTranslation2("one", "uno", lang("en"), lang("es"), "text"));
        later();
        repo.saveHistoryItem(new SavedTranslation2("cat", "gato", lang("en"), lang("es"), "voice"));
        later();
        repo.saveHistoryItem(new SavedTranslation2("two", "dos", lang("en"), lang("es"), "text"));
        later();
        repo.saveHistoryItem(new SavedTranslation2("three", "tres", lang("en"), lang("es"), "text"));
        List<String> texts = new ArrayList<>();
        for (SavedTranslation2 item : repo.getHistoryItemsByType("text")) texts.add(item.getSourceText());
        // "one" was saved first and "three" last, so newest first gives three, two, one.
        assertEquals(List.of("three", "two", "one"), texts);
        assertEquals("cat", repo.findLatestHistoryItemByType("voice").getSourceText());
        assertEquals("three", repo.findLatestHistoryItemByType("text").getSourceText());
    }

    @Test
    public void dataWrittenBeforeRestartIsReadBackFromTheStoreFile() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        repo.saveTranslation(new SavedTranslation("Hello", "Hola", lang("en"), lang("es"), "text"));
        repo.saveHistoryItem(new SavedTranslation2("cat", "gato", lang("en"), lang("es"), "voice"));
        repo.saveLanguagePreference(new LanguagePreference("es", Direction.TO.toString()));
        // Saving must already have written the store file under the app's files directory, before
        // any restart.
        assertTrue(new File(app.getFilesDir(), "ztranslate.realm").isFile());

        app.onCreate(); // the app starts again: Realm.init drops the store in memory and reads the file
        assertNotNull(repo.findTranslationByTexts("Hello", "Hola", "en", "es", "text"));
        assertEquals("gato", repo.findLatestHistoryItemByType("voice").getTargetText());
        assertEquals("es", repo.getRecentLanguage(Direction.TO).getCode());
        // The language list is also back after the restart, with 10 entries of types 0, 1 and 2.
        assertEquals(10, repo.findLanguagesByTypes(new Integer[]{0, 1, 2}).size());
    }

    @Test
    public void fullAdIsDueAfterFiveActionsAndResetByShowing() {
        AdsManager ads = AdsManager.getInstance();
        boolean[] closed = {false};
        // The ad count starts from zero here: a shown, or in this case skipped, full ad resets it.
        ads.showInterstitial(null, false, true, () -> closed[0] = true);
        assertTrue("no ad loads: the listener runs as if it was closed", closed[0]);
        assertFalse(ads.shouldShowFullAd());
        ads.addActionCount(4);
        // Four actions are not yet enough. The fifth, the starred save below, makes the ad due, so
        // the limit is five.
        assertFalse(ads.shouldShowFullAd());
        // Starring a translation counts as an action.
        repo.saveTranslation(new SavedTranslation("Hello", "Hola", lang("en"), lang("es"), "text"));
        assertTrue(ads.shouldShowFullAd());
        closed[0] = false;
        // Showing the full ad calls the close listener and clears the count, so no ad is due
        // afterwards.
        ads.showInterstitial(null, true, true, () -> closed[0] = true);
        assertTrue(closed[0]);
        assertFalse(ads.shouldShowFullAd());
    }

    @Test
    public void onlineTranslatorAnswersOnTheMainThreadAndDropsCancelledRequests() {
        Answer refused = new Answer();
        // The translator turns down the en to fr pair with an error. Its onError still arrives on
        // the main looper's thread, like a success.
        OnlineTranslator.translate("Hello", "en", "fr", refused);
        waitFor("error", refused::done, 30_000);
        assertSame(Looper.getMainLooper().getThread(), refused.thread);
        assertTrue(refused.error.getMessage(), refused.error.getMessage().contains("Bad language pair: en-fr"));

        Answer cancelled = new Answer();
        OnlineTranslator.translate("Good morning", "en", "es", cancelled);
        // reset comes after the "Good morning" request was sent, so that request's answer must be
        // dropped. The next request still gets an answer.
        OnlineTranslatorInit.reset();
        Answer detected = new Answer();
        // "auto" asks the translator to detect the source, and the answer carries the detected
        // code "en".
        OnlineTranslator.translate("I have a cat", "auto", "es", detected);
        waitFor("translation", detected::done, 30_000);
        assertNull(detected.error);
        assertEquals("Tengo un gato", detected.text.trim());
        assertEquals("en", detected.code);
        // idle runs any main-thread callbacks still queued, so a late answer to the cancelled
        // request would have run before the check.
        idle();
        assertFalse("a cancelled request never calls back", cancelled.done());
    }

    @Test
    public void unpaidAppStaysUnpaidAfterBillingAnswers() {
        assertFalse(SettingsManager.getInstance().isEnabled());
        BillingClientLifecycle billing = MainApplication.getApp().getBillingLifecycle();
        assertEquals(Boolean.FALSE, billing.getPremiumState().getValue());
        billing.queryPurchasesAsync(true); // "restore purchases": the billing stand-in has none
        // The restore path reports its empty result through a toast, so the test waits for that
        // exact text.
        waitFor("restore answer", () -> "No previous purchases were found.".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals(Boolean.FALSE, billing.getPremiumState().getValue());
        assertFalse(SettingsManager.getInstance().isEnabled());
        // No premium update was recorded, because no purchase ever reached the app.
        assertFalse(AppPrefs.isPremiumUpdated());
    }
}
