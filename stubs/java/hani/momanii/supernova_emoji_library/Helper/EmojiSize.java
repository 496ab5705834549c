// Part of the stand-in for the supernova emoji library: draws the emoji characters of a text at a set pixel size.
package hani.momanii.supernova_emoji_library.Helper;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

class EmojiSize {

    private static class Span extends AbsoluteSizeSpan {
        Span(int size) {
            super(size);
        }
    }

    static void apply(Spannable text, int size) {
        for (Span old : text.getSpans(0, text.length(), Span.class)) {
            text.removeSpan(old);
        }
        for (int i = 0; i < text.length(); ) {
            int cp = Character.codePointAt(text, i);
            int next = i + Character.charCount(cp);
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF)) {
                text.setSpan(new Span(size), i, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = next;
        }
    }
}
