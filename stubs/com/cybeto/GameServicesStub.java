package com.cybeto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;

/**
 * Stand-in for the platform's game services, which can't be had here: sign-in and sign-out
 * succeed at once, and the leaderboard is the scores reported to it, written to the log. No
 * network.
 */
public final class GameServicesStub implements GameCallback {

    /**The game that a finished sign-in reaches*/
    MainGame game;

    /**Every score reported, in order*/
    private final IntArray scores = new IntArray();

    @Override
    public final void signIn() {
        game.setSignedIn(true);
    }

    @Override
    public final void signOut() {
        game.setSignedIn(false);
    }

    @Override
    public final void reportScore(int score) {
        scores.add(score);
    }

    @Override
    public final void showLeaderboard() {
        Gdx.app.log("Leaderboard", scores.toString());
    }

    @Override
    public final void release() {
        Gdx.app.log("GameServices", "released");
    }
}
