package com.cybeto;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * One-shot action: it returns true, so it completes in the same act() call that hides the actor.
 */
final class HideAction extends Action {

    HideAction(MainGame game) {
        super();
    }

    /**Sets a visible flag of the actor to false*/
    @Override
    public final boolean act(float delta) {
        getActor().setVisible(false);
        return true;
    }
}
