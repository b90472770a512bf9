/*
 * Shows one page of emoticons: each cell displays the drawable id found at its position in the
 * given array. Each cell is a square one eleventh of the session's screen width wide, and each
 * item's value is that drawable id.
 */
package com.torvero.android.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvero.android.R;
import com.torvero.android.data.JSession;

public class EmoteGridAdapter extends BaseAdapter {
    private int emotePadding = 0;
    private int emoteWidth = 0;
    private int emoteMargin = 0;
    private int[] emotionIds;
    private GridView EmoteGrid;
    private LayoutInflater mInflater;
    private int mLayout;

    public EmoteGridAdapter(Context context, int[] emotionids, View emotegrid) {
        this.mInflater = LayoutInflater.from(context);
        this.emotionIds = emotionids;
        float density = JSession.getInstance().getDensity();
        this.emotePadding = (int) (10.0f * density);
        int dmw = JSession.getInstance().getDMW();
        // Example: a screen 1080 pixels wide gives square cells 98 pixels on a side.
        this.emoteWidth = dmw / 11;
        this.emoteMargin = (((int) (((float) dmw) - (density * 70.0f))) / 3 - this.emoteWidth) / 2;
    }

    public int getCount() {
        return this.emotionIds.length;
    }

    public Object getItem(int position) {
        return Integer.valueOf(this.emotionIds[position]);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call and convertView is never reused; with a null root
        // the item's root gets no parent params, but the image keeps the params from its parent in
        // item_emotion.
        View view = this.mInflater.inflate(R.layout.item_emotion, null);
        ImageView iview = (ImageView) view.findViewById(R.id.imageEmotion);
        iview.setImageResource(this.emotionIds[position]);
        // This cast needs the image's parent in item_emotion to be a LinearLayout, otherwise it
        // throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iview.getLayoutParams();
        params.width = this.emoteWidth;
        params.height = this.emoteWidth;
        params.setMargins(0, 0, 0, 0);
        return view;
    }
}
