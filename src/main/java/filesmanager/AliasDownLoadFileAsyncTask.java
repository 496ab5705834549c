package filesmanager;

import android.content.Context;

import model.Chats;

/**
 * DownLoadFileAsyncTask for the alias identity: AliasDB rows, alias media folders, "xmppAlias"
 * broadcasts.
 */
public class AliasDownLoadFileAsyncTask extends DownLoadFileAsyncTask {

    public AliasDownLoadFileAsyncTask(Context context, Chats chats, boolean isGroup) {
        super(context, chats, isGroup);
    }

    @Override
    protected boolean IsAlias() {
        return true;
    }
}
