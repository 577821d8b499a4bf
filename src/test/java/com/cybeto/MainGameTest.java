/*
 * Runs the game one frame at a time on the test thread and checks its screens, buttons, rounds,
 * scoring, pause and game over through MainGame's fields, the stage and mocked sounds. The static
 * part is set up once: the application, the GL mock and the graphics clock. Each test then gets
 * cleared preferences, an empty posted queue, fresh audio mocks and a new MainGame, created and
 * resized as the launcher would. The helpers feed input through the stage's own hit test, throw
 * food by running the spawner task directly, and move bodies onto sensors before stepping the
 * world.
 */
package com.cybeto;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs MainGame as the launcher joins it, on libGDX's headless backend: GL is a mock that lets
 * shaders and textures load, sounds are mocks, the clock is 30 frames a second, and the Timer's
 * tasks run when a test hands them on with runTimer().
 */
public class MainGameTest {

    /**
     * Set by the overridden exit() instead of ending the application; startGame clears it and the
     * quit tests read it.
     */
    static boolean exited;

    /**Runnables handed to the application, the Timer's tasks among them*/
    static final Array<Runnable> posted = new Array<Runnable>();

    /**
     * A spy, so calls can be counted with verify while the real stub still passes a sign-in on to
     * the game.
     */
    GameServicesStub services;

    MainGame game;

