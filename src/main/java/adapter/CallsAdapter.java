/*
 * Shows the call log: each row has the contact name or number, the start time, a direction or
 * missed icon, a call-type button and a profile picture chosen by the contact's profile visibility
 * value. Every tap goes to an ICallsPermission listener together with the Calls item. A row tap is
 * sent as ItemDetailClick, the call button as ItemAudioClick or ItemVideoClick by call type, and a
 * long press through LongClickItemSelect. filter rebuilds the shown list in place, either from the
 * DB's hidden calls or by text search over a copy taken at construction, and then reports whether
 * anything is left through OnRefreshListener.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interfaces.ICallsPermission;

import java.util.ArrayList;
import java.util.Locale;

import model.Calls;

import net.calbenor.R;

import sql.DB;

import util.CommonMethods;
import util.DateFormats;
import util.Webservices;

public class CallsAdapter extends RecyclerView.Adapter<CallsAdapter.CustomViewHolder> {
    Context c;
    ArrayList<Calls>  calls,  calls_list;
    ICallsPermission iCallsPermission;

    /**
     * Action codes passed as the first argument of onCallItemSelect so the listener can tell which
     * part of a row was tapped.
     */
    public static final int ItemDetailClick = 0;
    public static final int ItemAudioClick = 1;
    public static final int ItemVideoClick = 2;
    public static final int ItemProfileClick = 3;


    /**
     * calls is the caller's list and is what the rows show; calls_list is a snapshot of it at
     * construction that filter searches, so later additions to calls are not in the search source.
     */
    public CallsAdapter(Context ctx,ICallsPermission iCallsPermission, ArrayList<Calls> calls) {
        this.c = ctx;
        this.iCallsPermission = iCallsPermission;
        this.calls = calls;
        calls_list = new ArrayList<>();
        if(calls.size() > 0){
            calls_list.addAll(calls);
        }
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_item, null);
        return new CustomViewHolder(view);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout view;
        protected ImageView profile, call, status;

        protected TextView calls_Name;
        protected TextView calls_message;

        public CustomViewHolder(View view) {
            super(view);
            this.view = (RelativeLayout) view.findViewById(R.id.view);
            profile = (ImageView) view.findViewById(R.id.profile);
            status = (ImageView) view.findViewById(R.id.status);
            calls_Name = (TextView) view.findViewById(R.id.calls_Name);
            calls_message = (TextView) view.findViewById(R.id.calls_message);
            call = (ImageView) view.findViewById(R.id.call);
            // Each listener reads getAdapterPosition at event time, so it acts on whatever item
            // the holder shows now.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    iCallsPermission.LongClickItemSelect(calls.get(getAdapterPosition()));
                    return true;
                }
            });
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Call type 0 sends an audio action and type 1 a video action; any other type
                   // sends nothing.
                   if (calls.get(getAdapterPosition()).getCallType() == 0){
                       iCallsPermission.onCallItemSelect(ItemAudioClick,calls.get(getAdapterPosition()));
                   }
                   else if (calls.get(getAdapterPosition()).getCallType() == 1){
                       iCallsPermission.onCallItemSelect(ItemVideoClick,calls.get(getAdapterPosition()));
                   }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            iCallsPermission.onCallItemSelect(ItemDetailClick,calls.get(getAdapterPosition()));
                                        }
                                    }
            );
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        Calls obj = calls.get(position);

        holder.calls_Name.setText(CommonMethods.contactExists(obj.getUserName(),c));

        // Type 0 gets the audio call icon and type 1 the video call icon, matching the action the
        // call button sends.
        if (calls.get(position).getCallType()==0){
            holder.call.setImageResource(R.drawable.call_app);
        }
        else if (calls.get(position).getCallType()==1){
            holder.call.setImageResource(R.drawable.video_call_app);
        }
        // For call status 1, receive status 1 or 0 both show the missed icon and any other value
        // shows incoming; call status 0 shows outgoing.
        if (obj.getCallStatus()==1){
            if (obj.getReceiveStatus()==1){
                holder.status.setImageResource(R.drawable.missed_calls);
            }
            else if (obj.getReceiveStatus()==0){
                holder.status.setImageResource(R.drawable.missed_calls);
            }
            else {
                holder.status.setImageResource(R.drawable.incoming_calls);
            }
        }
        else if (obj.getCallStatus()==0){
            holder.status.setImageResource(R.drawable.outgoing_calls);
        }
        DateFormats format = new DateFormats();
        holder.calls_message.setText(format.LocalDBDateTimeDisplay(obj.getStartDateTime()));
        // Profile seen value 2 always gives an empty image path, value 1 loads the picture only if
        // the number is in the phone's contacts, and any other value always loads it; the path is
        // pic_url plus username plus ".jpg", so a username "123" gives pic_url + "123.jpg".
        if (calls.get(position).getContacts().getProfileSeenValue() == 2) {

            CommonMethods.SetProfileImage("", c, holder.profile);
        } else if (calls.get(position).getContacts().getProfileSeenValue() == 1) {
            if (CommonMethods.ContactsNumberExits(calls.get(position).getUserName(), c)) {
                CommonMethods.SetProfileImage(Webservices.pic_url + calls.get(position).getUserName()+""+".jpg", c, holder.profile);
            } else {
                CommonMethods.SetProfileImage("", c, holder.profile);
            }

        } else {
            CommonMethods.SetProfileImage(Webservices.pic_url +  calls.get(position).getUserName()+""+".jpg", c, holder.profile);
        }
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    /**
     * viewMode 1 replaces the list with the DB's hidden calls and ignores the text; otherwise
     * empty text restores the whole snapshot and any other text keeps calls whose username or
     * contact name contains it.
     */
    public void filter(int viewMode, String charText) {
        // Both the query and each compared name are lowercased with the default locale, so the
        // match ignores case; for example "ann" matches a contact named "Anna".
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing and refilling mutates the caller's list in place, so the caller sees the
        // filtered result too.
        calls.clear();
        if(viewMode == 1){
            DB db = DB.getInstance(c);
            calls.addAll(db.getAllHiddenCalls());
        } else {
            if (charText.length() == 0) {
                calls.addAll(calls_list);
            } else {
                for (Calls cl : calls_list) {

                    if (cl.getUserName().toLowerCase(Locale.getDefault()).contains(charText)
                            || CommonMethods.contactExists(cl.getUserName(),c).toLowerCase(Locale.getDefault()).contains(charText)) {
                        calls.add(cl);
                    }
                }
            }
        }

        // Passes true when at least one call remains, so the listener can switch between the list
        // and an empty state.
        iCallsPermission.OnRefreshListener(calls.size() > 0);
        notifyDataSetChanged();
    }

}
