/*
 * Callbacks for a tap and a long press on a Snapshots history entry.
 */
package interfaces;

import model.Snapshots;

public interface IHistoryItem
{
    public void OnClickListener(Snapshots snapshots);
    public void OnClickLongListener(Snapshots snapshots);
}
