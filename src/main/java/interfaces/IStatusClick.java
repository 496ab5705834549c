/*
 * Callback that passes back the status String that was clicked.
 */
package interfaces;

public interface IStatusClick
{
    public void onStatusClick(String status);
}
