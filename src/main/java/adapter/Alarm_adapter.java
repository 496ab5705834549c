/*
 * Shows a list of alarms, each with a time and seven weekday labels, and lets the user edit them
 * in place while the adapter's Status flag is true. onBindViewHolder colours the time and day
 * labels from Status and each AlarmGetSet's day getters. It then attaches click listeners that
 * flip a day, pick a new time through a 24-hour TimePickerDialog, or remove the row. Every edit
 * writes straight into the list passed to the constructor, flags the shared track view with the
 * accent colour and a true tag, and calls notifyDataSetChanged so all rows rebind from the changed
 * model.
 */
package adapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import net.calbenor.AlarmGetSet;
import net.calbenor.R;

import util.DateFormats;
import util.Logs;

public class Alarm_adapter extends RecyclerView.Adapter<Alarm_adapter.recycleviewholder> {
    Context c;
    /**
     * Edit-mode switch read on every bind and every click; when false every label is drawn grey
     * and every listener below does nothing.
     */
    boolean Status;
    ArrayList<Boolean> boollist = new ArrayList<>();

    /**
     * Held by reference from the constructor, so the setter calls and removals done here change
     * the caller's list as well.
     */
    ArrayList<AlarmGetSet> data;
    /**
     * A view outside the list that the adapter flags after each edit by setting its text colour to
     * colorAccent and its tag to true; nothing in this adapter resets it.
     */
    TextView track;

    public boolean isStatus() {
        return Status;
    }

    /**
     * Only stores the flag; rows already on screen keep their old colours and click behaviour
     * until something triggers a rebind, such as notifyDataSetChanged.
     */
    public void setStatus(boolean status) {
        Status = status;
    }

    public Alarm_adapter(Context ctx, ArrayList<AlarmGetSet> data, TextView track) {
        this.c = ctx;
        this.data = data;
        this.track = track;
    }

