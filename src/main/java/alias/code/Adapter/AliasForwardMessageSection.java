/*
 * Binds one titled section of recent chats in the forward-message list, built on CalbeNorSection
 * with separate header and item layouts. The section keeps a reference to the RecentChats list it
 * was given and shows one row per entry. A tapped row's entry is reported to the IForwardMessages
 * callback. Each row's highlighted look comes from the entry's is_typing flag, so changing that
 * flag and rebinding is what changes the row's highlight.
 */
package alias.code.Adapter;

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

public class AliasForwardMessageSection extends CalbeNorSection {


    ArrayList<RecentChats> itemList;
    IForwardMessages iForwardMessages;
    Context context;
    String title;

    public AliasForwardMessageSection(Context mcontext, String mtitle, ArrayList<RecentChats> itemList, IForwardMessages iForwardMessages) {
        // The item and header layouts are passed up to the base class through SectionParameters.
        super(new SectionParameters.Builder(R.layout.alias_list_forword_item_content)
                .headerResourceId(R.layout.alias_list_forword_item_header).build());
        this.itemList = itemList;
        context = mcontext;
        title = mtitle;
        this.iForwardMessages = iForwardMessages;
    }

    @Override
    public int getContentItemsTotal() {
        // The row count is the list's size at call time; the list reference is kept, not copied.
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ForwardMessageHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecentChats recentChats = itemList.get(position);
        ForwardMessageHolder forwardMessageHolder = (ForwardMessageHolder) holder;
        // Type 0 shows the alias name with the status below it; any other type shows the status in
        // both the name and the message fields.
        if (recentChats.getType() == 0) {
            forwardMessageHolder.name.setText(recentChats.getAliasName());
            forwardMessageHolder.message.setText(recentChats.getStatus());
        } else {
            forwardMessageHolder.name.setText(recentChats.getStatus());
            forwardMessageHolder.message.setText(recentChats.getStatus());
        }
        forwardMessageHolder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position fixed at bind time, so the callback receives whichever entry
                // sits at that index when the tap happens.
                iForwardMessages.OnClickListenerItem(itemList.get(position));
            }
        });

        CommonMethods.SetProfileImageAlias(recentChats.getPic_url(), context, forwardMessageHolder.profile);

        // When is_typing is true the row is tinted with thumbColorDisable and ImgSelected is
        // shown. When it is false the row is transparent and the image is hidden but keeps its
        // space (INVISIBLE, not GONE).
        if (recentChats.is_typing()) {
            forwardMessageHolder.llParent.setBackgroundColor(context.getResources().getColor(R.color.thumbColorDisable));
            forwardMessageHolder.ImgSelected.setVisibility(View.VISIBLE);
        } else {
            forwardMessageHolder.llParent.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            forwardMessageHolder.ImgSelected.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new ForwardHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ForwardHeaderHolder forwardHeaderHolder = (ForwardHeaderHolder) holder;
        // The title is set before delegating to the base class binding.
        forwardHeaderHolder.TextHeader.setText(title);
        super.onBindHeaderViewHolder(forwardHeaderHolder);
    }

    public class ForwardHeaderHolder extends RecyclerView.ViewHolder {
        TextView TextHeader;

        public ForwardHeaderHolder(View view) {
            super(view);
            TextHeader = (TextView) view.findViewById(R.id.TextHeader);
        }
    }

    public class ForwardMessageHolder extends RecyclerView.ViewHolder {
        LinearLayout llParent;
        CircleImageView profile;
        EmojiconTextView name, message;
        ImageView ImgSelected;

        public ForwardMessageHolder(View itemView) {

            super(itemView);
            llParent = (LinearLayout) itemView.findViewById(R.id.llParent);
            profile = (CircleImageView) itemView.findViewById(R.id.profile);
            name = (EmojiconTextView) itemView.findViewById(R.id.name);
            message = (EmojiconTextView) itemView.findViewById(R.id.message);
            ImgSelected = (ImageView) itemView.findViewById(R.id.ImgSelected);
        }

    }
}
