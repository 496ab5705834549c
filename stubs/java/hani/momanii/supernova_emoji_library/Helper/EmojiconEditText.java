// Stand-in for the supernova emoji library's EmojiconEditText: a plain EditText showing the system's emoji at the size set.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    private int emojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
        watch();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        watch();
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        watch();
    }

    private void watch() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (emojiconSize > 0) {
                    EmojiSize.apply(s, emojiconSize);
                }
            }
        });
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        EmojiSize.apply(getText(), pixels);
    }
}
