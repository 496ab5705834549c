/*
 * Holds one int that is set only at construction and never changed.
 */
package model;

public class GSONInt {
    private int value;

    public GSONInt(int value) {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
