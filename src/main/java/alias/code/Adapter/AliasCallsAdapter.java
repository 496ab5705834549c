/*
 * Shows a list of call records in a RecyclerView and passes taps back through an ICallsPermission
 * listener. The constructor keeps the caller's list as the displayed list and copies it into a
 * second list. filter() rebuilds the displayed list from that copy by text search, or for type 1
 * appends hidden calls from AliasDB. It then tells the listener whether any rows remain and
 * redraws. Binding maps call type and status codes to icons and picks the profile picture from the
 * contact's profile-seen value, while the holder's listeners read the row at its current adapter
 * position.
 */
package alias.code.Adapter;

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

import sql.AliasDB;

import util.CommonMethods;
import util.DateFormats;
import util.Webservices;

public class AliasCallsAdapter extends RecyclerView.Adapter<AliasCallsAdapter.CustomViewHolder> {

    /**
     * Action codes sent as the first argument of onCallItemSelect, so the listener can tell which
     * part of a row was tapped.
     */
    public static final int ItemDetailClick = 0;
    public static final int ItemAudioClick = 1;
    public static final int ItemVideoClick = 2;
    public static final int ItemProfileClick = 3;
    Context context;
    /**
     * The displayed list is the same object the caller passed in, so filter() changes the caller's
     * list as well.
     */
    ArrayList<Calls> calls;
    ICallsPermission iCallsPermission;
    /**
     * Snapshot taken once in the constructor; the text branch of filter() rebuilds only from it,
     * so records added to calls later are not searched.
     */
    ArrayList<Calls> calls_list;


    public AliasCallsAdapter(Context context,
                             ICallsPermission iCallsPermission,
                             ArrayList<Calls> arrayList) {

        this.context = context;

        this.iCallsPermission = iCallsPermission;

        this.calls = arrayList;

        calls_list = new ArrayList<>();
        if (arrayList.size() > 0) {
            calls_list.addAll(this.calls);

        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.call_item, null);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        Calls calls1 = calls.get(i);

        customViewHolder.calls_Name.setText(calls1.getContacts().getAliasName());

        // Type 0 gets the audio icon and 1 the video icon; any other value leaves the icon the
        // recycled holder already showed.
        if (calls1.getCallType() == 0) {
            customViewHolder.call.setImageResource(R.drawable.call_app);

        } else if (calls1.getCallType() == 1) {
            customViewHolder.call.setImageResource(R.drawable.video_call_app);

        }

        // Status 1 shows the incoming icon and 0 the outgoing icon; other values keep the previous
        // image.
        if (calls1.getCallStatus() == 1) {
            customViewHolder.status.setImageResource(R.drawable.incoming_calls);

        } else if (calls1.getCallStatus() == 0) {

            customViewHolder.status.setImageResource(R.drawable.outgoing_calls);
        }

        // When the record groups more calls, their count is prefixed to the time, e.g. three
        // grouped calls show "(3)" followed by the formatted start time.
        if (calls1.getCalls().size() > 0) {
            customViewHolder.calls_message.setText("(" + calls1.getCalls().size() +
                    ")" + new DateFormats().LocalDBDateTimeDisplay(
                    calls1.getStartDateTime()));
        } else {

            customViewHolder.calls_message.setText(new DateFormats()
                    .LocalDBDateTimeDisplay(calls1.getStartDateTime()));
        }

        // Profile-seen value 2 always passes an empty URL. Value 1 loads the server picture only
        // when ContactsNumberExits finds the user name and otherwise passes an empty URL. Any
        // other value always loads Webservices.pic_url plus the contact's image path.
        if (calls1.getContacts().getProfileSeenValue() == 2) {

            CommonMethods.SetProfileImageAlias("", context, customViewHolder.profile);

        } else if (calls1.getContacts().getProfileSeenValue() == 1) {

            if (CommonMethods.ContactsNumberExits(calls1.getUserName(), context)) {

                CommonMethods.SetProfileImageAlias(Webservices.pic_url + calls1.getContacts()
                        .getImage_url(), context, customViewHolder.profile);
            } else {

                CommonMethods.SetProfileImageAlias("", context, customViewHolder.profile);
            }

        } else {

            CommonMethods.SetProfileImageAlias(Webservices.pic_url + calls1.getContacts().
                    getImage_url(), context, customViewHolder.profile);

        }


    }

    @Override
    public int getItemCount() {
        return calls.size();
    }


    /**
     * Type 1 appends hidden calls from AliasDB without clearing the current rows first. Any other
     * type lowercases the query with the default locale and rebuilds from calls_list: an empty
     * query restores every record, otherwise a record stays when its user name or the alias from
     * contactExistsAlias contains the query. For example, "An" becomes "an" and keeps user name
     * "dana".
     */
    public void filter(int type, String charText) {

        if (type == 1) {

            AliasDB aliasDB = AliasDB.getInstance(context);

            calls.addAll(aliasDB.getAllHiddenCalls());


        } else {
            charText = charText.toLowerCase(Locale.getDefault());

            calls.clear();

            if (charText.length() == 0) {
                calls.addAll(calls_list);

            } else {
                for (Calls calls1 : calls_list) {

                    if (calls1.getUserName().toLowerCase(Locale.getDefault()).contains(charText)) {

                        calls.add(calls1);

                    } else if (CommonMethods.contactExistsAlias(calls1.getUserName(), context).toLowerCase(Locale.getDefault()).contains(charText)) {

                        calls.add(calls1);

                    }
                }
            }

        }
        // Passes true when at least one row remains, before the list is redrawn.
        iCallsPermission.OnRefreshListener(calls.size() > 0);

        notifyDataSetChanged();
    }


    /**
     * Listeners are attached once per holder and look up calls.get(getAdapterPosition()) when
     * tapped, so they act on whichever record is bound at that moment.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView profile, status, call;
        protected RelativeLayout view;
        protected TextView calls_Name, calls_message;

        public CustomViewHolder(View itemView) {
            super(itemView);
            view = (RelativeLayout) itemView.findViewById(R.id.view);
            profile = (ImageView) itemView.findViewById(R.id.profile);
            status = (ImageView) itemView.findViewById(R.id.status);
            calls_Name = (TextView) itemView.findViewById(R.id.calls_Name);
            calls_message = (TextView) itemView.findViewById(R.id.calls_message);
            call = (ImageView) itemView.findViewById(R.id.call);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    iCallsPermission.LongClickItemSelect(calls.get(getAdapterPosition()));
                    // Returning true consumes the long press, so the row click below does not
                    // also fire on release.
                    return true;
                }
            });

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The call icon asks for an audio call for type 0 and a video call for type 1;
                    // other types do nothing.
                    if (calls.get(getAdapterPosition()).getCallType() == 0) {
                        iCallsPermission.onCallItemSelect(AliasCallsAdapter.ItemAudioClick
                                , calls.get(getAdapterPosition()));

                    } else if (calls.get(getAdapterPosition()).getCallType() == 1) {
                        iCallsPermission.onCallItemSelect(AliasCallsAdapter.ItemVideoClick
                                , calls.get(getAdapterPosition()));

                    }
                }
            });

            // A tap anywhere else on the row asks for the detail view of that record.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    iCallsPermission.onCallItemSelect(
                            AliasCallsAdapter.ItemDetailClick, calls.get(getAdapterPosition()));

                }
            });

        }
    }

}
