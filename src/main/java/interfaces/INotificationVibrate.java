/*
 * Callback that reports a row position with the index of the chosen vibrate option.
 */
package interfaces;

public interface INotificationVibrate
{
    public void OnNotificationVibrate(int position,int indexOfVibrate);
}
