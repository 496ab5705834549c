/*
 * Supplies one titled section of a sectioned RecyclerView list of recent chats that can be picked
 * as forward targets. The super constructor ties the section to an item layout and a header
 * layout. The header holder shows the title, and each item holder shows a name, a status line, a
 * profile picture and a selection mark. A tap passes the item's RecentChats object to the
 * IForwardMessages callback. The row's highlight is taken from the item's is_typing flag at each
 * bind. Positions given to onBindItemViewHolder are used directly as indexes into this section's
 * own itemList.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import custom.CalbeNorSection;
import custom.SectionParameters;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import interfaces.IForwardMessages;

import java.util.ArrayList;

import model.RecentChats;

import net.calbenor.R;

import util.CommonMethods;
import util.Webservices;

public class ForwardMessageSection extends CalbeNorSection {

    ArrayList<RecentChats> itemList;
    Context context;
    String title;
    IForwardMessages iForwardMessages;

    public ForwardMessageSection(Context context, String title, ArrayList<RecentChats> itemList, IForwardMessages iForwardMessages) {
        super(new SectionParameters.Builder(R.layout.list_forword_item_content)
                .headerResourceId(R.layout.list_forword_item_header)
                .build());

        this.itemList = itemList;
        this.context = context;
        this.title = title;
        this.iForwardMessages = iForwardMessages;
    }

    @Override
    public int getContentItemsTotal() {
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ForwardMessageHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final RecentChats current = itemList.get(position);
        ForwardMessageHolder itemHolder = (ForwardMessageHolder) holder;

        // Type 0 rows show the username resolved through contactExists, with the status below it;
        // any other type shows the status in both the name and the message view.
        if (current.getType() == 0) {
            itemHolder.name.setText(CommonMethods.contactExists(current.getUsername(), context));
            itemHolder.message.setText(current.getStatus());
        } else {
            itemHolder.name.setText(current.getStatus());
            itemHolder.message.setText(current.getStatus());
        }


        itemHolder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads itemList when the click happens, using the position from this bind.
                iForwardMessages.OnClickListenerItem(itemList.get(position));
            }
        });


        // Type 0 builds the picture URL from the username plus ".jpg", and type 1 appends the
        // stored pic_url to the group base URL; any other type passes the empty string to
        // SetProfileImage.
        String profile_url = "";
        if (current.getType() == 0) {
            profile_url = Webservices.pic_url + current.getUsername() + ".jpg";
        } else if (current.getType() == 1) {
            profile_url = Webservices.grouppic_url + current.getPic_url();
        }
        CommonMethods.SetProfileImage(profile_url, context, itemHolder.profile);

        // is_typing acts as the selected flag here: true paints the row with the thumbColorDisable
        // color and shows the check image, false makes the row transparent and hides the check.
        // INVISIBLE keeps the check's space, so the row layout does not shift.
        if (current.is_typing()) {
            itemHolder.llParent.setBackgroundColor(context.getResources().getColor(R.color.thumbColorDisable));
            itemHolder.ImgSelected.setVisibility(View.VISIBLE);
        } else {
            itemHolder.llParent.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            itemHolder.ImgSelected.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new ForwardHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ForwardHeaderHolder ForwardHeaderHolder = (ForwardHeaderHolder) holder;
        ForwardHeaderHolder.TextHeader.setText(title);
        // The title is set before the base-class header binding runs.
        super.onBindHeaderViewHolder(ForwardHeaderHolder);
    }

    public class ForwardMessageHolder extends RecyclerView.ViewHolder {

        LinearLayout llParent;
        CircleImageView profile;
        EmojiconTextView name;
        EmojiconTextView message;
        ImageView ImgSelected;

        public ForwardMessageHolder(View view) {
            super(view);
            llParent = (LinearLayout) view.findViewById(R.id.llParent);
            profile = (CircleImageView) view.findViewById(R.id.profile);
            name = (EmojiconTextView) view.findViewById(R.id.name);
            message = (EmojiconTextView) view.findViewById(R.id.message);
            ImgSelected = (ImageView) view.findViewById(R.id.ImgSelected);
        }
    }

    public class ForwardHeaderHolder extends RecyclerView.ViewHolder {

        TextView TextHeader;

        public ForwardHeaderHolder(View view) {
            super(view);
            TextHeader = (TextView) view.findViewById(R.id.TextHeader);
        }
    }
}
