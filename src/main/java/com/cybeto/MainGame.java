package com.cybeto;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Application root with two screens, "main" and "game". It owns the single Box2D world and the
 * single stage, which are static so the helper classes can reach them.
 */
public final class MainGame extends ApplicationAdapter {

	GameCallback callback;

	///*HUMP*////////////////////////////////////////////////////////////////////////////////////////////

	/**Screen's ratio related to Viewport*/
	private static float scale;

	/**Array of Joints to be destroyed*/
	private static Array<Joint> joints;

	/**Box2D physics world*/
	static World world;

	/**Main scene graph for object rendering and input processing*/
	static Stage stage;

	/**Asset bundle*/
	static AssetManager assets;

	/**Listener for touch events on our game objects*/
	static InputListener touchListener;

	/**Array of Box2D objects to be destroyed*/
	static Array<Body> deadBodies;

	///*SCREENS*////////////////////////////////////////////////////////////////////////////////////////////

	/**Current screen's name*/
	String screenName = "";

	/**Current screen's json data*/
	JsonValue levelJson;

	/**Interface for storing user preferences*/
	Preferences prefs;

	/**X resolution of the screen*/
	int screenWidth;

	/**Y resolution of the screen*/
	int screenHeight;

	/**Game's background music*/
	Music bgMusic;

	float timeScale;

	/**When game is paused, the physics and stage updates are skipped*/
	boolean paused;

	/**Pause button on Game*/
	BodyActor pauseButton;

	/**Group for displaying pause buttons*/
	Group pauseGroup;

	/**Visible score*/
	int score;

	/**Flag to be used when invoking game over*/
	boolean playing;

	/**Own game hero*/
	BodyActor hero;

	/**Score value text*/
	BodyActor scoreText;

	/**Scene2D group of Actors to be displayed when the game is over*/
	Group gameOverGroup;

	/**Current scene's background color*/
	private String mapColor;

	/**Current map's width*/
	private float mapWidth;

	/**Current map's height*/
	private float mapHeight;

	/**Batch for rendering the Scene2D stage*/
	private SpriteBatch batch;

	/**For managing game's screen area*/
	private Viewport viewport;

	/**Orthographic camera positioned in Box2D units*/
	private OrthographicCamera camera;

	///*BUTTONS*////////////////////////////////////////////////////////////////////////////////////////////

	/**Sign in button*/
	private BodyActor signInButton;

	/**Sign out button*/
	private BodyActor signOutButton;

	/**Whether user has signed in*/
	private boolean signedIn;

	/**
	 * Each screen load points these at that screen's own sound buttons; on "game" they are the
	 * buttons inside the pause group.
	 */
	BodyActor soundOnButton, muteButton;

	///*NUMBERS*////////////////////////////////////////////////////////////////////////////////////////////

	/**Texture atlas for numbers*/
	private TextureAtlas numberAtlas;

	///*OBJECTS*////////////////////////////////////////////////////////////////////////////////////////////

	private Array<BodyActor> clouds;

	/**
	 * Invisible actor covering the whole 1920x1440 virtual area, so a touch anywhere on the game
	 * screen reaches touchListener.
	 */
	private BodyActor controlActor;

	/**
	 * Kept hidden until gameOver fades it in over the scene.
	 */
	private BodyActor disableMask;

	/**
	 * Driven by constant angular velocity in render; the revolute joint limits decide where it
	 * stops.
	 */
	private BodyActor jawDown;

	private BodyActor jawUp;

	///*FOOD*////////////////////////////////////////////////////////////////////////////////////////////

	/**Texture regions of foods*/
	Array<TextureRegion> foodRegions;

	///*REST*////////////////////////////////////////////////////////////////////////////////////////////

	int catchCount;

	/**
	 * Y the score text jumps back to on each catch before it floats up again.
	 */
	float scoreBaseY;

	/**Currently required food's index*/
	int readyIndex;

    /**Task for scheduling food spawning to be used in Timer*/
    Timer.Task spawnTask;

	private BodyActor readyText;

	public MainGame(GameCallback callback){
		super();
		this.callback = callback;
	}

