/*
 * Shows a fixed two-row settings list and, when a row is tapped, swaps the matching fragment into
 * the activity's FrameLayout container as a back-stack entry. Rows are filled from the Items array
 * by position, and the holder's click handler maps position 0 to DeleteAccount and position 1 to
 * DataUsageFragment. The order of Items therefore has to match the switch cases. The context given
 * to the constructor is cast to AppCompatActivity on every tap, so it must be one.
 */
package adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fragments.DataUsageFragment;
import fragments.DeleteAccount;

import net.calbenor.R;

public class AccountSettingsAdapter extends RecyclerView.Adapter<AccountSettingsAdapter.CustomViewHolder> {
    /**
     * Row labels. getItemCount returns this array's length, so the array alone sets the number of
     * rows, and its index order must match the cases in the click switch.
     */
    String[] Items = {"Delete my account", "Data usage"};
    int[] Icons = {
            R.drawable.ic_chats_calls,
            R.drawable.ic_notification,
            R.drawable.ic_privacy
    };
    Context c;

    /**
     * The context is kept for the click handler, which casts it to AppCompatActivity to reach the
     * support fragment manager.
     */
    public AccountSettingsAdapter(Context c) {
        this.c = c;
    }

    @Override
    public AccountSettingsAdapter.CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.account_settings_item, null);
        return new CustomViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        holder.name.setText(Items[position]);

    }

    @Override
    public int getItemCount() {
        return Items.length;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView name;


        public CustomViewHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.text);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has
                    // no current position; that value matches no case, so the tap does nothing.
                    int pos = getAdapterPosition();
                    switch (pos) {
                        case 0:
                            // replace removes whatever fragment is in R.id.FrameLayout and puts
                            // the new one there. addToBackStack(null) records the transaction, so
                            // Back restores the previous fragment.
                            DeleteAccount deleteAccount = new DeleteAccount();
                            ((AppCompatActivity) c).getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout, deleteAccount)
                                    .addToBackStack(null).commit();
                            break;
                        case 1:
                            DataUsageFragment dataUsageFragment = new DataUsageFragment();
                            ((AppCompatActivity) c).getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout, dataUsageFragment)
                                    .addToBackStack(null).commit();
                            break;

                    }
                }
            });
        }
    }
}
