/*
 * Shows totals read from the database for sent and received messages, media and statuses, for
 * incoming and outgoing call updates, and the last reset time, and lets the user clear them.
 * onCreateView inflates the layout and fills it through SaveDataUsageValue. It then wires the
 * reset row to a confirmation dialog whose Reset button deletes every data usage row through the
 * same DB instance and calls SaveDataUsageValue again, so the screen shows the emptied totals. The
 * action bar home item pops the fragment back stack.
 */
package fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.DataUsage;

import net.calbenor.R;

import sql.DB;

public class DataUsageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.data_usage_fragment, container,false);
		// Without this call onOptionsItemSelected would not receive the home item.
		setHasOptionsMenu(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.data_usage));
		// Declared final because the reset listener and the dialog callback inside it capture this
		// same DB reference.
		final DB db = DB.getInstance(getActivity());
		
		// Despite the method name, nothing is stored here: it only reads the current totals and
		// writes them into the text views.
		SaveDataUsageValue(view, db);
		
		LinearLayout llResetStatistics = (LinearLayout)view.findViewById(R.id.llResetStatistics);
		llResetStatistics.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


				// setCancelable(false) stops the back key and outside taps from closing the
				// dialog, so the user has to press Reset or cancel.
				builder.setMessage("Are you sure you want to reset statistics?")
				.setTitle(getActivity().getResources().getString(R.string.reset_statistics)).setCancelable(false)
				.setPositiveButton("Reset", new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog, int whichButton)
					{
						db.deleteAllDataUsage();
						// Refresh the displayed counters
						SaveDataUsageValue(view, db);
						

					}
				}).setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}


				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		return view;
	}

	/**
	 * Reads one DataUsage snapshot and formats each count into a string resource. message_text is
	 * reused for the message, media and status rows, and call_text for the incoming and outgoing
	 * rows. Each count gets +"" so the format receives a String. It works on the view passed in,
	 * which lets the reset callback run it again on the same layout.
	 */
	private void SaveDataUsageValue(final View view, final DB db) 
	{
		DataUsage dataUsages = db.getDataUsages();
		String message_text = getResources().getString(R.string.messages);
		String call_text = getResources().getString(R.string.calls);
		String reset_time_text = getResources().getString(R.string.last_reset_time);
		((TextView)view.findViewById(R.id.text_message_sent)).setText(String.format(message_text, dataUsages.getMessageSendCount()+""));
		((TextView)view.findViewById(R.id.text_message_received)).setText(String.format(message_text, dataUsages.getMessageReceivedCount()+""));
		((TextView)view.findViewById(R.id.text_media_sent)).setText(String.format(message_text, dataUsages.getMediaSendCount()+""));
		((TextView)view.findViewById(R.id.text_media_received)).setText(String.format(message_text, dataUsages.getMediaReceivedCount()+""));
		((TextView)view.findViewById(R.id.text_status_sent)).setText(String.format(message_text, dataUsages.getStatusSendCount()+""));
		((TextView)view.findViewById(R.id.text_status_received)).setText(String.format(message_text, dataUsages.getStatusReceivedCount()+""));
		((TextView)view.findViewById(R.id.text_incoming_received)).setText(String.format(call_text, dataUsages.getIncomingUpdatesCount()+""));
		((TextView)view.findViewById(R.id.text_outgoing_call_sent)).setText(String.format(call_text, dataUsages.getOutgoingUpdatesCount()+""));
		// TextUtils.isEmpty is true for both null and "", so either case shows "Never" in place of
		// a date.
		if(TextUtils.isEmpty(dataUsages.getLastChangeDate()))
			((TextView)view.findViewById(R.id.text_last_reset_time)).setText(String.format(reset_time_text, "Never"));
		else
			((TextView)view.findViewById(R.id.text_last_reset_time)).setText(String.format(reset_time_text, dataUsages.getLastChangeDate()));
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only the home item pops the back stack, and every item is still passed on to super.
		if(item.getItemId() == android.R.id.home)
			getActivity().getSupportFragmentManager().popBackStack();
		return super.onOptionsItemSelected(item);
	}
}
