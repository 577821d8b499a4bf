package com.cybeto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Timer;

/**
 * Does the job of the touched actor, found by its name: the buttons of both screens and the play
 * area ("control"). It also receives the keys, for the back key.
 */
final class GameInputListener extends InputListener {

    private MainGame game;

    GameInputListener(MainGame game){
        super();
        this.game = game;
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

        String name = event.getListenerActor().getName();

        // Holding the play area opens the jaws, see MainGame.render().
        if(name.equals("control")){
            game.playing = true;
            return true;
        }

        if(!game.prefs.getBoolean("mute", false)) MainGame.assets.get("sndBtn.mp3", Sound.class).play();

        if(name.equals("btnStart") || name.equals("btnRestart")){
            game.loadScreen("game");
        }
        else if(name.equals("btnBack")){
            game.loadScreen("main");
        }
        else if(name.equals("btnQuit")){
            back();
        }
        else if(name.equals("btnSound")){
            game.prefs.putBoolean("mute", false);
            game.prefs.flush();
            game.playMusic();
            game.soundOnButton.setVisible(false);
            game.muteButton.setVisible(true);
        }
        else if(name.equals("btnMute")){
            game.prefs.putBoolean("mute", true);
            game.prefs.flush();
            game.bgMusic.stop();
            game.muteButton.setVisible(false);
            game.soundOnButton.setVisible(true);
        }
        else if(name.equals("btnSignIn")){
            game.callback.signIn();
        }
        else if(name.equals("btnSignOut")){
            game.callback.signOut();
        }
        else if(name.equals("btnLeaders")){
            game.callback.showLeaderboard();
        }
        else if(name.equals("btnPause")){
            game.paused = true;
            game.pauseGroup.setVisible(true);
            // Stops the food spawner's clock; MainGame.reset() starts it again.
            Timer.instance().stop();
        }
        else if(name.equals("btnResume")){
            game.paused = false;
            game.pauseGroup.setVisible(false);
            Timer.instance().start();
        }

        return true;
    }

    @Override
    public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {

        if(event.getListenerActor().getName().equals("control")){
            game.playing = false;
        }
    }

    @Override
    public final boolean keyDown(InputEvent event, int keycode) {

        // Escape is the desktop's back key.
        if(keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE){
            back();
            return true;
        }
        return false;
    }

    /**From the game screen back to the main screen; from the main screen out of the application*/
    private void back(){

        if(game.screenName.equals("game")){
            game.loadScreen("main");
        }
        else{
            Gdx.app.exit();
        }
    }
}