    @Override
    public recycleviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false so the row gets layout params from the
        // RecyclerView while the RecyclerView itself attaches the view.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_item_view, parent, false);
        return new Alarm_adapter.recycleviewholder(view);
    }

    /**
     * Caches the delete icon, the seven day labels and the time label of one alarm_item_view row
     * so each bind reuses them without further findViewById lookups.
     */
    public class recycleviewholder extends RecyclerView.ViewHolder {
        ImageView delete;
        public TextView Mon , Tue, Wed, Thu, Fri,Sat,Sun, time;

        public recycleviewholder(final View itemView) {
            super(itemView);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            Mon = (TextView) itemView.findViewById(R.id.mon);
            Tue = (TextView) itemView.findViewById(R.id.tue);
            Wed = (TextView) itemView.findViewById(R.id.wed);
            Thu = (TextView) itemView.findViewById(R.id.thu);
            Fri = (TextView) itemView.findViewById(R.id.fri);
            Sat = (TextView) itemView.findViewById(R.id.sat);
            Sun = (TextView) itemView.findViewById(R.id.sun);
            time = (TextView) itemView.findViewById(R.id.tv_time_id);
        }
    }

    @Override
    public void onBindViewHolder(final recycleviewholder holder, final int position) {
        Logs.e("booleanlist",boollist.toString());
        // the first alarm cannot be deleted
        if(position == 0){
            holder.delete.setVisibility(View.GONE);
        }else {
            // This branch is needed because holders are recycled; a holder last bound at position
            // 0 would otherwise keep its delete icon hidden on another row.
            holder.delete.setVisibility(View.VISIBLE);
        }

        // The time is black (#000000) when editing is enabled and grey (#949494) otherwise.
        if(Status==true) {
            holder.time.setTextColor(Color.parseColor("#000000"));
        }else {
            holder.time.setTextColor(Color.parseColor("#949494"));
        }
        DateFormats format = new DateFormats();
        // The stored time string, such as "07:05" written by the picker below, goes through
        // DateFormats.TimeDisplay before it is shown.
        holder.time.setText(format.TimeDisplay(data.get(position).getTime()));

        // Each day label is green #008B00 only when Status is true and that day's flag is set, and
        // grey #949494 in every other case; for example with Status true and getMon() false, Mon
        // is grey, and with Status false every day is grey whatever its flag.
        if(Status==true) {
            if (data.get(position).getMon() == true) {
                holder.Mon.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Mon.setTextColor(Color.parseColor("#949494"));

            }
        }else{
            holder.Mon.setTextColor(Color.parseColor("#949494"));
        }
        if(Status==true) {
            if (data.get(position).getTue() == true) {
                holder.Tue.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Tue.setTextColor(Color.parseColor("#949494"));

            }
        }else{
            holder.Tue.setTextColor(Color.parseColor("#949494"));
        }
        if(Status==true) {
            if (data.get(position).getWed() == true) {
                holder.Wed.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Wed.setTextColor(Color.parseColor("#949494"));

            }
        }else{
            holder.Wed.setTextColor(Color.parseColor("#949494"));
        }
        if(Status==true) {
            if (data.get(position).getThu() == true) {
                holder.Thu.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Thu.setTextColor(Color.parseColor("#949494"));

            }
        }else{
            holder.Thu.setTextColor(Color.parseColor("#949494"));
        }
        if(Status==true) {
            if (data.get(position).getFri() == true) {
                holder.Fri.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Fri.setTextColor(Color.parseColor("#949494"));

            }
        }else{
            holder.Fri.setTextColor(Color.parseColor("#949494"));
        }
        if(Status==true) {
            if (data.get(position).getSat() == true) {
                holder.Sat.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Sat.setTextColor(Color.parseColor("#949494"));

            }
        }else{
            holder.Sat.setTextColor(Color.parseColor("#949494"));
        }
        if(Status==true) {
            if (data.get(position).getSun() == true) {
                holder.Sun.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Sun.setTextColor(Color.parseColor("#949494"));
            }
        }else{
            holder.Sun.setTextColor(Color.parseColor("#949494"));
        }


        // Tapping the time opens a picker only in edit mode; the chosen time replaces this row's
        // time in the model.
        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status==true) {
                    int  mHour, mMinute;
                    // The picker starts at the current clock time rather than the alarm's stored
                    // time, and the final true argument makes it a 24-hour picker, so hourOfDay
                    // runs 0 to 23.
                    final Calendar calendar = Calendar.getInstance();
                    mHour = calendar.get(Calendar.HOUR_OF_DAY);
                    mMinute = calendar.get(Calendar.MINUTE);

                    // Launch Time Picker Dialog
                    TimePickerDialog timePickerDialog = new TimePickerDialog(c,
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {
                                    // The track view is flagged only once a time is actually set;
                                    // cancelling the dialog leaves it untouched.
                                    track.setTextColor(c.getResources().getColor(R.color.colorAccent));
                                    track.setTag(true);

                                    // Pads hour and minute to two digits: hourOfDay 7 and minute 5
                                    // become "07:05", while 13 and 30 become "13:30".
                                    String hour = "", min = "";
                                    if(hourOfDay<10){
                                        hour = "0"+hourOfDay;
                                    }else {
                                        hour = hourOfDay+"";
                                    }

                                    if(minute<10){
                                        min = "0"+minute;
                                    }else {
                                        min = minute+"";
                                    }

                                    // The row index captured at bind time picks the alarm to
                                    // update, and the rebind then redraws the new time through
                                    // TimePickerDialog-independent formatting in onBindViewHolder.
                                    data.get(position).setTime(hour+":" + min);
                                    notifyDataSetChanged();
                                }
                            }, mHour, mMinute, true);
                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();
                }
            }
        });


        // Every day label uses the same steps: flip that day's flag on the AlarmGetSet, recolour
        // the label at once, flag the track view, then rebind all rows so colours are redrawn from
        // the model.
        holder.Mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status == true) {
                    if (data.get(position).getMon()== true){
                        data.get(position).setMon(false);
                        holder.Mon.setTextColor(Color.parseColor("#949494"));

                    }else if (data.get(position).getMon()== false){
                        data.get(position).setMon(true);
                        holder.Mon.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);

                    // Rebinding every row also replaces each row's listeners, so the positions
                    // they captured stay in step with the list.
                    notifyDataSetChanged();
                }
            }
        });

        holder.Tue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status == true) {
                    if (data.get(position).getTue()== true){
                        data.get(position).setTue(false);
                        holder.Tue.setTextColor(Color.parseColor("#949494"));

                    }else if (data.get(position).getTue()== false){
                        data.get(position).setTue(true);
                        holder.Tue.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);

                    notifyDataSetChanged();
                }

            }
        });


        holder.Wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status == true) {
                    if (data.get(position).getWed()== true){
                        data.get(position).setWed(false);
                        holder.Wed.setTextColor(Color.parseColor("#949494"));

                    }else if (data.get(position).getWed()== false){
                        data.get(position).setWed(true);
                        holder.Wed.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);

                    notifyDataSetChanged();
                }
            }
        });
        holder.Thu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status == true) {
                    if (data.get(position).getThu()== true){
                        data.get(position).setThu(false);
                        holder.Thu.setTextColor(Color.parseColor("#949494"));

                    }else if (data.get(position).getThu()== false){
                        data.get(position).setThu(true);
                        holder.Thu.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);

                    notifyDataSetChanged();
                }
            }
        });
        holder.Fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status == true) {
                    if (data.get(position).getFri()== true){
                        data.get(position).setFri(false);
                        holder.Fri.setTextColor(Color.parseColor("#949494"));

                    }else if (data.get(position).getFri()== false){
                        data.get(position).setFri(true);
                        holder.Fri.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);

                    notifyDataSetChanged();
                }
            }
        });
        holder.Sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status == true) {
                    if (data.get(position).getSat()== true){
                        data.get(position).setSat(false);
                        holder.Sat.setTextColor(Color.parseColor("#949494"));

                    }else if (data.get(position).getSat()== false){
                        data.get(position).setSat(true);
                        holder.Sat.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);

                    notifyDataSetChanged();
                }
            }
        });
        holder.Sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status == true) {
                    if (data.get(position).getSun()== true){
                        data.get(position).setSun(false);
                        holder.Sun.setTextColor(Color.parseColor("#949494"));

                    }else if (data.get(position).getSun()== false){
                        data.get(position).setSun(true);
                        holder.Sun.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);

                    notifyDataSetChanged();
                }

            }
        });

        // Deleting is allowed only in edit mode; the delete icon itself is hidden on position 0
        // during binding.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Status == true) {
                    // Removes the alarm from the caller's list; after the rebind the later rows
                    // shift up one place and their new listeners capture the shifted indices.
                    data.remove(position);
                    track.setTextColor(c.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });


    }

    @Override
    public int getItemCount() {

        // The row count follows the shared list directly, so it drops by one right after a delete.
        return data.size();
    }


}
