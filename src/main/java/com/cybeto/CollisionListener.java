/*
 * Decides what happens when falling food touches a "finish" or "limit" body, and only while the
 * hero exists and is active. At the finish, inactive food is removed. Correct food adds 10 points,
 * and every tenth catch starts a new ready round. Wrong food ends the game. At the limit, correct
 * food ends the game and other food is removed. Bodies are queued in MainGame.deadBodies rather
 * than destroyed here, because this runs inside world.step while Box2D locks the world. render
 * destroys them once the world is unlocked.
 */
package com.cybeto;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Array;

final class CollisionListener implements ContactListener {

    private MainGame game;

    CollisionListener(MainGame game){
        this.game = game;
    }

    @Override
    public final void beginContact(Contact contact) {

        // Every colliding body must carry a BodyActor with a non-null name as user data, or the
        // name checks below throw.
        BodyActor a = (BodyActor) contact.getFixtureA().getBody().getUserData();
        BodyActor b = (BodyActor) contact.getFixtureB().getBody().getUserData();

        // Contacts are ignored before the game screen creates the hero, and whenever it is
        // inactive: before the ready prompt ends, after a level-up and after game over.
        if(game.hero != null && game.hero.active){
            if(a.getName().equals("food") && b.getName().equals("finish") || (b.getName().equals("food") && a.getName().equals("finish"))){

                // Fixture order is arbitrary, so a is swapped to always be the food side.
                if(!a.getName().equals("food")){
                    a = b;
                }
                // Food deactivated at a level-up earns nothing and is only cleared away.
                if(!a.active){
                    MainGame.deadBodies.add(a.body);
                    a.remove();
                }
                else if(a.correct){
                    MainGame.deadBodies.add(a.body);
                    a.remove();

                    // Restarts the score text's rise-and-fade, which render advances each frame.
                    game.scoreText.setScale(1.0f);
                    game.scoreText.setY(game.scoreBaseY);
                    game.scoreText.setAlpha(1.0f);

                    game.catchCount++;
                    game.score += 10;

                    if(!game.prefs.getBoolean("mute", false)) MainGame.assets.get("sndHit.mp3", Sound.class).play(0.5f);

                    // For example, the tenth correct catch moves catchCount from 9 to 10, which
                    // resets it to 0 and pauses play.
                    if(game.catchCount == 10){
                        game.catchCount = 0;
                        game.hero.active = false;
                        Array<BodyActor> food = SceneLoader.load("food", MainGame.stage.getRoot());
                        for (int i = 0; i < food.size; i++) {
                            food.get(i).active = false;
                        }

                        if(!game.prefs.getBoolean("mute", false)) MainGame.assets.get("sndLevel.mp3", Sound.class).play(0.3f);

                        // showReady picks a new required food and cancels spawning, and
                        // ReadyAction later reactivates the hero.
                        game.showReady();
                    }
                }
                else{

                    BodyActor text = game.gameOverGroup.findActor("txtGameOver");
                    text.region = new TextureRegion(MainGame.assets.get("txtWrong.png", Texture.class));

                    game.gameOver();
                }
            }
            else if(a.getName().equals("food") && b.getName().equals("limit") || (b.getName().equals("food") && a.getName().equals("limit"))){

                if(!a.getName().equals("food")){
                    a = b;
                }
                // As at the finish, stale food from a level-up is just removed.
                if(!a.active){
                    MainGame.deadBodies.add(a.body);
                    a.remove();
                }
                else if(a.correct){

                    BodyActor text = game.gameOverGroup.findActor("txtGameOver");
                    text.region = new TextureRegion(MainGame.assets.get("txtLost.png", Texture.class));

                    game.gameOver();
                }
                else{
                    MainGame.deadBodies.add(a.body);
                    a.remove();
                }
            }
        }
    }

    @Override
    public final void endContact(Contact contact) {}

    @Override
    public final void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public final void postSolve(Contact contact, ContactImpulse impulse) {}
}
