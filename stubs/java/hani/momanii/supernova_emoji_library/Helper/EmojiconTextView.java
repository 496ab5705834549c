// Stand-in for the supernova emoji library's EmojiconTextView: a plain TextView showing the system's emoji at the size set.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    private int emojiconSize;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (emojiconSize > 0 && text != null) {
            SpannableString spannable = new SpannableString(text);
            EmojiSize.apply(spannable, emojiconSize);
            text = spannable;
        }
        super.setText(text, type);
    }
}
