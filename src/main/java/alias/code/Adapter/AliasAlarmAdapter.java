/*
 * Shows an editable list of alarms, one row per AlarmGetSet, each with its time, seven day labels
 * and a delete icon. The Status flag, set from outside through setStatus, switches the whole list
 * between editable and read-only. When it is false, every label is grey and all taps are ignored.
 * Each edit changes the AlarmGetSet objects in the list passed to the constructor. It also colours
 * the caller's track TextView with the accent colour, sets that view's tag to true, and calls
 * notifyDataSetChanged so every row is rebound. The first row never shows a delete icon.
 */
package alias.code.Adapter;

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

public class AliasAlarmAdapter extends RecyclerView.Adapter<AliasAlarmAdapter.recycleviewholder> {
    ArrayList<AlarmGetSet> data;
    Context context;
    ArrayList<Boolean> boollist = new ArrayList<>();
    /**
     * The caller owns this view. Every edit here sets it to the accent colour with tag true, so
     * code holding it can tell that an edit happened.
     */
    TextView track;
    /**
     * Editing is on when this is true. It starts false, so the list is read-only until
     * setStatus(true) is called.
     */
    boolean Status;

    public AliasAlarmAdapter(Context context, ArrayList<AlarmGetSet> data, TextView track) {
        this.context = context;
        this.data = data;
        this.track = track;
    }

    public boolean isStatus() {
        return Status;
    }

    /**
     * This does not redraw anything; rows pick up a new value only when they are next bound, so
     * the caller has to notify the adapter after changing it.
     */
    public void setStatus(boolean status) {
        Status = status;
    }

