/*
 * Callback that reports a row position with the index of the chosen privacy option.
 */
package interfaces;

public interface IPrivacySettings {
    void OnPrivacySettings(int position, int indexOfPrivacyId);
}
