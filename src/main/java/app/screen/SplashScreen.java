package app.screen;

import app.ad.FarkleGame;
import app.ad.GameAssets;
import app.data.analytics.ServerApi;
import app.ui.bonus.widget.ProgressFillImage;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/** The logo screen where we load everything
 * 
 */
public class SplashScreen extends BaseScreen {
	
	private ProgressFillImage progressBar;
	private boolean assetsLoaded;
	private TextureRegion backgroundRegion;
	private Array<TextureAtlas.AtlasRegion> logoFrames;
	private int logoFrame;
	private float frameTimer;
	private boolean transitioning;
	
	public SplashScreen(FarkleGame game) {
		super(game);
		//load atlas
		GameAssets.queueLoadAtlas(game);
	}
	
	/** We go to menu or tutorial
	 */
	private void enterGame() {
		//first create once image pools
		game.adManager.backgroundRegion = game.assets.crossFrame;
		game.adManager.titleRegion = game.assets.crossTitle;
		game.adManager.prevArrowFrames = game.assets.crossArrowLeft;
		game.adManager.nextArrowFrames = game.assets.crossArrowRight;
		game.adManager.thumbnailFrames = game.assets.crossSelectors;
		game.adManager.closeFrames = game.assets.crossClose;
		game.adManager.installFrames = game.assets.crossButton;
		transitioning = true;

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ServerApi.authenticate(null);
				//tutorial when it is needed, else the menu
				if(TutorialScreen.needsTutorial()) {
					TutorialScreen tutorial = new TutorialScreen(game);
					switchTo(tutorial);
					FarkleGame.freshInstall = false;
		    	} else {
					MainMenuScreen mainMenu = new MainMenuScreen(game);
					// The prize tab opens only when a prize is pending and there is no promo
					// code. The flag is cleared first, so it opens once.
					if(game.isPrizePending() && game.getPromoCode() == null) {
					    game.setPrizePending(false);
					    switchTo(new TabbedScreen(mainMenu, ZonePanel.ZoneType.PRIZE));
					} else {
					    //go to menu
					    switchTo(mainMenu);
					}
		    	}
			}
		};
		
		// ConsentScreen receives the runnable. Otherwise Gdx.app.postRunnable runs it on the
		// render thread on a later frame.
		if(game.platformService.isConsentNeeded() && !GamePrefs.getBool("consent_new_appodeal")) {
		    switchTo(new ConsentScreen(game, runnable));
		} else {
		    game.platformService.startServices(false);
		    Gdx.app.postRunnable(runnable);
		}
		//start menu music
		if(GamePrefs.isMusicOn()) {
			SoundManager.playTrack(SoundManager.musicIndex);
		}
	}
	
	@Override
	public void render(float delta) {
		// After enterGame sets transitioning, render stops entirely, so enterGame runs only once.
		if(transitioning) return;
		super.render(delta);

		float progress = 0.05f;
		if(game.assetManager.update() && !assetsLoaded) {
			assetsLoaded = game.assets.updateLoading(game);
			if(assetsLoaded) {
				SoundManager.load(game);
				if(game.platformService != null) {
					game.platformService.hide();
				}
			}
		}
		if(assetsLoaded) progress = 0.5f;
		if(game.assetManager.getProgress() == 0) {
			// Fill grows by progress / 50 per update: 0.001 while loading and 0.01 once loaded.
			// From 0, the loaded rate needs 100 updates to reach 1.
			progressBar.fillAmount += progress / 50;
		} else {
			// Math.max keeps the bar from moving backward.
			progressBar.fillAmount = Math.max(com.badlogic.gdx.math.Interpolation.linear.apply(progressBar.fillAmount, game.assetManager.getProgress(), progress), progressBar.fillAmount);
		}
		
		frameTimer += delta;
		// The logo advances at most one frame per update, and only after more than 0.03 s. It then
		// holds on the last frame.
		if(frameTimer > 0.03f) {
			frameTimer = 0;
			logoFrame++;
			if(logoFrame >= logoFrames.size) {
				logoFrame = logoFrames.size - 1;
			}
		}
		//once everything is loaded and the logo animation ended we leave
		if(assetsLoaded && progressBar.fillAmount >= 1
				&& logoFrame >= logoFrames.size - 1 && !transitioning && game.platformService.isReady()) {
			enterGame();
		}
	}

	@Override
	public void hide() {
		game.assetManager.unload("atlas/FarkleLoad.atlas");
	}

	@Override
	public ScreenType getScreenType() {
	  return ScreenType.SPLASH_SCREEN;
	}

	/** we handle parent method and build the loading view
	 * 
	 */
	@Override
	public void onFirstShow() {
		// This builds progressBar and logoFrames, which render and drawScene use. It must run
		// before either of them.
		super.onFirstShow();
		TextureAtlas commonAtlas = game.assetManager.get("atlas/FarkleLoad.atlas", TextureAtlas.class);
		backgroundRegion = commonAtlas.findRegion("bg");
		logoFrames = commonAtlas.findRegions("logo");
		progressBar = new ProgressFillImage(new com.badlogic.gdx.graphics.g2d.Sprite[] {commonAtlas.createSprite("loading"),
				commonAtlas.createSprite("loading_full")}, 0, 1, 0);
		progressBar.setPosition((DESIGN_WIDTH - progressBar.getWidth()) / 2, DESIGN_HEIGHT * 3 / 4);
		stage.addActor(progressBar);

		GameAssets.queueCommonAtlas(game);
		SoundManager.queueLoading(game);
		game.loadLastParams();
	}
	
	@Override
	public void drawScene(com.badlogic.gdx.graphics.g2d.Batch batch) {
		//draw content
	    batch.disableBlending();
		batch.draw(backgroundRegion, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
		batch.enableBlending();
		batch.draw(logoFrames.get(logoFrame), (DESIGN_WIDTH - logoFrames.get(logoFrame).getRegionWidth()) / 2, 
				(DESIGN_HEIGHT - logoFrames.get(logoFrame).getRegionHeight()) * 0.4f);
	}
	
	/* 
	 * the back key is disabled
	 */
	@Override
	public boolean onBack() {
		// The back key does nothing here and the screen stays.
		return false;
	}
}
