/*
 * Callback that reports a row position with the index of the chosen light option.
 */
package interfaces;

public interface INotificationLight
{
    public void OnNotificationLight(int position,int indexOfLight);
}
