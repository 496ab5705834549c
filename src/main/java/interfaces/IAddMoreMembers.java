/*
 * Callback that reports a click on the item at a given position.
 */
package interfaces;

public interface IAddMoreMembers
{
    public void OnClickListener(int position);
}
