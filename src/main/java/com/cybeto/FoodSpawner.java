/*
 * Throws one food per run and reschedules itself, so spawning repeats until spawnTask is
 * cancelled.
 */
package com.cybeto;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;

final class FoodSpawner extends Timer.Task {

    private MainGame game;

    FoodSpawner(MainGame game){
        super();
        this.game = game;
    }

    @Override
    public final void run() {

        // Rounding gives 0, 1 or 2, with 1 twice as likely. For example, 0.3 * 2 = 0.6 rounds to
        // 1.
        int type = (int) Math.round(Math.random() * 2);

        BodyActor food = SceneLoader.load("food", game.levelJson, MainGame.stage.getRoot()).first();
        food.body.applyAngularImpulse((float) (-50 + (Math.random() * 100)), true);
        food.body.applyLinearImpulse(new Vector2(-230, 310), food.body.getPosition(), true);
        food.region = game.foodRegions.get(type);
        // CollisionListener scores or fails on this flag.
        food.correct = type == game.readyIndex;
        food.setZIndex(game.hero.getZIndex());

        if(!game.prefs.getBoolean("mute", false)) MainGame.assets.get("sndPush.mp3", Sound.class).play(0.9f);

        // Next throw comes 0.3 to 0.6 seconds later.
        Timer.schedule(game.spawnTask, (float) (0.3f + (Math.random() * 0.3f)));
    }
}
