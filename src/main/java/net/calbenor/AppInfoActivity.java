package net.calbenor;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

import util.CommonMethods;

public class AppInfoActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appinfo);

        // Setting the status bar colour needs API 21. The bar must draw its own background and
        // must not be translucent, or the colour does not show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        TextView txtversion=(TextView)findViewById(R.id.VersionText);
        txtversion.setText(CommonMethods.getVersionApp(getApplicationContext()));

        // The notice shows only the starting year during that year. In later years it shows a
        // range ending in the current year.
        int year= Calendar.getInstance().get(Calendar.YEAR);
        String copyRight=String.format(getString(R.string.app_copy_right),"2017");
        if (year>2017)
        {
            String copyRightText=("2017-"+year);
            copyRight=String.format(getString(R.string.app_copy_right),copyRightText);
        }
        TextView txtcopyright=(TextView)findViewById(R.id.CopyRightText);
        txtcopyright.setText(copyRight);


    }
}