    @Override
    public recycleviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row's XML layout attributes are
        // resolved against the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_item_view, parent, false);
        return new recycleviewholder(v);
    }

    @Override
    public void onBindViewHolder(recycleviewholder holder, final int position) {

        Logs.e("booleanlist", boollist.toString());

        // Row 0 hides its delete icon, so the first alarm can be edited but not removed from this
        // list.
        if (position == 0) {
            holder.delete.setVisibility(View.GONE);

        } else {
            holder.delete.setVisibility(View.VISIBLE);
        }
        // The time is black (#000000) while editable and grey (#949494) while read-only.
        if (Status) {
            holder.time.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.time.setTextColor(Color.parseColor("#949494"));
        }
        // Times set through the picker below are stored as zero-padded "HH:mm" strings, and
        // DateFormats.TimeDisplay converts them for display.
        holder.time.setText(new DateFormats().TimeDisplay(data.get(position).getTime()));
        // Each day label is green (#008B00) only when editing is on and that day is set; otherwise
        // it is grey. A read-only list therefore shows no day as selected.
        if (Status) {
            if (data.get(position).getMon()) {
                holder.Mon.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Mon.setTextColor(Color.parseColor("#949494"));
            }
        } else {
            holder.Mon.setTextColor(Color.parseColor("#949494"));
        }
        if (Status) {
            if (data.get(position).getTue()) {
                holder.Tue.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Tue.setTextColor(Color.parseColor("#949494"));
            }
        } else {
            holder.Tue.setTextColor(Color.parseColor("#949494"));
        }
        if (Status) {
            if (data.get(position).getWed()) {
                holder.Wed.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Wed.setTextColor(Color.parseColor("#949494"));
            }
        } else {
            holder.Wed.setTextColor(Color.parseColor("#949494"));
        }
        if (Status) {
            if (data.get(position).getThu()) {
                holder.Thu.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Thu.setTextColor(Color.parseColor("#949494"));
            }
        } else {
            holder.Thu.setTextColor(Color.parseColor("#949494"));
        }
        if (Status) {
            if (data.get(position).getFri()) {
                holder.Fri.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Fri.setTextColor(Color.parseColor("#949494"));
            }
        } else {
            holder.Fri.setTextColor(Color.parseColor("#949494"));
        }

        if (Status) {
            if (data.get(position).getSat()) {
                holder.Sat.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Sat.setTextColor(Color.parseColor("#949494"));
            }
        } else {
            holder.Sat.setTextColor(Color.parseColor("#949494"));
        }

        if (Status) {
            if (data.get(position).getSun()) {
                holder.Sun.setTextColor(Color.parseColor("#008B00"));
            } else {
                holder.Sun.setTextColor(Color.parseColor("#949494"));
            }
        } else {
            holder.Sun.setTextColor(Color.parseColor("#949494"));
        }
        // Listeners are rebuilt at every bind and capture position. The captured value stays
        // current because each edit calls notifyDataSetChanged, which rebinds all rows with fresh
        // positions.
        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status) {
                    // The picker opens at the current clock time, not at the alarm's stored time,
                    // and runs in 24-hour mode.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);

                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            track.setTextColor(context.getResources().getColor(R.color.colorAccent));
                            track.setTag(true);
                            String h, m;
                            // Both parts are zero-padded: hour 7 and minute 5 become "07:05",
                            // while 14 and 30 become "14:30".
                            if (selectedHour < 10) {
                                h = "0" + selectedHour;
                            } else {
                                h = selectedHour + "";
                            }
                            if (selectedMinute < 10) {
                                m = "0" + selectedMinute;
                            } else {
                                m = selectedMinute + "";
                            }
                            // The time in the caller's AlarmGetSet is overwritten, and the
                            // following rebind formats it through TimeDisplay.
                            data.get(position).setTime(h + ":" + m);
                            notifyDataSetChanged();
                        }
                    }, hour, minute, true);//Yes 24 hour time
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();

                }
            }
        });
        holder.Mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status) {
                    // Each day tap flips that day's flag and recolours the label at once. The
                    // notifyDataSetChanged that follows rebinds the row and applies the same
                    // colour again. Tue to Sun below follow the same pattern.
                    if (data.get(position).getMon()) {
                        data.get(position).setMon(false);
                        holder.Mon.setTextColor(Color.parseColor("#949494"));
                    } else {
                        data.get(position).setMon(true);
                        holder.Mon.setTextColor(Color.parseColor("#008B00"));
                    }
                    // This is the same change signal on track that a time edit sends.
                    track.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });
        holder.Tue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status) {
                    if (data.get(position).getTue()) {
                        data.get(position).setTue(false);
                        holder.Tue.setTextColor(Color.parseColor("#949494"));
                    } else {
                        data.get(position).setTue(true);
                        holder.Tue.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });
        holder.Wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status) {
                    if (data.get(position).getWed()) {
                        data.get(position).setWed(false);
                        holder.Wed.setTextColor(Color.parseColor("#949494"));
                    } else {
                        data.get(position).setWed(true);
                        holder.Wed.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });
        holder.Thu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status) {
                    if (data.get(position).getThu()) {
                        data.get(position).setThu(false);
                        holder.Thu.setTextColor(Color.parseColor("#949494"));
                    } else {
                        data.get(position).setThu(true);
                        holder.Thu.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });
        holder.Fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status) {
                    if (data.get(position).getFri()) {
                        data.get(position).setFri(false);
                        holder.Fri.setTextColor(Color.parseColor("#949494"));
                    } else {
                        data.get(position).setFri(true);
                        holder.Fri.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });
        holder.Sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status) {
                    if (data.get(position).getSat()) {
                        data.get(position).setSat(false);
                        holder.Sat.setTextColor(Color.parseColor("#949494"));
                    } else {
                        data.get(position).setSat(true);
                        holder.Sat.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });
        holder.Sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status) {
                    if (data.get(position).getSun()) {
                        data.get(position).setSun(false);
                        holder.Sun.setTextColor(Color.parseColor("#949494"));
                    } else {
                        data.get(position).setSun(true);
                        holder.Sun.setTextColor(Color.parseColor("#008B00"));

                    }
                    track.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status) {
                    // The item is removed at the position captured at bind. The full rebind that
                    // follows moves later rows up and gives their listeners the new positions. Row
                    // 0 cannot reach this code, because its icon is hidden.
                    data.remove(position);
                    track.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    track.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Holds the seven day labels, the time label and the delete icon. They are looked up once per
     * holder and reused each time the holder is rebound.
     */
    public class recycleviewholder extends RecyclerView.ViewHolder {
        public TextView Mon, Tue, Wed, Thu, Fri, Sat, Sun, time;

        ImageView delete;

        public recycleviewholder(View v) {
            super(v);
            delete = (ImageView) v.findViewById(R.id.delete);
            Mon = (TextView) v.findViewById(R.id.mon);
            Tue = (TextView) v.findViewById(R.id.tue);
            Wed = (TextView) v.findViewById(R.id.wed);
            Thu = (TextView) v.findViewById(R.id.thu);
            Fri = (TextView) v.findViewById(R.id.fri);
            Sat = (TextView) v.findViewById(R.id.sat);
            Sun = (TextView) v.findViewById(R.id.sun);
            time = (TextView) v.findViewById(R.id.tv_time_id);


        }
    }


}
