package com.cybeto;

/**
 * The platform's game services (sign-in, leaderboard, score reports), handed to MainGame by the
 * platform's launcher.
 */
public interface GameCallback {

    /**Starts a sign-in; once it has finished, the platform calls MainGame.setSignedIn(true)*/
    void signIn();

    /**Signs out; the platform then calls MainGame.setSignedIn(false)*/
    void signOut();

    /**Sends a best score to the leaderboard*/
    void reportScore(int score);

    /**Shows the leaderboard*/
    void showLeaderboard();

    /**Frees the services when the application ends*/
    void release();
}
