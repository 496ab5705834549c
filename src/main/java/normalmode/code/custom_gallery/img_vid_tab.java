/*
 * Builds the photo and video tab screen. It creates a PagerSlidingTabStrip in code, adds it to a
 * LinearLayout placeholder from its layout, and links it to a ViewPager whose pages come from
 * view_pager_adapter. The adapter receives the activity's fragment manager and the activity
 * itself.
 */
package normalmode.code.custom_gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

import net.calbenor.R;

import normalmode.code.custom_gallery.adapters.view_pager_adapter;

public class img_vid_tab extends Fragment {
    view_pager_adapter adapter;
    ViewPager viewPager;
    LinearLayout tabStrip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.img_vid_tab, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabStrip = (LinearLayout) view.findViewById(R.id.tabhost);
        PagerSlidingTabStrip pagerSlidingTabStrip = new PagerSlidingTabStrip(getActivity());
        // The 140 height is in raw pixels, as are the text size, divider padding and indicator
        // height set below, so the strip's physical size varies with screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 140);
        pagerSlidingTabStrip.setLayoutParams(params);
        // Stretches the tabs to share the full strip width evenly.
        pagerSlidingTabStrip.setShouldExpand(true);
        pagerSlidingTabStrip.setAllCaps(true);
        pagerSlidingTabStrip.setTextSize(40);
        pagerSlidingTabStrip.setTextColor(Color.GRAY);
        pagerSlidingTabStrip.setDividerColor(Color.GRAY);
        pagerSlidingTabStrip.setDividerPadding(40);
        pagerSlidingTabStrip.setIndicatorColor(Color.GRAY);
        pagerSlidingTabStrip.setIndicatorHeight(15);
        pagerSlidingTabStrip.setUnderlineColor(Color.GRAY);

        // The adapter must be set on the pager before setViewPager. The strip reads that adapter
        // to build its tabs and throws if the pager has none.
        adapter = new view_pager_adapter(getActivity().getSupportFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        pagerSlidingTabStrip.setViewPager(viewPager);

        // The strip appears only once it is added to the placeholder LinearLayout.
        tabStrip.addView(pagerSlidingTabStrip);
        return view;
    }
}
