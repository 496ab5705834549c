// Stand-in for crystalrangeseekbar's range listener: told both ends of the range whenever one changes.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
