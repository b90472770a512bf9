/*
 * Shows one cell per status. Cells are built once and then reused through convertView, with the
 * icon as child 0 and the name as child 1. A tap sends a message to the owner's handler.
 */
package com.torvero.android.emotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 状态选择页里的一格：图标加名字。点一格向mHandler发 what=STATUS_CHOSEN，
 * arg1为图标资源id，obj为状态名，由handler的主人发出状态消息。
 */
public class MyStatusGridAdapter extends BaseAdapter {
    public static final int STATUS_CHOSEN = 100101;
    private Context mContext;
    private Handler mHandler;
    private int[] icons;
    private String[] names;

    public MyStatusGridAdapter(Context ctx, Handler handler, int[] icons, String[] names) {
        this.mContext = ctx;
        this.mHandler = handler;
        this.icons = icons;
        this.names = names;
    }

    public int getCount() {
        // The count comes from icons, so names must be at least as long, or binding a cell throws
        // ArrayIndexOutOfBoundsException.
        return this.icons.length;
    }

    public Object getItem(int position) {
        return this.names[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast holds because the only views this grid gets back for reuse are the
        // LinearLayouts built below.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(this.mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.addView(new ImageView(this.mContext));
            TextView name = new TextView(this.mContext);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
        }
        ((ImageView) cell.getChildAt(0)).setImageResource(this.icons[position]);
        ((TextView) cell.getChildAt(1)).setText(this.names[position]);
        // The listener is set again on every bind, so a reused cell reports its current position
        // and not the one it was first built for.
        cell.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // arg2 is always 0; the receiver reads the icon from arg1 and the name from obj.
                Message msg = mHandler.obtainMessage(STATUS_CHOSEN, icons[position], 0, names[position]);
                mHandler.sendMessage(msg);
            }
        });
        return cell;
    }
}
