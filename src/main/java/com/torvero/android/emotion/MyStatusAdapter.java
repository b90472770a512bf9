/*
 * Supplies a two-page pager of status grids. The constructor inflates both grid_status pages and
 * splits the stauts_name strings into groups of eight. For each icon array in iconSets it attaches
 * a MyStatusGridAdapter to page j, passing the caller's Handler, that icon array and name group j.
 * The pager callbacks add and remove these same two prebuilt views, using each view itself as its
 * page key.
 */
package com.torvero.android.emotion;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torvero.android.R;
import com.torvero.android.data.ModeType.MYSTATUS_TYPE;

import java.util.ArrayList;
import java.util.List;

public class MyStatusAdapter extends PagerAdapter {
    private MYSTATUS_TYPE[] mList;
    private Context mContext;
    private Handler mHandler;
    private List<View> gridViews = new ArrayList();
    private LayoutInflater layoutInflater;
    private int Count = 0;

    public MyStatusAdapter(Context ctx, Handler handler) {
        this.mList = new MYSTATUS_TYPE[]{MYSTATUS_TYPE.WATCH_TV, MYSTATUS_TYPE.ON_ROAD, MYSTATUS_TYPE.PLAY_GAME, MYSTATUS_TYPE.HAVE_MEAL, MYSTATUS_TYPE.AT_SCHOOL, MYSTATUS_TYPE.AT_OFFICE, MYSTATUS_TYPE.IN_MEETING, MYSTATUS_TYPE.MISSING_YOU, MYSTATUS_TYPE.ANGRY, MYSTATUS_TYPE.HUNGREY, MYSTATUS_TYPE.GOSHOPING, MYSTATUS_TYPE.WASH_MYSELF, MYSTATUS_TYPE.POOP, MYSTATUS_TYPE.GOOD_MORNING, MYSTATUS_TYPE.HAVE_A_CALL, MYSTATUS_TYPE.GOOD_NIGHT};
        this.mHandler = handler;
        this.mContext = ctx;
        this.layoutInflater = LayoutInflater.from(this.mContext);
        GridView statusView1 = (GridView) this.layoutInflater.inflate(R.layout.grid_status, null);
        GridView statusView2 = (GridView) this.layoutInflater.inflate(R.layout.grid_status, null);
        this.gridViews.add(statusView1);
        this.gridViews.add(statusView2);
        List<int[]> iconSets = new ArrayList();
        String[] statusName = this.mContext.getResources().getStringArray(R.array.stauts_name);
        List<String[]> nameSets = new ArrayList();
        // status names are grouped eight per page
        int groupCount = statusName.length / 8;
        // Integer division drops a partial group: 16 names give 2 groups, and 20 names also give
        // 2, leaving names 16 to 19 in no group.
        for (int i = 0; i < groupCount; i++) {
            // Group i holds names 8i to 8i + 7, so group 1 is names 8 to 15.
            nameSets.add(new String[]{statusName[(i * 8) + 0], statusName[(i * 8) + 1], statusName[(i * 8) + 2], statusName[(i * 8) + 3], statusName[(i * 8) + 4], statusName[(i * 8) + 5], statusName[(i * 8) + 6], statusName[(i * 8) + 7]});
        }
        for (int j = 0; j < iconSets.size(); j++) {
            // Page j pairs icon array iconSets.get(j) with name group nameSets.get(j), so nameSets
            // needs at least as many groups as iconSets has arrays.
            MyStatusGridAdapter mStatusGridAdapter = new MyStatusGridAdapter(this.mContext, this.mHandler, iconSets.get(j), nameSets.get(j));
            // findViewById checks the page root first, so the grid found here may be the page root
            // itself if it carries the sgrid id.
            GridView sgrid = (GridView) this.gridViews.get(j).findViewById(R.id.sgrid);
            sgrid.setAdapter(mStatusGridAdapter);
        }
    }

    /**
     * The default PagerAdapter result keeps each page in place when the data set is reported as
     * changed.
     */
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    public int getCount() {
        return this.gridViews.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the stored view itself and returns it as the key that isViewFromObject compares by
        // identity.
        container.addView(this.gridViews.get(position));
        return this.gridViews.get(position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves the container but stays in gridViews, so the next instantiateItem adds
        // the same view again.
        if (this.gridViews.get(position) != null) {
            container.removeView(this.gridViews.get(position));
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