	/**Cleans up the world from Box2D instances and refreshes the stage*/
	private void reset(){

		// screenName is blanked first so the render() call below skips both drawing branches. That
		// render only clears the screen and destroys the queued physics objects.
		screenName = "";
		mapColor = null;
		paused = false;
		// No food is thrown on the next screen until a ready prompt schedules it, and a pause
		// button's stopped timer runs again.
		spawnTask.cancel();
		Timer.instance().start();
		score = 0;
        catchCount = 0;
        playing = false;

		if(world != null){
			world.clearForces();

			// Queue every joint and body of the old screen. They are destroyed in render(), joints
			// before bodies, once the world is not stepping.
			world.getJoints(joints);
			world.getBodies(deadBodies);
		}

		render();
		// Must run after render() has destroyed the bodies, because stage.clear() drops the actors
		// that carry them.
		stage.clear();
	}

	/**Starts playing game's background music*/
	final void playMusic(){

		// The "mute" preference defaults to false, so music plays on a first run.
		if(!prefs.getBoolean("mute", false)){
			bgMusic.setVolume(0.2f);
			bgMusic.setLooping(true);
			bgMusic.play();
		}
	}

	/**Loads the screen with the given name*/
	final void loadScreen(String name){

		reset();

		screenName = name;

		if(name.equals("main")){
			levelJson = new JsonReader().parse(Gdx.files.internal(name + ".hmp"));

			SceneLoader.load("sky", levelJson, stage.getRoot());

			clouds = SceneLoader.load("cloud", levelJson, stage.getRoot());
			for (int i = 0; i < clouds.size; i++) {
				// Random leftward speed in (-1.0, -0.1] m/s, because Math.random() is in [0, 1).
				clouds.get(i).body.setLinearVelocity((float) (-0.1f - (Math.random() * 0.9f)), 0);
			}

			SceneLoader.load("bg", levelJson, stage.getRoot());

			SceneLoader.load("btn", levelJson, stage.getRoot());

			signInButton = SceneLoader.load("btnSignIn", levelJson, stage.getRoot()).first();

			signOutButton = SceneLoader.load("btnSignOut", levelJson, stage.getRoot()).first();

			// Needs both sign-in buttons, so it must stay after the two loads above.
			setSignedIn(signedIn);

			soundOnButton = SceneLoader.load("btnSound", levelJson, stage.getRoot()).first();

			muteButton = SceneLoader.load("btnMute", levelJson, stage.getRoot()).first();

			// When muted, the sound-on button is the one shown, so the player can unmute.
			if(prefs.getBoolean("mute", false)){
				muteButton.setVisible(false);
				soundOnButton.setVisible(true);
			}
			else{
				soundOnButton.setVisible(false);
				muteButton.setVisible(true);
			}
		}
		else if(name.equals("game")){

			levelJson = new JsonReader().parse(Gdx.files.internal(name + ".hmp"));

			SceneLoader.load("sky", levelJson, stage.getRoot());

			clouds = SceneLoader.load("cloud", levelJson, stage.getRoot());
			for (int i = 0; i < clouds.size; i++) {

				clouds.get(i).body.setLinearVelocity((float) (-0.1f - (Math.random() * 0.9f)), 0);
			}

			SceneLoader.load("bg", levelJson, stage.getRoot());

			hero = SceneLoader.load("hero", levelJson, stage.getRoot()).first();
			// The hero stays inactive until ReadyAction runs, so contacts are ignored during the
			// ready prompt.
			hero.active = false;

			jawDown = SceneLoader.load("jawDown", levelJson, stage.getRoot()).first();

			jawUp = SceneLoader.load("jawUp", levelJson, stage.getRoot()).first();

			RevoluteJointDef jointDef = new RevoluteJointDef();
			jointDef.bodyA = SceneLoader.load("anchorDown", levelJson, stage.getRoot()).first().body;
			jointDef.bodyB = jawDown.body;
			jointDef.localAnchorA.set(0, 0);
			// The anchor is in the jaw body's local coordinates. The lower jaw may swing between
			// -10 and 0 degrees only.
			jointDef.localAnchorB.set(-3.9375f, 0.125f);
			jointDef.collideConnected = false;
			jointDef.lowerAngle = (float) Math.toRadians(-10);
			jointDef.upperAngle = (float) Math.toRadians(0);
			jointDef.enableLimit = true;
			world.createJoint(jointDef);

			jointDef = new RevoluteJointDef();
			jointDef.bodyA = SceneLoader.load("anchorUp", levelJson, stage.getRoot()).first().body;
			jointDef.bodyB = jawUp.body;
			jointDef.localAnchorA.set(0, 0);
			// The upper jaw may swing between 0 and 15 degrees only.
			jointDef.localAnchorB.set(-4.5625f, -2f);
			jointDef.collideConnected = false;
			jointDef.lowerAngle = (float) Math.toRadians(0);
			jointDef.upperAngle = (float) Math.toRadians(15);
			jointDef.enableLimit = true;
			world.createJoint(jointDef);

			SceneLoader.load("hidden", levelJson, stage.getRoot());

			SceneLoader.load("grass", levelJson, stage.getRoot()).first();

			scoreText = SceneLoader.load("txtScore", levelJson, stage.getRoot()).first();
			// Invisible until the first catch, when CollisionListener sets alpha to 1.
			scoreText.setAlpha(0);
			scoreBaseY = scoreText.getY();

			readyText = SceneLoader.load("txtReady", levelJson, stage.getRoot()).first();
			readyText.setAlpha(0);

			controlActor = new BodyActor("control");
			stage.addActor(controlActor);
			// 1920x1440 matches the viewport's virtual size.
			controlActor.setSize(1920, 1440);
			controlActor.addListener(touchListener);

			pauseButton = SceneLoader.load("btnPause", levelJson, stage.getRoot()).first();

			disableMask = SceneLoader.load("disableMask", levelJson, stage.getRoot()).first();
			disableMask.setVisible(false);

			gameOverGroup = SceneLoader.loadGroup("groupGameOver", levelJson, stage.getRoot());

			pauseGroup = SceneLoader.loadGroup("groupPause", levelJson, stage.getRoot());
			// These replace the main screen's button references, which were removed with
			// stage.clear().
			soundOnButton = pauseGroup.findActor("btnSound");
			muteButton = pauseGroup.findActor("btnMute");

			if(prefs.getBoolean("mute", false)){
				muteButton.setVisible(false);
				soundOnButton.setVisible(true);
			}
			else{
				soundOnButton.setVisible(false);
				muteButton.setVisible(true);
			}

			// Starts the first round: prompt, then hero activation and food spawning.
			showReady();
		}

		// A missing key gives 0, and render then centres a zero-size map, e.g. a root X of (1920 -
		// 0) * .5 = 960.
		mapWidth = levelJson.getInt("map_width", 0);
		mapHeight = levelJson.getInt("map_height", 0);
		mapColor = levelJson.getString("map_color", null);

		//We need touch detection even if you don't touch any object, we have to add invisible actor in the stage
		BodyActor touchArea = new BodyActor("");
		stage.addActor(touchArea);
		touchArea.addListener(touchListener);
		//The same actor receives the keyboard events
		stage.setKeyboardFocus(touchArea);

		render();
	}

