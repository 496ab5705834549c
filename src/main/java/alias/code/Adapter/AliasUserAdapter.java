/*
 * Lists nearby alias users with picture, status and name, showing "You" on the row whose alias id
 * matches the stored alias id. Tapping another user's row builds an AliasChatWindow intent through
 * CommonMethods.SetAliasChatBundle from that row's fields plus the NON_VERIFY_CONTACTS flag. The
 * activity is started from the adapter's context. Tapping the user's own row does nothing.
 */
package alias.code.Adapter;

import alias.code.activity.AliasChatWindow;
import alias.code.model.around_users;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;

import net.calbenor.R;

import org.jivesoftware.smack.Chat;

import preferences.UserInfoPreferences;

import util.CommonMethods;
import util.Constants;

public class AliasUserAdapter extends RecyclerView.Adapter<AliasUserAdapter.CustomViewHolder> {

    Context context;
    ArrayList<around_users> contacts;
    UserInfoPreferences userInfoPreferences;
    /**
     * A separate ArrayList filled with the same elements once in the constructor; later adds or
     * removes on contacts do not reach it.
     */
    ArrayList<around_users> contact_list;
    private Chat chat;

    public AliasUserAdapter(Context context, ArrayList<around_users> contacts) {
        this.context = context;
        this.contacts = contacts;
        // Built once so binds and taps can compare against the stored alias id.
        userInfoPreferences = new UserInfoPreferences(context);
        this.contact_list = new ArrayList<>();
        this.contact_list.addAll(contacts);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // A null parent means the row root's layout_* XML attributes are not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // Rows match by alias id, ignoring case; a null alias id here throws.
        if (contacts.get(i).getAliasId().equalsIgnoreCase(userInfoPreferences.GetAliasID())) {
            customViewHolder.name.setText("You");
        } else {
            customViewHolder.name.setText(contacts.get(i).getUsername());
        }

        customViewHolder.status.setText(contacts.get(i).getStatus());

        CommonMethods.SetProfileImageAlias((contacts.get(i).getProfile_pic()), context, customViewHolder.profile);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView profile;
        protected TextView name;
        EmojiconTextView status;
        protected TextView counter;

        public CustomViewHolder(View view) {
            super(view);
            this.profile = (CircleImageView) view.findViewById(R.id.profile);
            this.name = (TextView) view.findViewById(R.id.name);
            this.status = (EmojiconTextView) view.findViewById(R.id.status);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Holds the row's alias id, read from the shared list at tap time.
                    String username = contacts.get(getAdapterPosition()).getAliasId();

                    // Only open a chat for other aliases, not for the user's own one
                    if (!username.equalsIgnoreCase(userInfoPreferences.GetAliasID())) {

                        Intent intent = new Intent(context, AliasChatWindow.class);
                        // The first argument is the alias id cut before its first lowercase "a",
                        // e.g. "12a3" gives "12"; the search is case-sensitive, so an id with no
                        // lowercase "a" makes indexOf return -1 and substring throw.
                        CommonMethods.SetAliasChatBundle(intent, username.substring(0, username.indexOf("a")),
                                contacts.get(getAdapterPosition()).getStatus(), contacts.get(getAdapterPosition()).getProfile_pic(), contacts.get(getAdapterPosition()).getUsername(), username, contacts.get(getAdapterPosition()).getHashtags(),
                                Constants.NON_VERIFY_CONTACTS);

                        // Started from the constructor's context with no new-task flag added, so
                        // an Activity context is expected.
                        context.startActivity(intent);
                    }

                }
            });

        }
    }
}
