// Stand-in for crystalrangeseekbar's single-value listener: told the bar's value whenever it changes.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