	/**
	 * signInButton and signOutButton must already be loaded, so the "main" screen must have been
	 * shown at least once.
	 */
	public final void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
		signInButton.setVisible(!signedIn);
		signOutButton.setVisible(signedIn);
	}

	/**
	 * Returns true for the first stored score or a strictly higher one; a tie returns false and
	 * writes nothing.
	 */
	public final boolean saveScore(int score){

		//Save score in the preferences
		boolean newHigh = true;

		if(prefs.contains("score")){
			if(score > prefs.getInteger("score")){
				prefs.putInteger("score", score);
				prefs.flush();
			}
			else newHigh = false;
		}
		else {
			prefs.putInteger("score", score);
			prefs.flush();
		}

		return newHigh;
	}

	final void gameOver(){

		// Removing the listeners stops further input on the play area and the pause button after
		// game over.
		controlActor.removeListener(touchListener);
		pauseButton.removeListener(touchListener);

		playing = false;
		// Fades the pause button out over 0.2 s, then HideAction makes it invisible.
		pauseButton.addAction(sequence(alpha(0, 0.2f), new HideAction(this)));

		hero.active = false;
		// Stops food spawning; FoodSpawner reschedules itself, so this cancel ends the chain.
		spawnTask.cancel();

		if(saveScore(score)){
			callback.reportScore(score);
		}

		if(!prefs.getBoolean("mute", false)) assets.get("sndGameOver.mp3", Sound.class).play(1);

		disableMask.setAlpha(0);
		disableMask.setVisible(true);
		disableMask.addAction(sequence(alpha(1, 1.0f)));

		String scoreDigits = String.valueOf(score);
		BodyActor digit;
		Array<BodyActor> digits = new Array<BodyActor>();
		int width = 0;

		for(int i = 0; i < scoreDigits.length(); i++){
			// Each character of the score, "0" to "9", names a region in the number atlas. All
			// digits share y = 570.
			digit = new BodyActor("", 0, 570, numberAtlas.findRegion(scoreDigits.substring(i, i + 1)));
			digits.add(digit);
			gameOverGroup.addActor(digit);
			width += digit.getWidth();
		}
		// Centres the digit row, e.g. three digits 80 wide: width 240, startX = (1920 - 240) / 2 =
		// 840.
		float startX = (1920 - width) / 2f;
		for(int i = 0; i < digits.size; i++){
			digits.get(i).setX(startX);
			startX += digits.get(i).getWidth();
		}

		gameOverGroup.setVisible(true);

		// The children include the new digits. Each child pops in 0.2 s after the previous one,
		// scaling from 0 back to 1.
		SnapshotArray<Actor> children = gameOverGroup.getChildren();
		for(int i = 0; i < children.size; i++){
			children.get(i).setScale(0, 0);
			children.get(i).addAction(sequence(delay(i * 0.2f), scaleBy(1.0f, 1.0f, 1.0f, Interpolation.elasticOut)));
		}

	}

	final void showReady(){

		// Gives 0, 1 or 2. Rounding makes 1 twice as likely: random below 0.25 gives 0, 0.25 to
		// 0.75 gives 1, and above gives 2.
		readyIndex = (int) Math.round(Math.random() * 2);
		// No food spawns during the prompt; ReadyAction schedules spawning again.
		spawnTask.cancel();

		// Needs txtReady0.png to txtReady2.png, all loaded in create().
		readyText.region = new TextureRegion(assets.get("txtReady" + readyIndex + ".png", Texture.class));
		readyText.setVisible(true);
		// 0.5 s wait, 0.5 s fade in, 1 s hold and 0.5 s fade out: ReadyAction runs 2.5 s after
		// this call.
		readyText.addAction(sequence(delay(0.5f),
				alpha(1, 0.5f),
				delay(1.0f),
				alpha(0, 0.5f),
				new ReadyAction(this)
		));
	}

	@Override
	public final void create () {

		batch = new SpriteBatch();

		touchListener = new GameInputListener(this);

		// A timer task needs Gdx.app, which the launcher's application sets only after the constructor.
		spawnTask = new FoodSpawner(this);

		deadBodies = new Array<Body>();
		joints = new Array<Joint>();

		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();

		assets = new AssetManager();

		// The back key reaches the stage's input instead of closing the app.
		Gdx.input.setCatchBackKey(true);

		foodRegions = new Array<TextureRegion>();
	
		assets.load("body.png", Texture.class);
		assets.load("btnBack.png", Texture.class);
		assets.load("btnLeaders.png", Texture.class);
		assets.load("btnMute.png", Texture.class);
		assets.load("btnMutePause.png", Texture.class);
		assets.load("btnPause.png", Texture.class);
		assets.load("btnQuit.png", Texture.class);
		assets.load("btnQuitPause.png", Texture.class);
		assets.load("btnRestart.png", Texture.class);
		assets.load("btnRestartPause.png", Texture.class);
		assets.load("btnResumePause.png", Texture.class);
		assets.load("btnSignIn.png", Texture.class);
		assets.load("btnSignOut.png", Texture.class);
		assets.load("btnSound.png", Texture.class);
		assets.load("btnSoundPause.png", Texture.class);
		assets.load("btnStart.png", Texture.class);
		assets.load("cloud0.png", Texture.class);
		assets.load("cloud1.png", Texture.class);
		assets.load("cloud2.png", Texture.class);
		assets.load("disableMask.png", Texture.class);
		assets.load("food0.png", Texture.class);
		assets.load("food1.png", Texture.class);
		assets.load("food2.png", Texture.class);
		assets.load("grass.png", Texture.class);
		assets.load("ground.png", Texture.class);
		assets.load("jaw_down.png", Texture.class);
		assets.load("jaw_up.png", Texture.class);
		assets.load("number.atlas", TextureAtlas.class);
		assets.load("score.png", Texture.class);
		assets.load("sky.png", Texture.class);
		assets.load("sndBg.mp3", Music.class);
		assets.load("sndBtn.mp3", Sound.class);
		assets.load("sndGameOver.mp3", Sound.class);
		assets.load("sndHit.mp3", Sound.class);
		assets.load("sndLevel.mp3", Sound.class);
		assets.load("sndPush.mp3", Sound.class);
		assets.load("tree.png", Texture.class);
		assets.load("txtLost.png", Texture.class);
		assets.load("txtPaused.png", Texture.class);
		assets.load("txtReady0.png", Texture.class);
		assets.load("txtReady1.png", Texture.class);
		assets.load("txtReady2.png", Texture.class);
		assets.load("txtScore.png", Texture.class);
		assets.load("txtWrong.png", Texture.class);
		
		// Blocks until everything above is loaded; every assets.get() later relies on this.
		assets.finishLoading();

		//Initialize the scene loader
		SceneLoader.init();

		//Get preferences
		prefs = Gdx.app.getPreferences("preferences");

		// Passes the stored best score to the callback at start-up.
		if(prefs.contains("score")){
			callback.reportScore(prefs.getInteger("score"));
		}

		// 60x45 Box2D units equals the 1920x1440 virtual size at 32 pixels per unit.
		camera = new OrthographicCamera(60, 45);
		viewport = new FillViewport(1920, 1440);

		//Initialize Box2D world
		world = new World(new Vector2(0, -10), true);
		world.setContactListener(new CollisionListener(this));

		stage = new Stage(viewport, batch);
		Gdx.input.setInputProcessor(stage);

		bgMusic = assets.get("sndBg.mp3", Music.class);
		playMusic();

		numberAtlas = assets.get("number.atlas", TextureAtlas.class);

		// List index equals food type and readyIndex (0 to 2), so the order must match food0 to
		// food2.
		foodRegions.add(new TextureRegion(assets.get("food0.png", Texture.class)));
		foodRegions.add(new TextureRegion(assets.get("food1.png", Texture.class)));
		foodRegions.add(new TextureRegion(assets.get("food2.png", Texture.class)));

		loadScreen("main");
	}

	@Override
	public final void dispose() {

		// reset() destroys all bodies and joints before world.dispose() below.
		reset();

		//Dispose all non-garbage-collected instances
		batch.dispose();
		stage.dispose();
		assets.clear();
	
		if(world != null) world.dispose();
		callback.release();
		System.gc();
	}
	@Override
	public final void pause(){

		bgMusic.pause();
		super.pause();
	}

	@Override
	public final void render() {

		// A null mapColor keeps the previous clear colour.
		if(mapColor != null){
			Color color = Color.valueOf(mapColor);
			Gdx.gl.glClearColor(color.r, color.g, color.b, 1);
		}
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if(screenName.equals("game")){

			if(!paused){

				// Both jaws spin at a constant 5 rad/s; the joint limits hold each jaw at one end
				// of its range.
				if(playing && hero.active){
					jawUp.body.setAngularVelocity(5);
					jawDown.body.setAngularVelocity(-5);
				}
				else{
					jawUp.body.setAngularVelocity(-5);
					jawDown.body.setAngularVelocity(5);
				}

				// Offsetting by the negative root position keeps these groups fixed on screen
				// while the root scrolls.
				pauseGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
				gameOverGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());

				//Map the screen center to stage coordinates
				Vector2 pt = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2));
				//Center the text in the middle of the screen
				readyText.setPosition(pt.x - (readyText.getWidth() / 2) - stage.getRoot().getX(), pt.y - (readyText.getHeight() / 2) - stage.getRoot().getY());

				//Map the pause button's screen corner to stage coordinates
				pt = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth() - ((pauseButton.getWidth() + 20) * scale), (pauseButton.getHeight() + 20) * scale));
				//Pause button fixed position
				pauseButton.setPosition(pt.x - stage.getRoot().getX(), pt.y - stage.getRoot().getY());

				wrapClouds();

				// These change per frame, not per second: alpha drops from 1 to 0 in 20 frames.
				scoreText.setY(scoreText.getY() + 10);
				scoreText.setScale(scoreText.getScaleX() + 0.01f);
				scoreText.setAlpha(Math.max(scoreText.getColor().a - 0.05f, 0));

				// Fixed 1/30 s step regardless of the frame's delta time.
				world.step(1.0f / 30.0f, 8, 3);  // step the physics simulation forward
				stage.act(Gdx.graphics.getDeltaTime());
				// A map narrower than the view is centred. Otherwise the hero is kept at x = 960,
				// clamped so the map edges plus the gutter never come into view.
				if(mapWidth < 1920){
					stage.getRoot().setX((1920 - mapWidth) * .5f);
				}
				else stage.getRoot().setX(MathUtils.clamp(960 - hero.getX(), 1920 - mapWidth + (viewport.getLeftGutterWidth() / scale), -(viewport.getLeftGutterWidth() / scale)));

				if(mapHeight < 1440){
					stage.getRoot().setY((1440 - mapHeight) * .5f);
				}
				else stage.getRoot().setY(MathUtils.clamp(720 - hero.getY(), 1440 - mapHeight + (viewport.getTopGutterHeight() / scale), -(viewport.getTopGutterHeight() / scale)));

				//Camera follows the stage root in Box2D units
				camera.position.set((960 - stage.getRoot().getX()) / 32, (720 - stage.getRoot().getY()) / 32, 0);
				camera.update();
			}

			stage.draw();
		}
		else if(!screenName.isEmpty()){

			//Center the map on the stage
			stage.getRoot().setPosition((1920 - mapWidth) * .5f, (1440 - mapHeight) * .5f);

			camera.position.set((960 - stage.getRoot().getX()) / 32, (720 - stage.getRoot().getY()) / 32, 0);
			camera.update();

			wrapClouds();
			world.step(1.0f / 30.0f, 8, 3);  // step the physics simulation forward
			stage.act(Gdx.graphics.getDeltaTime());
			stage.draw();
		}

		// Box2D forbids destroying bodies or joints while the world is locked, as it is during
		// step callbacks. The queues are emptied only after a successful pass.
		if(!world.isLocked()){
			for (int i = 0; i < joints.size; i++) {
				world.destroyJoint(joints.get(i));
			}
			for (int i = 0; i < deadBodies.size; i++) {
				world.destroyBody(deadBodies.get(i));
			}

			joints.clear();
			deadBodies.clear();
		}
	}

	/**Moves each cloud that has drifted out of the map's left side back in on its right*/
	private void wrapClouds(){

		//Move cloud if is already out of screen to the right side of the map and give it a new speed
		for (int i = 0; i < clouds.size; i++) {
			// Body x times 32 gives pixels. A 256-wide cloud wraps once its centre passes
			// -128 px and reappears 128 px past the right edge of the map.
			if((clouds.get(i).body.getPosition().x * 32) < -(clouds.get(i).getWidth() * .5f)){
				clouds.get(i).body.setTransform(((mapWidth + (clouds.get(i).getWidth() * .5f)) / 32), clouds.get(i).body.getPosition().y, clouds.get(i).body.getAngle());
				clouds.get(i).body.setLinearVelocity((float) (-0.1f - (Math.random() * 0.9f)), 0);
			}
		}
	}

	@Override
	public final void resize(int width, int height) {
		super.resize(width, height);

		viewport.update(width, height);
		// Screen pixels per virtual unit; the larger ratio matches FillViewport, which fills the
		// screen and crops the rest.
		scale = Math.max(viewport.getScreenWidth() / 1920f, viewport.getScreenHeight() / 1440f);

		// Only windowed sizes are recorded.
		if (!Gdx.graphics.isFullscreen()) {
			screenWidth = width;
			screenHeight = height;
		}
	}

	@Override
	public final void resume() {
		super.resume();

		//Finish loading any pending assets
		if (!assets.update()) {
		    assets.finishLoading();
        }

        // Music restarts here unless the player muted it.
        playMusic();
	}
}
