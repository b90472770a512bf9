/*
 * Holds emoticon drawable resource ids in three fixed arrays. The first is a 28-entry base set,
 * and the second a 28-entry girl set in the same emotion order. The third is a 56-entry combined
 * array holding the base set followed by the girl set. The pager shows the first two as its pages,
 * while EmotionParser pairs the combined array index by index with the default_emotion_texts
 * strings. So entry 28 + k of the combined array must be the girl form of entry k, and the text
 * array must follow the same order. The getters return the arrays themselves, so a caller that
 * writes into one changes it for every other user.
 */
package com.torvero.android.emotion;

import com.torvero.android.R;

public final class EmotionId {
    /**
     * The base fields get no initializer here; the static block below fills them, and until it
     * runs they hold 0.
     */
    private static int angry;
    private static int awkward;
    private static int cat;
    private static int comeon;
    private static int cool;
    private static int cry;
    private static int curse;
    private static int cute;
    private static int doubt;
    private static int elation;
    private static int envy;
    private static int fastcry;
    private static int flower;
    private static int giddy;
    private static int goodnight;
    private static int jiong;
    private static int kiss;
    private static int laugh;
    private static int ohmy;
    private static int proud;
    private static int shutup;
    private static int shy;
    private static int sleep;
    private static int smile;
    private static int tired;
    private static int titter;
    private static int tongue;
    private static int wronged;
    /**
     * The girl fields are set inline, so they hold their ids before the static block and the array
     * initializers run.
     */
    private static int angry_girl = R.drawable.jface_girl_angry;
    private static int awkward_girl = R.drawable.jface_girl_awkward;
    private static int cat_girl = R.drawable.jface_girl_cat;
    private static int comeon_girl = R.drawable.jface_girl_comeon;
    private static int cool_girl = R.drawable.jface_girl_cool;
    private static int cry_girl = R.drawable.jface_girl_cry;
    private static int curse_girl = R.drawable.jface_girl_curse;
    private static int cute_girl = R.drawable.jface_girl_cute;
    private static int doubt_girl = R.drawable.jface_girl_doubt;
    private static int elation_girl = R.drawable.jface_girl_elation;
    private static int envy_girl = R.drawable.jface_girl_envy;
    private static int fastcry_girl = R.drawable.jface_girl_fastcry;
    private static int giddy_girl = R.drawable.jface_girl_giddy;
    private static int flower_girl = R.drawable.jface_girl_flower;
    private static int goodnight_girl = R.drawable.jface_girl_goodnight;
    private static int jiong_girl = R.drawable.jface_girl_jiong;
    private static int kiss_girl = R.drawable.jface_girl_kiss;
    private static int laugh_girl = R.drawable.jface_girl_laugh;
    private static int ohmy_girl = R.drawable.jface_girl_ohmy;
    private static int proud_girl = R.drawable.jface_girl_proud;
    private static int shutup_girl = R.drawable.jface_girl_shutup;
    private static int shy_girl = R.drawable.jface_girl_shy;
    private static int sleep_girl = R.drawable.jface_girl_sleep;
    private static int smile_girl = R.drawable.jface_girl_smile;
    private static int tired_girl = R.drawable.jface_girl_tired;
    private static int titter_girl = R.drawable.jface_girl_titter;
    private static int tongue_girl = R.drawable.jface_girl_tongue;
    private static int wronged_girl = R.drawable.jface_girl_wronged;

    static {
        angry = R.drawable.jface_angry;
        awkward = R.drawable.jface_awkward;
        cat = R.drawable.jface_cat;
        comeon = R.drawable.jface_comeon;
        cool = R.drawable.jface_cool;
        cry = R.drawable.jface_cry;
        curse = R.drawable.jface_curse;
        cute = R.drawable.jface_cute;
        doubt = R.drawable.jface_doubt;
        elation = R.drawable.jface_elation;
        envy = R.drawable.jface_envy;
        fastcry = R.drawable.jface_fastcry;
        giddy = R.drawable.jface_giddy;
        jiong = R.drawable.jface_jiong;
        kiss = R.drawable.jface_kiss;
        laugh = R.drawable.jface_laugh;
        ohmy = R.drawable.jface_ohmy;
        proud = R.drawable.jface_proud;
        shutup = R.drawable.jface_shutup;
        shy = R.drawable.jface_shy;
        sleep = R.drawable.jface_sleep;
        smile = R.drawable.jface_smile;
        tired = R.drawable.jface_tired;
        titter = R.drawable.jface_titter;
        tongue = R.drawable.jface_tongue;
        wronged = R.drawable.jface_wronged;
        flower = R.drawable.jface_flower;
        goodnight = R.drawable.jface_goodnight;
    }

    /**
     * Array order, not field order, sets each index: flower and goodnight come last, at 26 and 27,
     * though declared after fastcry. Example: index 13 is jiong.
     */
    private static int[] emotionIds = {angry, awkward, cat, comeon, cool, cry, curse, cute, doubt, elation, envy, fastcry, giddy, jiong, kiss, laugh, ohmy, proud, shutup, shy, sleep, smile, tired, titter, tongue, wronged, flower, goodnight};

    /**
     * Same emotion order as emotionIds, so emotionIds_girl[k] is the girl form of emotionIds[k]
     * and page offsets of 28 line up with the texts.
     */
    private static int[] emotionIds_girl = {angry_girl, awkward_girl, cat_girl, comeon_girl, cool_girl, cry_girl, curse_girl, cute_girl, doubt_girl, elation_girl, envy_girl, fastcry_girl, giddy_girl, jiong_girl, kiss_girl, laugh_girl, ohmy_girl, proud_girl, shutup_girl, shy_girl, sleep_girl, smile_girl, tired_girl, titter_girl, tongue_girl, wronged_girl, flower_girl, goodnight_girl};

    /**
     * Base entries 0 to 27, then girl entries 28 to 55, so index 28 is angry_girl and 55 is
     * goodnight_girl. EmotionParser checks the text array's length against this array's 56.
     */
    private static int[] emotionIds4OldVersion = {angry, awkward, cat, comeon, cool, cry, curse, cute, doubt, elation, envy, fastcry, giddy, jiong, kiss, laugh, ohmy, proud, shutup, shy, sleep, smile, tired, titter, tongue, wronged, flower, goodnight, angry_girl, awkward_girl, cat_girl, comeon_girl, cool_girl, cry_girl, curse_girl, cute_girl, doubt_girl, elation_girl, envy_girl, fastcry_girl, giddy_girl, jiong_girl, kiss_girl, laugh_girl, ohmy_girl, proud_girl, shutup_girl, shy_girl, sleep_girl, smile_girl, tired_girl, titter_girl, tongue_girl, wronged_girl, flower_girl, goodnight_girl};

    /**
     * Returns the shared array, not a copy.
     */
    public static int[] getEmotionIds() {
        return emotionIds;
    }

    public static int[] getEmotionIds_girl() {
        return emotionIds_girl;
    }

    public static int[] getEmotionIds4OldVersion() {
        return emotionIds4OldVersion;
    }

}
