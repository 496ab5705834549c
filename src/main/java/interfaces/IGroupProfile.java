/*
 * Group profile actions: mute, member tap by position, and spam report, exit and delete, each
 * given a String.
 */
package interfaces;

public interface IGroupProfile
{
    public void OnMuteListener();
    public void OnReportSpamListener(String removeGroup);
    public void OnExitListener(String removeGroup);
    public void OnDeleteListener(String removeGroup);
    public void OnMemberListener(int position);
}
