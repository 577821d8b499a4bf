package com.cybeto;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Timer;

/**
 * Final step of the ready prompt: it hides the text, lets contacts count and starts spawning.
 */
final class ReadyAction extends Action{

    private MainGame game;

    ReadyAction(MainGame game){
        super();
        this.game = game;
    }

    /**Hides the actor, activates the hero and starts spawning food*/
    @Override
    public final boolean act(float delta) {

        getActor().setVisible(false);
        game.hero.active = true;

        // A zero delay starts spawning on the Timer's next update.
        Timer.schedule(game.spawnTask, 0);

        return true;
    }
}
