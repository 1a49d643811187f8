/*
 * An ImageView that shows one of three images by its selection state: setImageSource supplies the
 * images, and setState records the state and redraws at once.
 */
package com.dravabex.security.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A three-state select box: none, some or all of its group selected, each with its own image.
 */
public class GroupSelectBox extends ImageView {
    public enum State {
        NONE_SELECTED, MULT_SELECTED, ALL_SELECTED
    }

    private State state = State.NONE_SELECTED;
    private int noneRes;
    private int multRes;
    private int allRes;

    public GroupSelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSource(int noneRes, int multRes, int allRes) {
        this.noneRes = noneRes;
        this.multRes = multRes;
        this.allRes = allRes;
        // Re-applies the current state so new images take effect now; until this runs, each
        // resource field holds 0.
        setState(state);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // Any state other than ALL_SELECTED or MULT_SELECTED, null included, shows the none image.
        if (state == State.ALL_SELECTED) {
            setImageResource(allRes);
        } else if (state == State.MULT_SELECTED) {
            setImageResource(multRes);
        } else {
            setImageResource(noneRes);
        }
    }
}
