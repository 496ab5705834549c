/*
 * Countdown callbacks: one per tick with a millisecond value, and one when it finishes.
 */
package interfaces;

public interface ITimeCount
{
    public void OnTickListener(long millSecond);
    public void OnFinish();

}
