// Stand-in for the supernova emoji library's EmojIconActions: the smiley button toggles a popup grid of system emoji that types into the field; reports the soft keyboard opening and closing.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private KeyboardListener keyboardListener;
    private PopupWindow popup;
    private boolean keyboardOpen;
    private int keyboardHeight;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
        // The keyboard counts as open while it takes more than a sixth of the window's height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                EmojIconActions.this.rootView.getWindowVisibleDisplayFrame(visible);
                int height = EmojIconActions.this.rootView.getRootView().getHeight();
                int covered = height - visible.bottom;
                boolean open = covered > height / 6;
                if (open) {
                    keyboardHeight = covered;
                }
                if (open != keyboardOpen) {
                    keyboardOpen = open;
                    if (keyboardListener != null) {
                        if (open) {
                            keyboardListener.onKeyboardOpen();
                        } else {
                            keyboardListener.onKeyboardClose();
                        }
                    }
                }
            }
        });
    }

    // Makes the smiley button toggle the emoji popup; once the screen is up, also opens it.
    public void ShowEmojIcon() {
        if (emojiButton != null) {
            emojiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null && popup.isShowing()) {
                        closeEmojIcon();
                    } else {
                        open();
                    }
                }
            });
        }
        if (rootView.getWindowToken() != null) {
            open();
        }
    }

    public void closeEmojIcon() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void setUseSystemEmoji(boolean useSystemEmoji) {
        // The popup and the emoji views always use the system's emoji glyphs.
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    private void open() {
        if ((popup != null && popup.isShowing()) || rootView.getWindowToken() == null) {
            return;
        }
        Context context = rootView.getContext();
        final List<String> emojis = new ArrayList<>();
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            emojis.add(new String(Character.toChars(cp)));
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth((int) (48 * context.getResources().getDisplayMetrics().density));
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emojis));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                editText.getText().replace(Math.min(start, end), Math.max(start, end), emojis.get(position));
            }
        });
        // Over the keyboard when it is open, else a panel of about the same height at the bottom.
        int height = keyboardOpen ? keyboardHeight : (int) (250 * context.getResources().getDisplayMetrics().density);
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
}
