package com.ls.utalk.animations.egplus;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ls.utalk.R;
import com.ls.utalk.models.GameModelProxy;
import com.ls.utalk.views.CardHolderWidget;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents the basic class for displaying subsequent revealing of cards on screen.
 * This class refers to EasyGamePlus activity when displaying of cards uses some delay. For starting
 * the displaying, callers should call the method
 * {@link #revealNext(Animation.AnimationListener, GameModelProxy)} with Animation listener, that
 * displays the word after previous image is displayed.
 * @see Animation
 */

public abstract class RevealCardsAnimation {
    /**
     * Control ids in reveal order. Filled once at construction and emptied by getNextCtrlId.
     */
    private List<Integer> idList;
    private Activity activity;

    public RevealCardsAnimation(Activity activity) {
        this.activity = activity;
        this.idList = new LinkedList<Integer>();
        // Runs before any subclass field is initialized, so overrides must only call addCtrlId.
        // idList has to be assigned before this call.
        initializeIdList();
    }

    protected abstract void initializeIdList();

    /**
     * Displays a next image on the screen. As far, as this method is usually used as a
     * postDelayed, it has to get model on which proper image is provided, so that data when current
     * method call happened "reflects" condition when next card was "shot"
     * 
     * @param listener
     *            - animation listener used when revealing the cards
     * @param model
     *            - the model of the current game
     */
    public void revealNext(final Animation.AnimationListener listener, final GameModelProxy model) {
        // The id is taken now rather than inside the runnable, so the view and the model lookup
        // refer to the same control. It throws on an empty queue, so check shouldContinue first.
        final int ctrlId = getNextCtrlId();
        final CardHolderWidget image = (CardHolderWidget) getActivity().findViewById(ctrlId);

        // This post command guarantees, that animation will start running only
        // after GUI repaint
        // Without it the animation just "jumps" out and is displayed immediatly
        image.post(new Runnable() {

            public void run() {
                Animation animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.easygame_show_image);
                animation.setAnimationListener(listener);
                image.setImageBitmap(model.getImageForControl(ctrlId));
                image.setAnimation(animation);
            }
        });

    }

    // Returns true if still has images to show
    public boolean shouldContinue() {
        return idList.size() > 0;
    }

    void addCtrlId(int id) {
        idList.add(id);
    }

    // Removes and returns the id of the next control to reveal
    int getNextCtrlId() {
        return idList.remove(0);
    }

    Activity getActivity() {
        return activity;
    }

}
