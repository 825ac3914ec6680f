package app.text;

import android.icu.text.Transliterator;

/**
 * Gives the Latin-letter form of Devanagari text (e.g. "थाना" → "thana"), so a search typed in
 * Latin letters can match a Hindi name. Other characters pass through unchanged.
 */
public class TextConverter {
    private final Transliterator transliterator;

    public TextConverter() {
        transliterator = Transliterator.getInstance("Devanagari-Latin; Latin-ASCII");
    }

    public String convert(String text) {
        if (text == null)
            return "";
        return transliterator.transliterate(text);
    }
}
