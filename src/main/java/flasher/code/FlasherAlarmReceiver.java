package flasher.code;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import flasher.code.backgroundTasks.NewFlasherRefresh;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

/**
 * Fired by the alarm Flash_Me sets at the end time ("duration") of the user's flash. Once that
 * time has passed it switches the flash off on the server (off_flash.json), stores flash_status
 * false, cancels the alarm, tells the roster to refresh, and broadcasts "flasher" with its class
 * name so an open Flasher screen updates its switch and map.
 */
public class FlasherAlarmReceiver extends BroadcastReceiver {
    private String Use_DateFormat = "dd/MM/yyyy HH:mm";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context c = context.getApplicationContext();
        final SharedPreferences user_data = c.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!Expired(user_data.getString("duration", "")))
            return;
        final AlarmManager manager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(c).getRequestQueue();
        String url = Webservices.Base_url + "off_flash.json?status=false&old_city=" + Constants.CITY_TEMP + "&category=" + user_data.getString("category", "") + "&city=" + Constants.CITY_TEMP + "&userid=" + user_data.getString("flash_id", "");
        url = url.replace(" ", "%20");
        CustomJSONObjectRequest request = new CustomJSONObjectRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(CommonMethods.Decrypt(response));
                    if (obj.getString("category").equals("1")) {
                        user_data.edit().putBoolean("flash_status", false).commit();
                        manager.cancel(PendingIntent.getBroadcast(c, 1, new Intent(c, FlasherAlarmReceiver.class), 0));
                        new NewFlasherRefresh(c).execute();
                    }
                } catch (Exception e) {
                    Logs.e("FlasherAlarm", "e", e);
                }
                Intent flasherIntent = new Intent("flasher");
                Bundle bundle = new Bundle();
                bundle.putString("ClassName", FlasherAlarmReceiver.class.getName());
                flasherIntent.putExtras(bundle);
                c.sendBroadcast(flasherIntent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.e("FlasherAlarm", error.toString());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * True when the stored end time parses and is not later than now. A flash posted again
     * without an end time (duration "") is left on.
     */
    private boolean Expired(String duration) {
        if (TextUtils.isEmpty(duration))
            return false;
        try {
            return new SimpleDateFormat(Use_DateFormat).parse(duration).compareTo(new Date()) <= 0;
        } catch (ParseException e) {
            return false;
        }
    }
}
