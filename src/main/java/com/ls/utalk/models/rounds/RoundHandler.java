/*
 * Sets up a card round from two things each subclass supplies: a layout resource and the ordered
 * ids of its card views. createLayout() must run first, because the later findViewById lookups
 * through the activity only find the cards once the layout is in the container. After that,
 * initCardToAnswerMap and initWidgetMap key answer ids and card widgets by view id, and
 * attachClickListeners gives each card its own listener.
 */
package com.ls.utalk.models.rounds;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ls.utalk.games.Question;
import com.ls.utalk.interfaces.IEasyGamePlusListenerFactory;
import com.ls.utalk.views.CardHolderWidget;

import java.util.Map;

abstract public class RoundHandler {
	private LayoutInflater inflater;
	private Activity activity;
	private LinearLayout cardLayoutContainer;
	
	abstract int getLayoutId();
	abstract int[] getCtrlIds();

	
	public RoundHandler(Activity activity, LinearLayout cardLayoutContainer) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.cardLayoutContainer = cardLayoutContainer;
	}
	
	public void createLayout() {
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.FILL_PARENT,
																		LinearLayout.LayoutParams.WRAP_CONTENT,
																		1.0f);		
		
		// Inflates with no parent, so the params above set its size inside the container.
		View view = inflater.inflate(getLayoutId(), null);
		
		// Clears the previous round's cards so only one card set is shown.
		cardLayoutContainer.removeAllViews();
		
		cardLayoutContainer.addView(view, layoutParams);
	}

	public void initCardToAnswerMap(Map<Integer, String> cardToAnswerMap, Question question) {
		cardToAnswerMap.clear();
		
		int [] ctrlIds = getCtrlIds();
		for (int index = 0; index < ctrlIds.length; index++) {
			// Position in the id array picks the answer: card i gets answer i, so the question
			// must supply answers 0 to n-1, for example 0 to 4 in a five-card round.
			cardToAnswerMap.put(ctrlIds[index], question.getAnswer(index).getId());
		}
	}
		
	public void initWidgetMap(Activity activity, Map<Integer, CardHolderWidget> widgetMap) {
		widgetMap.clear();
		
		int [] ctrlIds = getCtrlIds();
		for (int index = 0; index < ctrlIds.length; index++) {
			widgetMap.put(ctrlIds[index], (CardHolderWidget) activity.findViewById(ctrlIds[index]));
		}		
	}
	
	public void attachClickListeners(IEasyGamePlusListenerFactory listenerFactory) {
		int [] ctrlIds = getCtrlIds();
		for (int index = 0; index < ctrlIds.length; index++) {
			View view = activity.findViewById(ctrlIds[index]);
			
			// Each listener is made for one card id, so a click can be told apart by card.
			View.OnClickListener listener = listenerFactory.createCardClickListener(ctrlIds[index]);
			
			view.setOnClickListener(listener);
		}
	}
}
