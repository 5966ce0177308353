/*
 * Builds, for each game, a map from round constant to the reveal animation for that round. In the
 * easy game, round 1 reveals four cards and each later round one more, up to eight; in the hard
 * game, two up to six.
 */
package com.ls.utalk.animations.egplus;

import android.app.Activity;

import com.ls.utalk.Constants;

import java.util.HashMap;
import java.util.Map;

public class RevealAnimationFactory {

    public static Map<Integer, RevealCardsAnimation> createForEasyGame(Activity activity) {
        // Revealing removes ids from an animation's list, so a map whose animations have run is
        // used up; call again for fresh ones.
        Map<Integer, RevealCardsAnimation> map = new HashMap<Integer, RevealCardsAnimation>();
        map.put(Constants.ROUND_1, new RevealFourCardsAnimation(activity));
        map.put(Constants.ROUND_2, new RevealFiveCardsAnimation(activity));
        map.put(Constants.ROUND_3, new RevealSixCardsAnimation(activity));
        map.put(Constants.ROUND_4, new RevealSevenCardsAnimation(activity));
        map.put(Constants.ROUND_5, new RevealEightCardsAnimation(activity));
        return map;
    }

    public static Map<Integer, RevealCardsAnimation> createForHardGame(Activity activity) {
        Map<Integer, RevealCardsAnimation> map = new HashMap<Integer, RevealCardsAnimation>();
        map.put(Constants.ROUND_1, new RevealTwoCardsAnimation(activity));
        map.put(Constants.ROUND_2, new RevealThreeCardsAnimation(activity));
        map.put(Constants.ROUND_3, new RevealFourCardsAnimation(activity));
        map.put(Constants.ROUND_4, new RevealFiveCardsAnimation(activity));
        map.put(Constants.ROUND_5, new RevealSixCardsAnimation(activity));
        return map;
    }

}
