package com.cybeto;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: opens a 4:3 window on the game, with the stand-in game services.
 */
public final class DesktopLauncher {

    public static void main(String[] args) {
        GameServicesStub services = new GameServicesStub();
        MainGame game = new MainGame(services);
        // A finished sign-in reaches the game through this.
        services.game = game;

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Catch");
        config.setWindowedMode(960, 720);
        new Lwjgl3Application(game, config);
    }
}
