/*
 * Supplies a two-page pager of emoticon grids and turns taps into text inserted into an EditText.
 * The constructor inflates both pages once and attaches a click listener to each. It then gives
 * each page an EmoteGridAdapter fed from EmotionId: the base set on page 0 and the girl set on
 * page 1. A tap picks the emoticon string by page and position from default_emotion_texts.
 * EmotionParser turns that string into an image span, and the result is inserted at the cursor.
 * The pager callbacks only add and remove the same two prebuilt views for the life of the adapter.
 */
package com.torvero.android.emotion;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;

import com.torvero.android.R;

import java.util.ArrayList;
import java.util.List;

public class EmoteViewPagerAdapter extends PagerAdapter {
    private List<View> gridViews = new ArrayList();
    private Context mContext;
    private EditText editMsg;
    private String[] emotionTexts;
    private GridView[] statusViews;
    private LayoutInflater layoutInflater;

    public EmoteViewPagerAdapter(Context ctx, EditText editmsg) {
        this.mContext = ctx;
        // For the second page this array needs at least 56 entries, since page 1 reads position +
        // 28. The parser built on each tap also needs its length to equal 56, the size of
        // EmotionId's combined array.
        this.emotionTexts = this.mContext.getResources().getStringArray(R.array.default_emotion_texts);
        this.editMsg = editmsg;
        this.layoutInflater = LayoutInflater.from(this.mContext);
        GridView emoteGrid1 = (GridView) this.layoutInflater.inflate(R.layout.grid_emotion, null);
        GridView emoteGrid2 = (GridView) this.layoutInflater.inflate(R.layout.grid_emotion, null);
        this.gridViews.add(emoteGrid1);
        this.gridViews.add(emoteGrid2);
        emoteGrid1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new parser is built on every tap, so the text array is reread and the pattern
                // recompiled each time.
                EmotionParser mParser = new EmotionParser(EmoteViewPagerAdapter.this.mContext);
                int cursor = EmoteViewPagerAdapter.this.editMsg.getSelectionStart();
                Editable edit = EmoteViewPagerAdapter.this.editMsg.getText();
                // Inserts at the selection start; the parser wraps the string in an ImageSpan, so
                // the field shows the image while its text keeps the emoticon string. Example:
                // tapping position 3 on page 0 inserts text 3.
                edit.insert(cursor, mParser.replace(EmoteViewPagerAdapter.this.emotionTexts[position]));
            }
        });
        emoteGrid2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmotionParser mParser = new EmotionParser(EmoteViewPagerAdapter.this.mContext);
                int cursor = EmoteViewPagerAdapter.this.editMsg.getSelectionStart();
                Editable edit = EmoteViewPagerAdapter.this.editMsg.getText();
                // texts of the second page follow the 28 texts of the first page
                edit.insert(cursor, mParser.replace(EmoteViewPagerAdapter.this.emotionTexts[position + 28]));
            }
        });
        int[] firstPageIds = EmotionId.getEmotionIds();
        int[] secondPageIds = EmotionId.getEmotionIds_girl();
        List<int[]> pageIds = new ArrayList();
        pageIds.add(firstPageIds);
        pageIds.add(secondPageIds);
        // Page i of gridViews gets id array pageIds.get(i). The listeners above assume page 0 holds the
        // first emoticon set.
        for (int i = 0; i < pageIds.size(); i++) {
            EmoteGridAdapter mEmoteGridAdapter = new EmoteGridAdapter(this.mContext, pageIds.get(i), this.gridViews.get(i));
            // The adapter goes on the view with id egrid inside page i. findViewById checks the
            // page root first, so the adapter and the listener set above share one grid only when
            // the root carries that id.
            GridView sgrid = (GridView) this.gridViews.get(i).findViewById(R.id.egrid);
            sgrid.setAdapter(mEmoteGridAdapter);
        }
    }

    public int getItemPosition(Object object) {
        // The default PagerAdapter result keeps each page in place when the data set is reported
        // as changed.
        return super.getItemPosition(object);
    }

    public int getCount() {
        return this.gridViews.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the stored view itself and returns it as the page key, which is why
        // isViewFromObject compares by identity.
        container.addView(this.gridViews.get(position));
        return this.gridViews.get(position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves the container but stays in gridViews, so the next instantiateItem at
        // this position adds the same view again.
        if (this.gridViews.get(position) != null) {
            container.removeView(this.gridViews.get(position));
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
