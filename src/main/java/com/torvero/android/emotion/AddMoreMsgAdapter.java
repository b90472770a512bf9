/*
 * Backs a grid of four attachment cells: album, camera, position and status. The type array mList
 * chooses each cell's drawable and click code, and the parallel addWhat array gives its label.
 * getView sizes each image button from the session's screen width and density. It gives each
 * button a listener that posts a Message to the caller's Handler with what 100100 and an arg1 of 1
 * to 4, fixed per type in the switch. The handler's owner decides what each arg1 does. The status
 * cell is built like the others but is set to GONE.
 */
package com.torvero.android.emotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvero.android.R;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType.ADDMSG_TYPE;

public class AddMoreMsgAdapter extends BaseAdapter {
    private int imgViewWidth = 0;
    private int count = 0;
    private ADDMSG_TYPE[] mList;
    private Context mContext;
    private Handler mHandler;
    private String[] addWhat = {};

    public AddMoreMsgAdapter(Context ctx, Handler handler) {
        // mList and addWhat are parallel: addWhat[i] is the label under the cell of type mList[i],
        // so a reorder in one needs the same reorder in the other.
        this.mList = new ADDMSG_TYPE[]{ADDMSG_TYPE.ADD_PIC, ADDMSG_TYPE.ADD_VOICE, ADDMSG_TYPE.ADD_POSITION, ADDMSG_TYPE.ADD_STATUS};
        this.mContext = ctx;
        this.mHandler = handler;
        this.addWhat = new String[]{this.mContext.getString(R.string.photo), this.mContext.getString(R.string.takephoto), this.mContext.getString(R.string.position), this.mContext.getString(R.string.status)};
    }

    public int getCount() {
        return this.mList.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView may be a recycled cell of another type, so visibility, size, drawable, listener
     * and label are all set again on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_grid_add_msgtype, parent, false);
        }
        convertView.setVisibility(View.VISIBLE); // a recycled status cell comes back hidden
        ImageView imgbutton = (ImageView) convertView.findViewById(R.id.imgbutton);
        TextView addwhat = (TextView) convertView.findViewById(R.id.addwhat);
        LinearLayout.LayoutParams mLayoutParams;
        float density = JSession.getInstance().getDensity();
        int extraHeight = (int) (7.0f * density);
        int dmw = JSession.getInstance().getDMW();
        // The button is one 6.5th of the screen width wide and 7 density-scaled pixels taller than
        // wide; with width 1080 and density 3 it is 166 by 187 pixels.
        int imgWidth = (int) (((double) dmw) / 6.5d);
        mLayoutParams = new LinearLayout.LayoutParams(imgWidth, imgWidth + extraHeight);
        imgbutton.setLayoutParams(mLayoutParams);
        if (this.mList.length > 0) {
            switch (this.mList[position]) {
                case ADD_PIC:
                    imgbutton.setImageResource(R.drawable.addfrom_album);
                    imgbutton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Each click builds a new Message, because a Message passed to
                            // sendMessage belongs to the queue and must not be sent again.
                            Message msg = new Message();
                            msg.what = 100100;
                            msg.arg1 = 1;
                            AddMoreMsgAdapter.this.mHandler.sendMessage(msg);
                        }
                    });
                    break;
                case ADD_VOICE:
                    imgbutton.setImageResource(R.drawable.addfrom_camera);
                    imgbutton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = 100100;
                            // This cell shows the camera drawable and the takephoto label, and its
                            // clicks carry arg1 2.
                            msg.arg1 = 2;
                            AddMoreMsgAdapter.this.mHandler.sendMessage(msg);
                        }
                    });
                    break;
                case ADD_POSITION:
                    imgbutton.setImageResource(R.drawable.addposition);
                    imgbutton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = 100100;
                            msg.arg1 = 3;
                            AddMoreMsgAdapter.this.mHandler.sendMessage(msg);
                        }
                    });
                    break;
                case ADD_STATUS:
                    // Although hidden, this cell still receives its listener posting arg1 4, its
                    // drawable and its label below.
                    convertView.setVisibility(View.GONE);
                    imgbutton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = 100100;
                            msg.arg1 = 4;
                            AddMoreMsgAdapter.this.mHandler.sendMessage(msg);
                        }
                    });
                    imgbutton.setImageResource(R.drawable.addstatus);
                    break;
            }
            // position indexes addWhat directly, so it must stay below its length of 4, which
            // getCount bounds through mList.
            addwhat.setText(this.addWhat[position]);
        } else {
            convertView = null;
        }
        return convertView;
    }
}
