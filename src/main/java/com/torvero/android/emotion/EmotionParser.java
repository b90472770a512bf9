/*
 * Converts emoticon strings in text into image spans. The constructor loads default_emotion_texts
 * and pairs each string by index with the drawable id in EmotionId's combined array, building a
 * map. It also compiles one alternation pattern from all the strings. replace scans a text with
 * that pattern and covers each match with an ImageSpan of the mapped drawable, leaving the
 * characters in place. Construction throws IllegalStateException if the two arrays differ in
 * length.
 */
package com.torvero.android.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.torvero.android.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionParser {
    public static final int DEFAULT_SMILEY_TEXTS = R.array.default_emotion_texts;
    public static final int[] DEFAULT_SMILEY_RES_IDS = EmotionId.getEmotionIds4OldVersion();
    private Context mContext;
    private String[] mEmotionTexts;
    private HashMap<String, Integer> mEmotionToRes;
    private Pattern mPattern;

    public EmotionParser(Context context) {
        this.mContext = context;
        this.mEmotionTexts = this.mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS);
        this.mEmotionToRes = buildEmotionToRes();
        this.mPattern = buildPattern();
    }

    private HashMap<String, Integer> buildEmotionToRes() {
        if (DEFAULT_SMILEY_RES_IDS.length != this.mEmotionTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap<String, Integer> emotionToRes = new HashMap(this.mEmotionTexts.length);
        for (int i = 0; i < this.mEmotionTexts.length; i++) {
            // With duplicate strings, the later index overwrites the earlier one in the map, so
            // the earlier drawable never shows.
            emotionToRes.put(this.mEmotionTexts[i], Integer.valueOf(DEFAULT_SMILEY_RES_IDS[i]));
        }
        return emotionToRes;
    }

    /**
     * Example: strings [a] and [b] give (\Q[a]\E|\Q[b]\E); quoting makes regex characters in the
     * strings match literally. Alternatives are tried in array order, so when one string is a
     * prefix of a later one, the earlier wins at a shared start.
     */
    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(this.mEmotionTexts.length * 3);
        patternString.append('(');
        for (String s : this.mEmotionTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Swaps the trailing '|' for the closing parenthesis.
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    public CharSequence replace(CharSequence text) {
        // Matching runs on the original text while spans go on this copy, which has the same
        // indices, so the offsets line up.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = this.mPattern.matcher(text);
        while (matcher.find()) {
            // Every match is one of the map's keys because the pattern was built from the same
            // strings, so get finds an entry for it.
            int resId = this.mEmotionToRes.get(matcher.group()).intValue();
            Drawable drawable = this.mContext.getResources().getDrawable(resId);
            if (drawable != null) {
                // Draws at four fifths of intrinsic size with integer division, starting 2 pixels
                // in: a 60 by 60 drawable gets bounds from (2,0) to (48,48).
                drawable.setBounds(2, 0, (drawable.getIntrinsicWidth() / 5) * 4, (drawable.getIntrinsicHeight() / 5) * 4);
            }
            // Exclusive at both ends, so text typed at either edge is not absorbed
            // into the image span.
            builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
