/*
 * Builds a map from round key to the handler that lays out that round's cards, with one preset per
 * difficulty. Both presets fill the same five round keys with new handlers bound to the given
 * activity and container. The easy-plus preset gives four to eight cards and the hard preset gives
 * two to six. For example, ROUND_1 gets four cards in easy-plus and two in hard.
 */
package com.ls.utalk.models.rounds;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ls.utalk.Constants;

import java.util.HashMap;
import java.util.Map;

public class RoundFactory {
	public static Map<Integer, RoundHandler> createForEasyGamePlus(Activity activity, LinearLayout cardLayoutContainer) {
		
		Map<Integer, RoundHandler> rounds = new HashMap<Integer, RoundHandler>();
		
		rounds.put(Constants.ROUND_1, new RoundFourCardsHandler(activity, cardLayoutContainer));
		rounds.put(Constants.ROUND_2, new RoundFiveCardsHandler(activity, cardLayoutContainer));
		rounds.put(Constants.ROUND_3, new RoundSixCardsHandler(activity, cardLayoutContainer));
		rounds.put(Constants.ROUND_4, new RoundSevenCardsHandler(activity, cardLayoutContainer));
		rounds.put(Constants.ROUND_5, new RoundEightCardsHandler(activity, cardLayoutContainer));
		
		return rounds;
	}
	
	public static Map<Integer, RoundHandler> createForHardGame(Activity activity, LinearLayout cardLayoutContainer) {
		
		Map<Integer, RoundHandler> rounds = new HashMap<Integer, RoundHandler>();
		
		rounds.put(Constants.ROUND_1, new RoundTwoCardsHandler(activity, cardLayoutContainer));
		rounds.put(Constants.ROUND_2, new RoundThreeCardsHandler(activity, cardLayoutContainer));
		rounds.put(Constants.ROUND_3, new RoundFourCardsHandler(activity, cardLayoutContainer));
		rounds.put(Constants.ROUND_4, new RoundFiveCardsHandler(activity, cardLayoutContainer));
		rounds.put(Constants.ROUND_5, new RoundSixCardsHandler(activity, cardLayoutContainer));
		
		return rounds;
	}
}
