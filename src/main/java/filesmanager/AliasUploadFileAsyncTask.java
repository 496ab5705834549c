package filesmanager;

import android.content.Context;

import model.Chats;

/**
 * UploadFileAsyncTask for the alias identity: AliasDB rows, "xmppAlias" broadcasts.
 */
public class AliasUploadFileAsyncTask extends UploadFileAsyncTask {

    public AliasUploadFileAsyncTask(Context context, Chats chats, int kind) {
        super(context, chats, kind);
    }

    @Override
    protected boolean IsAlias() {
        return true;
    }
}