    @BeforeClass
    public static void startApplication() throws InterruptedException {
        // The application only exists to fill the Gdx globals; the adapter below does nothing but
        // signal its disposal.
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // No loop of its own: the tests drive the game.
        config.updatesPerSecond = -1;
        // Preferences are stored as files under this directory; startGame clears them before every
        // test.
        config.preferencesDirectory = ".prefs-test/";
        // Awaited below, so the headless thread has finished with its adapter before the GL and
        // graphics globals are replaced.
        CountDownLatch ended = new CountDownLatch(1);
        new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void dispose() {
                ended.countDown();
            }
        }, config) {
            // Records the request and leaves the application and JVM running for the next test.
            @Override
            public void exit() {
                exited = true;
            }

            // Queued rather than run; the Timer's thread calls this, hence the lock, and runTimer
            // runs the tasks on the test thread.
            @Override
            public void postRunnable(Runnable runnable) {
                synchronized(posted){
                    posted.add(runnable);
                }
            }
        };
        ended.await();

        // Every int-returning call answers 1, so created shaders, programs and textures get
        // non-zero handles; a three-argument query for compile or link status also writes 1 into
        // the buffer, so shaders report success.
        Gdx.gl = Gdx.gl20 = mock(GL20.class, inv -> {
            Object[] args = inv.getArguments();
            if(args.length == 3 && (args[1].equals(GL20.GL_COMPILE_STATUS) || args[1].equals(GL20.GL_LINK_STATUS))){
                ((IntBuffer) args[2]).put(0, 1);
            }
            return inv.getMethod().getReturnType() == int.class ? 1 : RETURNS_DEFAULTS.answer(inv);
        });
        // The fixed delta makes each render() call advance exactly one frame; 960 by 720 matches
        // the launcher's window.
        Gdx.graphics = spy(new MockGraphics());
        doReturn(1 / 30f).when(Gdx.graphics).getDeltaTime();
        doReturn(960).when(Gdx.graphics).getWidth();
        doReturn(720).when(Gdx.graphics).getHeight();
    }

    @Before
    public void startGame() {
        // Fresh per test, so play counts start at zero; RETURNS_MOCKS makes each loaded sound and
        // music a mock that can be verified.
        Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
        Preferences prefs = Gdx.app.getPreferences("preferences");
        // Flushed at once, so a best score or mute choice from an earlier test can't reach this
        // game.
        prefs.clear();
        prefs.flush();
        exited = false;
        posted.clear();
        services = spy(new GameServicesStub());
        game = new MainGame(services);
        // Set before create(), as the launcher does, so a sign-in click already reaches this game.
        services.game = game;
        game.create();
        // Sets the viewport, which click() needs for its stage-to-screen conversion.
        game.resize(960, 720);
    }

    @After
    public void endGame() {
        game.dispose();
        // At least once, since some tests dispose one game and create another on the same
        // services.
        verify(services, atLeastOnce()).release();
    }

    /**Renders the given number of seconds at 30 frames a second*/
    void play(float seconds) {
        // The loop bound is a float; for example 2.6 seconds gives i < 78, so 78 frames.
        for(int i = 0; i < seconds * 30; i++){
            game.render();
        }
    }

    /**Waits, then runs the tasks that the Timer has handed on meanwhile*/
    void runTimer(long millis) throws InterruptedException {
        // The sleep lets the Timer's thread post what falls due; the queue is copied under the
        // lock and run outside it, so a task posted while running waits for the next call.
        Thread.sleep(millis);
        Array<Runnable> tasks;
        synchronized(posted){
            tasks = new Array<Runnable>(posted);
            posted.clear();
        }
        for(Runnable task : tasks){
            task.run();
        }
    }

    /**Presses and releases the middle of the actor with the mouse*/
    void click(Actor actor) {
        // The centre goes local to stage to screen coordinates, and the stage's own touch handling
        // then picks the actor, so a hidden or covered actor gets no click.
        Vector2 p = MainGame.stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        MainGame.stage.touchDown((int) p.x, (int) p.y, 0, 0);
        MainGame.stage.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    BodyActor find(String name) {
        // findActor looks at the root's direct children before searching inside groups, so a
        // button repeated in the pause group must be found through that group.
        return MainGame.stage.getRoot().findActor(name);
    }

    Sound sound(String name) {
        return MainGame.assets.get(name, Sound.class);
    }

    /**Starts a game and plays through the ready prompt; the tests throw the food*/
    void startRound() {
        game.loadScreen("game");
        // 2.6 seconds outlasts the ready prompt, which is still showing at 2.4 and gone at 2.6.
        play(2.6f);
        // With the spawner cancelled and its queued tasks dropped, food only appears when a test
        // throws it.
        game.spawnTask.cancel();
        posted.clear();
    }

    /**Throws one food with the FoodSpawner, wanted or not*/
    BodyActor throwFood(boolean correct) {
        game.spawnTask.cancel();
        // The task may have fired already; cancelled, it would not have.
        posted.clear();
        // Run directly, the task adds its food at once; as the newest child it is the last one
        // load() returns, and correct is then overridden.
        game.spawnTask.run();
        BodyActor food = SceneLoader.load("food", MainGame.stage.getRoot()).peek();
        food.correct = correct;
        return food;
    }

    /**Puts the food on the named sensor and steps the world once*/
    void drop(BodyActor food, String sensor) {
        // Two frames: one for Box2D to find the contact, one to begin it.
        food.body.setTransform(find(sensor).body.getPosition(), 0);
        // Box2D finds the new contact in the first step and begins it in the second.
        play(2 / 30f);
    }

    // Main screen

    @Test
    public void startShowsMainScreenPlaysMusicAndReportsStoredBest() {
        assertEquals("main", game.screenName);
        for(String name : new String[]{"sky", "cloud", "bg", "btnStart", "btnLeaders", "btnQuit", "btnSignIn", "btnMute"}){
            assertTrue(name, find(name).isVisible());
        }
        verify(game.bgMusic).setLooping(true);
        verify(game.bgMusic).play();
        verify(services, never()).reportScore(anyInt());

        // The new game, created on the same services, reports the stored best of 70.
        game.saveScore(70);
        game.dispose();
        game = new MainGame(services);
        game.create();
        verify(services).reportScore(70);
    }

    @Test
    public void cloudsDriftLeftAndWrapRoundOnMainScreen() {
        BodyActor cloud = find("cloud");
        float x = cloud.body.getPosition().x;
        play(1);
        assertTrue(cloud.body.getPosition().x < x);
        // -10 metres is 320 pixels off the left edge; the check expects the cloud back at (1920 +
        // 128) / 32 = 64 metres, within half a metre.
        cloud.body.setTransform(-10, cloud.body.getPosition().y, 0);
        play(0.1f);
        assertEquals((1920 + 128) / 32f, cloud.body.getPosition().x, 0.5f);
    }

    @Test
    public void startButtonOpensGameScreen() {
        click(find("btnStart"));
        assertEquals("game", game.screenName);
        assertNotNull(find("hero"));
    }

    @Test
    public void muteAndSoundButtonsStoreTheChoiceAndSwapOver() {
        click(find("btnMute"));
        assertTrue(game.prefs.getBoolean("mute"));
        verify(game.bgMusic).stop();
        assertFalse(find("btnMute").isVisible());
        assertTrue(find("btnSound").isVisible());

        click(find("btnLeaders"));
        // One play only: from the mute click, which checks the stored choice before it changes;
        // the leaderboard click comes while muted.
        verify(sound("sndBtn.mp3"), times(1)).play();

        click(find("btnSound"));
        assertFalse(game.prefs.getBoolean("mute"));
        // Twice: once when the game was created, once for the sound button.
        verify(game.bgMusic, times(2)).play();
        assertTrue(find("btnMute").isVisible());
        assertFalse(find("btnSound").isVisible());
    }

    @Test
    public void mutedGameStartsSilentAndStaysSilentInPlay() {
        game.prefs.putBoolean("mute", true);
        game.dispose();
        game = new MainGame(services);
        services.game = game;
        game.create();
        verify(game.bgMusic, never()).play();
        assertTrue(find("btnSound").isVisible());

        startRound();
        assertTrue(game.pauseGroup.findActor("btnSound").isVisible());
        game.playing = true;
        BodyActor food = throwFood(true);
        drop(food, "finish");
        throwFood(true);
        game.gameOver();
        for(String name : new String[]{"sndBtn.mp3", "sndPush.mp3", "sndHit.mp3", "sndGameOver.mp3"}){
            verify(sound(name), never()).play(anyFloat());
        }
    }

    @Test
    public void signInAndOutShowOnlyTheOtherButtonAlsoAfterAGame() {
        // The stub signs in at once; loading the game screen and back checks the signed-in buttons
        // survive a reload.
        click(find("btnSignIn"));
        game.loadScreen("game");
        game.loadScreen("main");
        assertFalse(find("btnSignIn").isVisible());
        assertTrue(find("btnSignOut").isVisible());

        click(find("btnSignOut"));
        assertTrue(find("btnSignIn").isVisible());
        assertFalse(find("btnSignOut").isVisible());
    }

    @Test
    public void leaderboardButtonAsksTheCallback() {
        click(find("btnLeaders"));
        verify(services).showLeaderboard();
    }

    @Test
    public void quitButtonAndBackKeyEndTheApplication() {
        click(find("btnQuit"));
        assertTrue(exited);
        exited = false;
        MainGame.stage.keyDown(Input.Keys.ESCAPE);
        assertTrue(exited);
    }

    // Play

    @Test
    public void roundShowsWantedFoodThenThrowsFood() throws InterruptedException {
        game.loadScreen("game");
        BodyActor ready = find("txtReady");
        assertSame(MainGame.assets.get("txtReady" + game.readyIndex + ".png", Texture.class), ready.region.getTexture());
        // At 2.4 seconds the prompt still shows, the hero is inactive and nothing is scheduled; by
        // 2.6 all three have changed.
        play(2.4f);
        assertTrue(ready.isVisible());
        assertFalse(game.hero.active);
        assertFalse(game.spawnTask.isScheduled());

        play(0.2f);
        assertFalse(ready.isVisible());
        assertTrue(game.hero.active);
        runTimer(100);
        assertEquals(1, SceneLoader.load("food", MainGame.stage.getRoot()).size);
        verify(sound("sndPush.mp3")).play(0.9f);
        assertTrue(game.spawnTask.isScheduled());
    }

    @Test
    public void holdingThePlayAreaOpensTheJaws() {
        startRound();
        // A point inside the play area, held down without a release so the jaws stay open while
        // frames run.
        Vector2 p = MainGame.stage.stageToScreenCoordinates(new Vector2(1200, 700));
        MainGame.stage.touchDown((int) p.x, (int) p.y, 0, 0);
        play(0.5f);
        assertTrue(game.playing);
        assertTrue(find("jawUp").body.getAngle() > 0.2f);
        assertTrue(find("jawDown").body.getAngle() < -0.15f);

        MainGame.stage.touchUp((int) p.x, (int) p.y, 0, 0);
        play(0.5f);
        assertFalse(game.playing);
        // Within 0.06 radians of shut half a second after release.
        assertEquals(0, find("jawUp").body.getAngle(), 0.06f);
        assertEquals(0, find("jawDown").body.getAngle(), 0.06f);
    }

    @Test
    public void thrownWantedFoodIsCaughtWhileHeldAndHitsShutJaws() {
        startRound();
        game.playing = true;
        // The jaws get 0.3 seconds to open before the food arrives.
        play(0.3f);
        BodyActor food = throwFood(true);
        play(4);
        assertFalse(food.hasParent());
        assertEquals(10, game.score);
        verify(sound("sndHit.mp3")).play(0.5f);

        game.playing = false;
        play(0.3f);
        throwFood(true);
        // With the jaws shut the same throw ends the round as lost and leaves the score at 10.
        play(8);
        assertTrue(game.gameOverGroup.isVisible());
        assertSame(MainGame.assets.get("txtLost.png", Texture.class), ((BodyActor) game.gameOverGroup.findActor("txtGameOver")).region.getTexture());
        assertEquals(10, game.score);
    }

    @Test
    public void catchScoresAndPopsTheScoreText() {
        startRound();
        drop(throwFood(true), "finish");
        assertEquals(10, game.score);
        assertEquals(1, game.catchCount);
        // The score text pops 10 pixels above its base at 0.95 alpha.
        assertEquals(game.scoreBaseY + 10, game.scoreText.getY(), 0.01f);
        assertEquals(0.95f, game.scoreText.getColor().a, 0.01f);
    }

    @Test
    public void tenthCatchStartsNewRoundAndLeftoverFoodGoesWithoutScoring() {
        startRound();
        // Nine catches already, so the next catch is the tenth.
        game.catchCount = 9;
        BodyActor leftover = throwFood(true);
        drop(throwFood(true), "finish");
        assertEquals(0, game.catchCount);
        assertFalse(game.hero.active);
        assertFalse(leftover.active);
        verify(sound("sndLevel.mp3")).play(0.3f);
        assertTrue(find("txtReady").isVisible());

        play(2.6f);
        assertTrue(game.hero.active);
        // The leftover, inactive since the round ended, lands on the finish sensor in the new
        // round and is removed without scoring or a game over.
        drop(leftover, "finish");
        assertFalse(leftover.hasParent());
        assertEquals(10, game.score);
        assertFalse(game.gameOverGroup.isVisible());
    }

    @Test
    public void foodOnTheSensorsFollowsTheRules() {
        startRound();
        // An unwanted food on the limit sensor is simply removed; a wanted one there loses, and an
        // unwanted one on the finish is wrong.
        BodyActor unwanted = throwFood(false);
        drop(unwanted, "limit");
        assertFalse(unwanted.hasParent());
        assertFalse(game.gameOverGroup.isVisible());

        drop(throwFood(true), "limit");
        assertTrue(game.gameOverGroup.isVisible());
        assertSame(MainGame.assets.get("txtLost.png", Texture.class), ((BodyActor) game.gameOverGroup.findActor("txtGameOver")).region.getTexture());

        // Starting again from the game-over screen gives a fresh round.
        startRound();
        drop(throwFood(false), "finish");
        assertTrue(game.gameOverGroup.isVisible());
        assertSame(MainGame.assets.get("txtWrong.png", Texture.class), ((BodyActor) game.gameOverGroup.findActor("txtGameOver")).region.getTexture());
    }

    @Test
    public void gameOverStoresAndReportsANewBestAndShowsTheScore() throws InterruptedException {
        startRound();
        game.score = 120;
        game.gameOver();
        assertEquals(120, game.prefs.getInteger("score"));
        verify(services).reportScore(120);
        verify(sound("sndGameOver.mp3")).play(1);
        assertFalse(game.spawnTask.isScheduled());

        Array<Actor> digits = new Array<Actor>();
        for(Actor actor : game.gameOverGroup.getChildren()){
            // The score's three digits are the children at y 570, spanning 840 to 1000.
            if(actor.getY() == 570) digits.add(actor);
        }
        assertEquals(3, digits.size);
        assertEquals(840, digits.first().getX(), 0.01f);
        assertEquals(1000, digits.peek().getX(), 0.01f);

        // After 2.5 seconds the mask is opaque, the pause button is hidden and the digits have
        // grown to full size.
        play(2.5f);
        assertEquals(1, find("disableMask").getColor().a, 0.01f);
        assertFalse(game.pauseButton.isVisible());
        assertEquals(1, digits.peek().getScaleX(), 0.01f);

        // Neither click may restart play or pause, and after 700 milliseconds still no food
        // appears.
        click(find("disableMask"));
        click(game.pauseButton);
        assertFalse(game.playing);
        assertFalse(game.paused);
        runTimer(700);
        assertEquals(0, SceneLoader.load("food", MainGame.stage.getRoot()).size);
    }

    @Test
    public void saveScoreStoresOnlyAHigherScore() {
        // Zero counts as a new best on empty preferences; an equal score does not.
        assertTrue(game.saveScore(0));
        assertTrue(game.saveScore(50));
        assertFalse(game.saveScore(50));
        assertFalse(game.saveScore(40));
        assertEquals(50, game.prefs.getInteger("score"));

        startRound();
        game.score = 50;
        game.gameOver();
        // The score equals the stored best, so nothing is reported.
        verify(services, never()).reportScore(50);
    }

    // Pause and game over buttons

    @Test
    public void gameOverButtonsRestartGoBackAndShowLeaderboard() {
        startRound();
        game.score = 30;
        game.gameOver();
        // Two seconds lets the game-over buttons appear before they are clicked.
        play(2);
        click(game.gameOverGroup.findActor("btnLeaders"));
        verify(services).showLeaderboard();

        click(game.gameOverGroup.findActor("btnRestart"));
        assertEquals(0, game.score);
        assertTrue(find("txtReady").isVisible());
        assertFalse(game.gameOverGroup.isVisible());

        game.gameOver();
        play(2);
        click(game.gameOverGroup.findActor("btnBack"));
        assertEquals("main", game.screenName);
    }

    @Test
    public void pauseFreezesTheGameAndResumeGoesOn() throws InterruptedException {
        startRound();
        BodyActor food = throwFood(false);
        play(0.2f);
        click(game.pauseButton);
        assertTrue(game.paused);
        assertTrue(game.pauseGroup.isVisible());
        float x = food.getX();
        play(0.5f);
        runTimer(700);
        // Frozen: the food kept its place over half a second and no new food came in 700
        // milliseconds.
        assertEquals(x, food.getX(), 0);
        assertEquals(1, SceneLoader.load("food", MainGame.stage.getRoot()).size);

        click(game.pauseGroup.findActor("btnResume"));
        assertFalse(game.pauseGroup.isVisible());
        play(0.2f);
        // Moving again by more than a pixel, and the delayed spawn fires within 100 milliseconds.
        assertNotEquals(x, food.getX(), 1);
        runTimer(100);
        assertEquals(2, SceneLoader.load("food", MainGame.stage.getRoot()).size);
    }

    @Test
    public void pauseMenuRestartsWithARunningTimerAndQuitsToMainScreen() throws InterruptedException {
        startRound();
        click(game.pauseButton);
        // The restart must start again the Timer that pausing stopped, or no food would follow the
        // prompt.
        click(game.pauseGroup.findActor("btnRestart"));
        assertFalse(game.paused);
        assertFalse(game.hero.active);
        play(2.6f);
        runTimer(100);
        assertEquals(1, SceneLoader.load("food", MainGame.stage.getRoot()).size);

        click(game.pauseButton);
        click(game.pauseGroup.findActor("btnQuit"));
        assertEquals("main", game.screenName);
        runTimer(700);
        // Quitting leaves no spawn running: nothing is posted in 700 milliseconds.
        assertTrue(posted.isEmpty());
    }

    @Test
    public void pauseMenuSoundButtonsMuteAndUnmute() {
        startRound();
        click(game.pauseButton);
        click(game.pauseGroup.findActor("btnMute"));
        assertTrue(game.prefs.getBoolean("mute"));
        verify(game.bgMusic).stop();
        assertTrue(game.pauseGroup.findActor("btnSound").isVisible());

        click(game.pauseGroup.findActor("btnSound"));
        assertFalse(game.prefs.getBoolean("mute"));
        assertTrue(game.pauseGroup.findActor("btnMute").isVisible());
    }

    @Test
    public void backKeyOnGameScreenGoesToMainScreen() throws InterruptedException {
        startRound();
        throwFood(false);
        MainGame.stage.keyDown(Input.Keys.ESCAPE);
        assertEquals("main", game.screenName);
        assertFalse(exited);
        // Leftover food is gone from the main screen after the spawn interval and one more frame.
        runTimer(700);
        play(0.1f);
        assertEquals(0, SceneLoader.load("food", MainGame.stage.getRoot()).size);
    }

    @Test
    public void minimisedWindowPausesMusicAndResizedWindowIsFilled() {
        game.pause();
        verify(game.bgMusic).pause();
        game.resume();
        verify(game.bgMusic, times(2)).play();

        // The width fills the window and the height keeps 4:3: 1200 × 720 / 960 = 900.
        game.resize(1200, 600);
        assertEquals(1200, MainGame.stage.getViewport().getScreenWidth());
        assertEquals(900, MainGame.stage.getViewport().getScreenHeight());
    }
}
