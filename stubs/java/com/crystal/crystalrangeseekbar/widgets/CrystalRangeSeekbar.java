// Stand-in for crystalrangeseekbar's CrystalRangeSeekbar: two plain SeekBars (low end, high end, 0 to 100) kept in order, reporting both ends.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends LinearLayout {

    private final SeekBar minBar;
    private final SeekBar maxBar;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        minBar = new SeekBar(context);
        maxBar = new SeekBar(context);
        minBar.setMax(100);
        maxBar.setMax(100);
        maxBar.setProgress(100);
        addView(minBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(maxBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The low end never passes the high end, nor the high end the low one.
                if (seekBar == minBar && progress > maxBar.getProgress()) {
                    minBar.setProgress(maxBar.getProgress());
                    return;
                }
                if (seekBar == maxBar && progress < minBar.getProgress()) {
                    maxBar.setProgress(minBar.getProgress());
                    return;
                }
                report();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        minBar.setOnSeekBarChangeListener(change);
        maxBar.setOnSeekBarChangeListener(change);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        // The listener learns the start range at once.
        report();
    }

    private void report() {
        if (listener != null) {
            listener.valueChanged(minBar.getProgress(), maxBar.getProgress());
        }
    }
}
