package listeners;

import models.TextItem;

/**
 * Touch callbacks of the photo overlays: a tap on a text item (or outside any) and a long-press
 * selection of one item.
 */
public interface OnViewTouchedListener {
    void onViewTouched(String original, String translated, String transliteration, boolean showDetail);

    void onItemSelected(TextItem item);
}
