// Stand-in for the sephiroth tooltip library's Tooltip: a plain PopupWindow with the text above or below the anchor, closed by touch or timeout.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public enum Gravity { TOP, BOTTOM }

    // The tooltip shown for each id; a new one with the same id replaces it.
    private static final SparseArray<PopupWindow> SHOWN = new SparseArray<>();

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class ClosePolicy {
        boolean inside, outside;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    public static class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long timeout, activateDelay, showDelay;
        CharSequence text;
        int styleId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long timeout) {
            closePolicy = policy;
            this.timeout = timeout;
            return this;
        }

        public Builder activateDelay(long ms) {
            activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        // The style is applied to the tooltip's TextView (android: text and background attributes).
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            // Plain text box: no arrow is drawn.
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            // Plain text box: no overlay is drawn on the anchor.
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {
        private final Context context;
        private final Builder b;
        private final Handler handler = new Handler(Looper.getMainLooper());

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.b = builder;
        }

        public void show() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (b.anchor == null || b.anchor.getWindowToken() == null) {
                        return;
                    }
                    TextView view = new TextView(context, null, 0, b.styleId);
                    if (b.styleId == 0) {
                        view.setBackgroundColor(Color.DKGRAY);
                        view.setTextColor(Color.WHITE);
                        view.setPadding(16, 12, 16, 12);
                    }
                    view.setText(b.text);
                    final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popup.setOutsideTouchable(b.closePolicy.outside);
                    final long shownAt = SystemClock.uptimeMillis();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (b.closePolicy.inside && SystemClock.uptimeMillis() - shownAt >= b.activateDelay) {
                                popup.dismiss();
                            }
                        }
                    });
                    PopupWindow old = SHOWN.get(b.id);
                    if (old != null) {
                        old.dismiss();
                    }
                    SHOWN.put(b.id, popup);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (SHOWN.get(b.id) == popup) {
                                SHOWN.remove(b.id);
                            }
                        }
                    });
                    int yoff = 0;
                    if (b.gravity == Gravity.TOP) {
                        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        yoff = -(b.anchor.getHeight() + view.getMeasuredHeight());
                    }
                    popup.showAsDropDown(b.anchor, 0, yoff);
                    if (b.timeout > 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, b.timeout);
                    }
                }
            }, b.showDelay);
        }
    }
}
