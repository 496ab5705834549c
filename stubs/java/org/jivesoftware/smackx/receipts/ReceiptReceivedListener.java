// Replacement for the XEP-0184 ReceiptReceivedListener that Smack 3.2.1 lacks: told of each delivery receipt received.
package org.jivesoftware.smackx.receipts;

public interface ReceiptReceivedListener {
    void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
