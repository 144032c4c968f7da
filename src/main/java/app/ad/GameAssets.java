/*
 * Loads the game's graphics from two texture atlases and a TrueType font, and keeps them in public
 * fields for the screens to read. The constructor puts a new AssetManager and an atlas parameter
 * that flips regions onto the game. The static queue methods then hand atlas paths to that
 * manager, and queueLoadAtlas blocks until everything queued has loaded. updateLoading is polled
 * until the common atlas is ready. It then slices that atlas into sprites and drawables, generates
 * five fonts and builds a white 1x1 texture. dispose frees the fonts, the manager's atlases, the
 * manager itself and the white texture, and leaves the game without a manager.
 */
package app.ad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

import app.screen.BaseScreen;
import app.ad.util.GameUtils;

public class GameAssets {
	/**
	 * Every font made by loadFonts is added here, and dispose walks this list to free them. The
	 * five named font fields point at the same objects.
	 */
	public Array<BitmapFont> fonts = new Array<BitmapFont>();
	
	/**
	 * Holds every "gamescreen/avatar_def" region, then the "gamescreen/avatar_mask" sprite
	 * appended last, so the mask's index equals the number of avatar_def regions.
	 */
	public Array<Sprite> avatarDefs;
	public Array<Sprite> avatarBorders;
	/**
	 * The "popup/popup" regions, with the "popup/help" sprite appended at the end.
	 */
	public Array<Sprite> popupFrames;
	public Array<Sprite> popupCloses;
	public Array<Sprite> blikFrames;
	public Array<Sprite> betDiceImages;
	public Array<Sprite> gamescreenCursors;
	/**
	 * Filled in the order white, red, black, gold. This is the same colour order as the rows of
	 * diceSets and boardDiceSets and the first four entries of popupPacks.
	 */
	public Array<Sprite> cupImages;
	public Array<Sprite> statsBorders;
	public Array<Sprite> statsStrips;
	public Array<Sprite> mainLogos;
	public Array<Sprite> headerSelects;
	public Array<Sprite> farkleFrames;
	public Array<Sprite> freerollFrames;
	public Array<Sprite> blissFrames;
	public Array<Sprite> loadingCoub;
	public Array<Sprite> bonusChips;
	public Array<Sprite> bonusDice;
	public Array<Sprite> popupPacks;
	public Array<Sprite> statsSigns;
	
	public TextureRegionDrawable resultWinCrown;
	public TextureRegionDrawable gamescreenTable;
	/**
	 * Six sprites read from "gamescreen/dice_sel" with region indices 1 to 6, stored at positions
	 * 0 to 5.
	 */
	public Sprite[] diceSelections;
	public Sprite betCategoryBg;
	public Sprite miniLogo;
	public Sprite diceOnBoard;
	/**
	 * Indexed [colour][face - 1], with colours white, red, black, gold. A red die showing 4 is
	 * boardDiceSets[1][3], the region "gamescreen/dice_board_red" with index 4.
	 */
	public Sprite[][] boardDiceSets;
	/**
	 * A region over a 1x1 white texture made in updateLoading. It is not held by the manager, so
	 * dispose frees its texture directly.
	 */
	public TextureRegion whiteTexture;
	public TextureRegionDrawable pauseButton;
	public TextureRegionDrawable[] crossSelectors;
	public TextureRegionDrawable[] crossButton;
	public TextureRegionDrawable[] crossClose;
	public Sprite crossFrame;
	public Sprite crossTitle;
	public TextureRegionDrawable[] crossArrowLeft;
	public TextureRegionDrawable[] crossArrowRight;
	public TextureRegionDrawable loginFbButton;
	public TextureRegionDrawable loginIosButton;
	public Sprite xmasBack;
	public Sprite xmasLogo;
	public Sprite xmasHat;
	public TextureRegionDrawable tourneerPlate;
	public TextureRegionDrawable tourneerCupImg;
	public TextureRegionDrawable tourneerChips;
	public Sprite resultBg;
	public Sprite tourneerTableStrip;
	public Sprite resultTableStrip;
	public Sprite resultTable;
	public Sprite resultScoreBg;
	public Sprite buttonSel;
	public TextureRegionDrawable[] resultLoseWin;
	public Sprite tourneerTable;
	public Sprite resultBestPhoto;
	/**
	 * Like blueButtons, redButtons and smallRedButtons, indexed [group][state]. Group n - 1 is
	 * read from "<prefix>_n", and state 0 or 1 is the region index; see loadRegionGrid.
	 */
	public TextureRegionDrawable[][] greyButtons;
	public TextureRegionDrawable[] resultPrizes;
	public TextureRegionDrawable[] storeCategories;
	public TextureRegionDrawable storePromoText;
	public Sprite tourneerStrip;
	public TextureRegionDrawable[] headerCat3;
	public TextureRegionDrawable[] headerCat4;
	public TextureRegionDrawable giftPlate;
	public TextureRegionDrawable giftQuest;
	public Sprite giftBonusStar;
	/**
	 * Copies of the regions in betChips[1][0] and betChips[3][0], so they can only be built after
	 * betChips.
	 */
	public TextureRegionDrawable[] chipIcons;
	public TextureRegionDrawable[][] blueButtons;
	public TextureRegionDrawable[][] redButtons;
	public TextureRegionDrawable[][] smallRedButtons;
	/**
	 * Five pairs read from "bet/1_chips" to "bet/5_chips", each holding region indices 0 and 1.
	 */
	public TextureRegionDrawable[][] betChips;
	public TextureRegionDrawable[] plateSmall;
	public TextureRegionDrawable[] plateBig;
	public TextureRegionDrawable[] mainButtons;
	public TextureRegionDrawable[] mainSettings;
	public TextureRegionDrawable[] mainStoreButton;
	public TextureRegionDrawable[] mainCategory1;
	public TextureRegionDrawable[] mainCategory2;
	public TextureRegionDrawable[] mainCategory3;
	public TextureRegionDrawable[] removeAdButtons;
	public TextureRegionDrawable[] mainCrowns;
	public BitmapFont fontSmall;
	public BitmapFont fontHuge;
	public BitmapFont fontMedium;
	public BitmapFont fontBig;
	public BitmapFont fontTiny;
	/**
	 * Row 0 holds a single empty button; rows 1 and 2 hold however many regions the atlas has
	 * under their names.
	 */
	public TextureRegionDrawable[][] pdButtons;
	/**
	 * Four pairs read from "bet/1_pd" to "bet/4_pd", each holding region indices 0 and 1.
	 */
	public Sprite[][] betPdDice;
	public Sprite totalScore;
	public Sprite gamescreenBg;
	public Sprite gamescreenMain;
	public Sprite gamescreenGlassPlate;
	public Sprite gamescreenBoard;
	public NinePatchDrawable boardView;
	public Sprite gamescreenStrip;
	public Sprite scoreStrip;
	/**
	 * Same layout as boardDiceSets: [colour][face - 1], read from the "gamescreen/dice_<colour>"
	 * regions with indices 1 to 6.
	 */
	public Sprite[][] diceSets;
	public Sprite[] arrowDiceIcons;
	public Sprite popupEnterText;
	public Sprite popupWarningButton;
	public TextureRegionDrawable[] headerCat2;
	public Sprite headerBack;
	public Sprite headerStore;
	public Sprite headerEdit;
	/**
	 * Six sprites, from "header/b1" to "header/b6".
	 */
	public Sprite[] headerButtons;
	public Sprite betCursor;
	public Sprite betStrip;
	public Sprite betChip;
	public Sprite betDiceImage;
	public Sprite storeCategoryBg;
	public Sprite storeSale;
	public Sprite storeCursor;
	public Sprite storeBorderUp;
	public Sprite storeBorderMiddle;
	public Sprite storeBorderDown;
	public Sprite mainVs;
	public Sprite consentTextNew;
	public TextureRegionDrawable[] acceptButton;
	public Sprite consentPopupMini;
	public Sprite[] girlImages;
	public Sprite mainClock;
	public TextureRegionDrawable offerButton;
	public TextureRegionDrawable achievementsPlus;
	
	/**
	 * Turns every region named name into its own drawable, keeping the order createSprites
	 * returns. A name with no regions gives a zero-length array rather than null.
	 */
	private TextureRegionDrawable[] loadRegionArray(TextureAtlas atlas, String name) {
		Array<Sprite> array = atlas.createSprites(name);
		TextureRegionDrawable[] drawables = new TextureRegionDrawable[array.size];
		for (int i = 0; i < drawables.length; i++)
			drawables[i] = new TextureRegionDrawable(array.get(i));
		return drawables;
	}
	
	// Builds groupCount pairs of drawables from the regions "<prefix>_<n>" with indices 0 and 1.
	private TextureRegionDrawable[][] loadRegionGrid(TextureAtlas atlas, String prefix, int groupCount) {
		TextureRegionDrawable[][] result = new TextureRegionDrawable[groupCount][];
		for (int i = 0; i < groupCount; i++) {
			result[i] = new TextureRegionDrawable[2];
			for (int j = 0; j < result[i].length; j++)
				result[i][j] = new TextureRegionDrawable(atlas.createSprite(prefix + "_" + (i + 1), j));
		}
		return result;
	}
	
	/**
	 * Must run before either queue method or updateLoading, since they all read game.assetManager
	 * and game.atlasParameter. The parameter's true flip argument makes every atlas region load
	 * flipped vertically, matching the flip = true set on each generated font.
	 */
	public GameAssets(FarkleGame farkleGame) {
		// Also registers the same manager with Texture, which libGDX uses to reload managed
		// textures after the graphics context is lost.
		Texture.setAssetManager(farkleGame.assetManager = new AssetManager());
		farkleGame.atlasParameter = new TextureAtlasLoader.TextureAtlasParameter(true);
	}
	
	public static void queueCommonAtlas(FarkleGame game) {
		// Only queues the atlas. updateLoading reads it once the manager has processed it through
		// update or finishLoading. The same path string is repeated in dispose and updateLoading,
		// so a rename must change all of them.
		game.assetManager.load("atlas/FarkleCommon.atlas", TextureAtlas.class, game.atlasParameter);
	}
	
	public static void queueLoadAtlas(FarkleGame game) {
		game.assetManager.load("atlas/FarkleLoad.atlas", TextureAtlas.class, game.atlasParameter);
		// Blocks until every queued asset is loaded, not just this atlas, so a common atlas queued
		// earlier also finishes here.
		game.assetManager.finishLoading();
	}
	
	/**
	 * ImageTextButton lays out its image before its label. Clearing the children and adding the
	 * label first puts the text on the left, and right alignment pushes it against the icon.
	 */
	public static void configureLayout(com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton button) {
		button.clearChildren();
		button.add(button.getLabel());
		button.add(button.getImage());
		button.getLabel().setAlignment(Align.right);
	}
	
	/**
	 * Each font is disposed in its own try, so one failure doesn't skip the rest. An error on the
	 * atlas step is only logged, so the manager is still disposed. game.assetManager is null
	 * afterwards, so the queue methods and updateLoading fail until a new GameAssets is
	 * constructed.
	 */
	public void dispose(FarkleGame game) {
		GameUtils.logDebug("disposing...");
		for (int i = 0; i < fonts.size; i++)
			try { fonts.get(i).dispose(); }
			catch (Exception e) { GameUtils.logDebug("disposing font error: " + e.getMessage()); }
		// Only the common atlas is unloaded by name; the load atlas and anything else left in the
		// manager goes with clear on the next line. Sprites and drawables taken from an atlas stop
		// being usable once its texture is freed.
		try { game.assetManager.unload("atlas/FarkleCommon.atlas"); }
		catch (Exception e) { GameUtils.logDebug("disposing atlas error: " + e.getMessage()); }
		game.assetManager.clear();
		game.assetManager.dispose();
		// whiteTexture was built from a Pixmap, not loaded through the manager, so clear does not
		// free it. It is null if updateLoading never reached its end.
		if (whiteTexture != null) whiteTexture.getTexture().dispose();
		game.assetManager = null;
	}
	
	/**
	 * Called only from updateLoading, with the common atlas that method has already fetched. It
	 * fills the menu, button, bet, result, store and header fields.
	 */
	private void loadMainTextures(TextureAtlas atlas) {
		gamescreenTable = new TextureRegionDrawable(atlas.createSprite("gamescreen/table"));
		mainButtons = loadRegionArray(atlas, "main/button");
		mainSettings = loadRegionArray(atlas, "main/settings");
		mainStoreButton = loadRegionArray(atlas, "main/btn_main_store");
		
		// Gives the same result as loadRegionArray(atlas, "main/category_1"): one drawable per
		// region of that name, or a zero-length array if there are none. Categories 2 and 3 below
		// follow the same pattern.
		Array<Sprite> category1Array = atlas.createSprites("main/category_1");
		mainCategory1 = new TextureRegionDrawable[category1Array.size];
		for (int i = 0; i < mainCategory1.length; i++)
			mainCategory1[i] = new TextureRegionDrawable(category1Array.get(i));
		
		Array<Sprite> category2Array = atlas.createSprites("main/category_2");
		mainCategory2 = new TextureRegionDrawable[category2Array.size];
		for (int i = 0; i < mainCategory2.length; i++)
			mainCategory2[i] = new TextureRegionDrawable(category2Array.get(i));
		
		Array<Sprite> category3Array = atlas.createSprites("main/category_3");
		mainCategory3 = new TextureRegionDrawable[category3Array.size];
		for (int i = 0; i < mainCategory3.length; i++)
			mainCategory3[i] = new TextureRegionDrawable(category3Array.get(i));
		
		// Group counts differ per colour: 2 blue pairs, 5 red, 4 grey and 1 small red, each pair
		// holding region indices 0 and 1.
		blueButtons = loadRegionGrid(atlas, "buttons/blue_button", 2);
		redButtons = loadRegionGrid(atlas, "buttons/red_button", 5);
		greyButtons = loadRegionGrid(atlas, "buttons/grey_button", 4);
		smallRedButtons = loadRegionGrid(atlas, "buttons/small_red_button", 1);
		pauseButton = new TextureRegionDrawable(atlas.createSprite("buttons/pause"));
		
		// Index 0 is the plain plate and index 1 the "_sel" variant; plateSmall below uses the
		// same layout.
		plateBig = new TextureRegionDrawable[2];
		plateBig[0] = new TextureRegionDrawable(atlas.createSprite("bet/plate_big"));
		plateBig[1] = new TextureRegionDrawable(atlas.createSprite("bet/plate_big_sel"));
		
		plateSmall = new TextureRegionDrawable[2];
		plateSmall[0] = new TextureRegionDrawable(atlas.createSprite("bet/plate_small"));
		plateSmall[1] = new TextureRegionDrawable(atlas.createSprite("bet/plate_small_sel"));
		
		betChips = new TextureRegionDrawable[5][];
		for (int i = 0; i < betChips.length; i++) {
			betChips[i] = new TextureRegionDrawable[2];
			for (int j = 0; j < betChips[i].length; j++)
				betChips[i][j] = new TextureRegionDrawable(atlas.createSprite("bet/" + (i + 1) + "_chips", j));
		}
		
		chipIcons = new TextureRegionDrawable[2];
		// new TextureRegion copies the region's texture and coordinates, so later changes to these
		// icons don't touch betChips. Icon 0 comes from "bet/2_chips" and icon 1 from
		// "bet/4_chips", both at region index 0.
		chipIcons[0] = new TextureRegionDrawable(new TextureRegion(betChips[1][0].getRegion()));
		chipIcons[1] = new TextureRegionDrawable(new TextureRegion(betChips[3][0].getRegion()));
		
		giftQuest = new TextureRegionDrawable(atlas.createSprite("gift/quest"));
		giftPlate = new TextureRegionDrawable(atlas.createSprite("gift/plate"));
		tourneerPlate = new TextureRegionDrawable(atlas.createSprite("tourneer/t_plate"));
		tourneerCupImg = new TextureRegionDrawable(atlas.createSprite("tourneer/cup_img"));
		tourneerChips = new TextureRegionDrawable(atlas.createSprite("tourneer/t_chips"));
		resultWinCrown = new TextureRegionDrawable(atlas.createSprite("result/win_crown"));
		
		resultPrizes = new TextureRegionDrawable[2];
		for (int i = 0; i < resultPrizes.length; i++)
			resultPrizes[i] = new TextureRegionDrawable(atlas.createSprite("result/prize", i + 1));
		
		resultLoseWin = new TextureRegionDrawable[2];
		// Index 0 is lose and index 1 is win.
		resultLoseWin[0] = new TextureRegionDrawable(atlas.createSprite("result/lose"));
		resultLoseWin[1] = new TextureRegionDrawable(atlas.createSprite("result/win"));
		
		Array<Sprite> storeCatArray = atlas.createSprites("store/cat");
		storeCategories = new TextureRegionDrawable[storeCatArray.size];
		for (int i = 0; i < storeCategories.length; i++)
			storeCategories[i] = new TextureRegionDrawable(storeCatArray.get(i));
		
		storePromoText = new TextureRegionDrawable(atlas.createSprite("store/promo_text"));
		headerCat2 = loadRegionArray(atlas, "header/header_cat2");
		headerCat4 = loadRegionArray(atlas, "header/header_cat4");
		headerCat3 = loadRegionArray(atlas, "header/header_cat3");
		headerBack = atlas.createSprite("header/back");
		headerStore = atlas.createSprite("header/store");
		headerEdit = atlas.createSprite("header/edit");
		
		pdButtons = new TextureRegionDrawable[3][];
		pdButtons[0] = new TextureRegionDrawable[1];
		pdButtons[0][0] = new TextureRegionDrawable(atlas.createSprite("buttons/pd_button_empty"));
		pdButtons[1] = loadRegionArray(atlas, "buttons/pd_red_button_1");
		pdButtons[2] = loadRegionArray(atlas, "buttons/pd_small_grey_button_1");
		
		loginFbButton = new TextureRegionDrawable(atlas.createSprite("buttons/login_fb"));
		loginIosButton = new TextureRegionDrawable(atlas.createSprite("buttons/login_ios"));
	}
	
	private void loadFonts(FarkleGame farkleGame) {
		// The generator is created once here, and all five fonts are rendered from this one font
		// file.
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/font.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		
		// The same parameter object is reused for all five fonts, so a field not reset before a
		// later font keeps its earlier value. fontBig inherits shadowOffsetX = 0 from fontSmall, fontTiny
		// inherits shadowOffsetY = 0 from fontBig, and color is set only here, so it applies to every font.
		// Reordering these blocks changes the fonts.
		parameter.size = 86;
		parameter.flip = true;
		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		// Two strings alternate in characters. This one, ending in "^", is used for fontHuge and fontBig.
		// The other, with the double quote, acute accent and backquote but no "^", is used for
		// fontMedium, fontSmall and fontTiny.
		parameter.characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}'<>^";
		parameter.borderColor = Color.BLACK;
		parameter.borderWidth = 1;
		parameter.shadowColor = Color.BLACK;
		parameter.shadowOffsetY = 5;

		parameter.color = Color.WHITE;
		
		fontHuge = generator.generateFont(parameter);
		fontHuge.setColor(Color.WHITE);
		// Glyph positions are not rounded to whole pixels, so text placement stays fractional
		// along with the non-integer X scale.
		fontHuge.setUseIntegerPositions(false);
		// Glyphs are drawn at 0.6 of their width and at full height, so a glyph 50 pixels wide is
		// drawn 30 pixels wide.
		fontHuge.getData().setScale(0.6f, 1.0f);
		fonts.add(fontHuge);
		
		
		// Fields not set in the fontHuge block, such as borderStraight and genMipMaps, kept their
		// defaults there. From here on they are either set explicitly or carried forward.
		parameter.size = 64;
		parameter.borderColor = Color.BLACK;
		parameter.borderWidth = 1;
		parameter.borderStraight = true;
		parameter.flip = true;
		parameter.minFilter = Texture.TextureFilter.MipMapLinearLinear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		parameter.genMipMaps = true;
		parameter.characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}\"\u00b4`'<>";
		
		parameter.shadowColor = Color.BLACK;
		parameter.shadowOffsetY = 5;
		
		fontMedium = generator.generateFont(parameter);
		fontMedium.setColor(Color.WHITE);
		fontMedium.setUseIntegerPositions(false);
		fontMedium.getData().setScale(0.6f, 1.0f);
		fonts.add(fontMedium);
		
		parameter.size = 50;
		parameter.borderColor = Color.CLEAR;
		// A border width of 0 and CLEAR border and shadow colours give fontSmall no outline and no
		// visible shadow.
		parameter.borderWidth = 0f;
		parameter.borderStraight = false;
		parameter.flip = true;
		// genMipMaps is not reset in this block, so fontSmall is still generated with mipmaps from
		// fontMedium even though its minFilter is plain Linear.
		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		parameter.characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}\"\u00b4`'<>";
		
		parameter.shadowColor = Color.CLEAR;
		parameter.shadowOffsetX = 0;
		parameter.shadowOffsetY = 0;
		
		fontSmall = generator.generateFont(parameter);
		fontSmall.setColor(Color.WHITE);
		fontSmall.setUseIntegerPositions(false);
		// An X scale of 0.45 is the narrowest of the five: a glyph 40 pixels wide is drawn 18
		// pixels wide.
		fontSmall.getData().setScale(0.45f, 1.0f);
		fonts.add(fontSmall);
		
		parameter.size = 32;
		parameter.borderColor = Color.BLACK;
		// This is half the outline width of the other bordered fonts.
		parameter.borderWidth = 0.5f;
		parameter.borderStraight = true;
		parameter.flip = true;
		parameter.minFilter = Texture.TextureFilter.MipMapLinearLinear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		parameter.genMipMaps = true;
		parameter.characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}'<>^";
		
		parameter.shadowColor = Color.CLEAR;
		// shadowOffsetX is already 0 from fontSmall, and with this offset also 0 and a CLEAR
		// colour, fontBig has no shadow.
		parameter.shadowOffsetY = 0;
		
		fontBig = generator.generateFont(parameter);
		fontBig.setColor(Color.WHITE);
		fontBig.setUseIntegerPositions(false);
		// fontBig is the only font that skips the getData().setScale(...) call the others get.
		fonts.add(fontBig);
		
		parameter.size = 25;
		parameter.borderColor = Color.BLACK;
		parameter.borderWidth = 1;
		parameter.borderStraight = true;
		parameter.flip = true;
		parameter.minFilter = Texture.TextureFilter.MipMapLinearLinear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		parameter.genMipMaps = true;
        parameter.characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}\"\u00b4`'<>";
		
		// Only the shadow colour is set here; both offsets stay 0 from the earlier blocks.
		parameter.shadowColor = Color.CLEAR;
		
		fontTiny = generator.generateFont(parameter);
		fontTiny.setColor(Color.WHITE);
		fontTiny.setUseIntegerPositions(false);
		// An X scale of 0.7 draws a glyph 20 pixels wide at 14 pixels.
		fontTiny.getData().setScale(0.7f, 1.0f);
		fonts.add(fontTiny);
		
		// The generator is disposed only after all five fonts are built from it. The fonts
		// themselves are disposed through fonts in dispose.
		generator.dispose();
	}
	
	/**
	 * Returns false, assigning nothing, while isLoaded is false for the common atlas, so it can be
	 * polled every frame. Don't call it again after the first true. A second run would generate
	 * five more fonts and another white texture and rebuild every field.
	 */
	public boolean updateLoading(FarkleGame game) {
		if (!game.assetManager.isLoaded("atlas/FarkleCommon.atlas")) return false;
		// get returns the instance the manager owns. Every sprite created below refers to its
		// texture, so they stay valid only until dispose unloads it.
		TextureAtlas atlas = game.assetManager.get("atlas/FarkleCommon.atlas", TextureAtlas.class);
		
		resultBg = atlas.createSprite("result/bg");
		mainLogos = atlas.createSprites("main/logo");
		blissFrames = atlas.createSprites("main/bliss");
		mainCrowns = loadRegionArray(atlas, "main/crown");
		removeAdButtons = loadRegionArray(atlas, "main/remove_ad");
		
		headerSelects = atlas.createSprites("header/header_select");
		headerButtons = new Sprite[6];
		for (int i = 0; i < headerButtons.length; i++)
			headerButtons[i] = atlas.createSprite("header/b" + (i + 1));
		
		betPdDice = new Sprite[4][];
		for (int i = 0; i < betPdDice.length; i++) {
			betPdDice[i] = new Sprite[2];
			for (int j = 0; j < betPdDice[i].length; j++)
				betPdDice[i][j] = atlas.createSprite("bet/" + (i + 1) + "_pd", j);
		}
		
		// betDiceImage is region index 1 of "bet/dice_img", while betDiceImages, a few lines down,
		// holds every index of that name.
		betDiceImage = atlas.createSprite("bet/dice_img", 1);
		// Index 0 of "bet/1_chips", the same region as betChips[0][0] but a separate Sprite.
		betChip = atlas.createSprite("bet/1_chips", 0);
		blikFrames = atlas.createSprites("bet/blik");
		betCategoryBg = atlas.createSprite("bet/category_bg");
		betDiceImages = atlas.createSprites("bet/dice_img");
		betCursor = atlas.createSprite("bet/bet_cursor");
		betStrip = atlas.createSprite("bet/bet_strip");
		
		gamescreenBg = atlas.createSprite("gamescreen/bg");
		gamescreenMain = atlas.createSprite("gamescreen/main");
		// Screens with an aspect ratio below 1.5 use the second variant
		gamescreenGlassPlate = atlas.createSprites("gamescreen/glass_plate").get(BaseScreen.DESIGN_HEIGHT / BaseScreen.DESIGN_WIDTH < 1.5 ? 1 : 0);
		gamescreenBoard = atlas.createSprites("gamescreen/board").get(BaseScreen.DESIGN_HEIGHT / BaseScreen.DESIGN_WIDTH < 1.5 ? 1 : 0);

		// Always index 1, whatever the ratio test above picked. createSprites builds new Sprite
		// objects, so flipping this one leaves gamescreenBoard unchanged even when that is also
		// index 1.
		TextureRegion boardRegion = atlas.createSprites("gamescreen/board").get(1);
		// Reverses the vertical flip that the atlas parameter applied at load.
		boardRegion.flip(false, true);
		// The left and right 321-pixel columns and the top and bottom 110-pixel rows keep their
		// size, and only the middle stretches. Drawn 1000 pixels wide, the centre column spans
		// 1000 - 642 = 358 pixels.
		NinePatch boardPatch = new NinePatch(boardRegion, 321, 321, 110, 110);
		boardView = new NinePatchDrawable(boardPatch);

		gamescreenCursors = atlas.createSprites("gamescreen/cursor");
		gamescreenStrip = atlas.createSprite("gamescreen/strip");
		scoreStrip = atlas.createSprite("gamescreen/score_strip");
		totalScore = atlas.createSprite("gamescreen/total_score");
		avatarDefs = atlas.createSprites("gamescreen/avatar_def");
		avatarDefs.add(atlas.createSprite("gamescreen/avatar_mask"));
		avatarBorders = atlas.createSprites("gamescreen/avatar_border");
		// game.avatar is the same Sprite object as avatarDefs.get(1), not a copy, so a change to
		// either shows in both. Index 1 is the second avatar_def region when there are at least
		// two.
		game.avatar = avatarDefs.get(1);
		
		cupImages = new Array<Sprite>();
		cupImages.add(atlas.createSprite("gamescreen/cup_white"));
		cupImages.add(atlas.createSprite("gamescreen/cup_red"));
		cupImages.add(atlas.createSprite("gamescreen/cup_black"));
		cupImages.add(atlas.createSprite("gamescreen/cup_gold"));
		miniLogo = atlas.createSprite("gamescreen/mini_logo");
		diceOnBoard = atlas.createSprite("gamescreen/dice_on_board");
		
		boardDiceSets = new Sprite[4][];
		boardDiceSets[0] = new Sprite[6];
		for (int i = 0; i < boardDiceSets[0].length; i++)
			boardDiceSets[0][i] = atlas.createSprite("gamescreen/dice_board_white", i + 1);
		boardDiceSets[1] = new Sprite[6];
		for (int i = 0; i < boardDiceSets[1].length; i++)
			boardDiceSets[1][i] = atlas.createSprite("gamescreen/dice_board_red", i + 1);
		boardDiceSets[2] = new Sprite[6];
		for (int i = 0; i < boardDiceSets[2].length; i++)
			boardDiceSets[2][i] = atlas.createSprite("gamescreen/dice_board_black", i + 1);
		boardDiceSets[3] = new Sprite[6];
		for (int i = 0; i < boardDiceSets[3].length; i++)
			boardDiceSets[3][i] = atlas.createSprite("gamescreen/dice_board_gold", i + 1);
		
		diceSets = new Sprite[4][];
		diceSets[0] = new Sprite[6];
		for (int i = 0; i < diceSets[0].length; i++)
			diceSets[0][i] = atlas.createSprite("gamescreen/dice_white", i + 1);
		diceSets[1] = new Sprite[6];
		for (int i = 0; i < diceSets[1].length; i++)
			diceSets[1][i] = atlas.createSprite("gamescreen/dice_red", i + 1);
		diceSets[2] = new Sprite[6];
		for (int i = 0; i < diceSets[2].length; i++)
			diceSets[2][i] = atlas.createSprite("gamescreen/dice_black", i + 1);
		diceSets[3] = new Sprite[6];
		for (int i = 0; i < diceSets[3].length; i++)
			diceSets[3][i] = atlas.createSprite("gamescreen/dice_gold", i + 1);
		
		diceSelections = new Sprite[6];
		for (int i = 0; i < diceSelections.length; i++)
			diceSelections[i] = atlas.createSprite("gamescreen/dice_sel", i + 1);
		
		arrowDiceIcons = new Sprite[2];
		arrowDiceIcons[0] = atlas.createSprite("gamescreen/arrow_dice");
		// Index 0 is the arrow icon and index 1 the "3_dice" icon.
		arrowDiceIcons[1] = atlas.createSprite("gamescreen/3_dice");
		
		popupFrames = atlas.createSprites("popup/popup");
		popupFrames.add(atlas.createSprite("popup/help"));
		popupCloses = atlas.createSprites("popup/close");
		popupEnterText = atlas.createSprite("popup/enter_text");
		popupWarningButton = atlas.createSprite("popup/warning_button");
		
		tourneerTable = atlas.createSprite("tourneer/t_table");
		tourneerTableStrip = atlas.createSprite("tourneer/t_table_strip");
		tourneerStrip = atlas.createSprite("tourneer/t_strip");
		resultTable = atlas.createSprite("result/table");
		resultTableStrip = atlas.createSprite("result/table_strip");
		resultScoreBg = atlas.createSprite("result/score_bg");
		buttonSel = atlas.createSprite("buttons/button_sel");
		resultBestPhoto = atlas.createSprite("result/best_photo");
		statsStrips = atlas.createSprites("stats/strip");
		statsBorders = atlas.createSprites("stats/border");
		statsSigns = atlas.createSprites("stats/sign");
		storeCategoryBg = atlas.createSprite("store/category_bg");
		storeSale = atlas.createSprite("store/sale");
		storeCursor = atlas.createSprite("store/cursor");
		storeBorderUp = atlas.createSprite("store/border_up");
		storeBorderMiddle = atlas.createSprite("store/border_middle");
		storeBorderDown = atlas.createSprite("store/border_down");
		farkleFrames = atlas.createSprites("gamescreen/farkle");
		freerollFrames = atlas.createSprites("gamescreen/freeroll");
		
		giftBonusStar = atlas.createSprite("gift/bonus-star");
		girlImages = new Sprite[3];
		girlImages[0] = atlas.createSprite("girl/girl_help");
		girlImages[1] = atlas.createSprite("girl/girl_won");
		loadingCoub = atlas.createSprites("loading_coub/loadingCoub2");
		mainVs = atlas.createSprite("main/vs");
		mainClock = atlas.createSprite("main/clock");
		bonusChips = atlas.createSprites("gift/bonus_chips");
		bonusDice = atlas.createSprites("gift/bonus_dice");
		
		offerButton = new TextureRegionDrawable(atlas.createSprite("buttons/offer"));
		achievementsPlus = new TextureRegionDrawable(atlas.createSprite("buttons/achievements_plus"));
		// Seven packs in a fixed order. The four dice colours come first, in the same order as
		// cupImages, then chips, dice, and chips with dice.
		popupPacks = new Array<Sprite>();
		popupPacks.add(atlas.createSprite("popup/white_pack"));
		popupPacks.add(atlas.createSprite("popup/red_pack"));
		popupPacks.add(atlas.createSprite("popup/black_pack"));
		popupPacks.add(atlas.createSprite("popup/gold_pack"));
		popupPacks.add(atlas.createSprite("popup/chips_pack"));
		popupPacks.add(atlas.createSprite("popup/dices_pack"));
		popupPacks.add(atlas.createSprite("popup/chips_dices_pack"));
		xmasHat = atlas.createSprite("xmas/hat");
		xmasLogo = atlas.createSprite("xmas/logo");
		xmasBack = atlas.createSprite("xmas/back");
		
		// loadMainTextures gets the atlas fetched above instead of asking the manager again.
		// loadFonts does not use the atlas; it generates the five fonts inside the same call that
		// first returns true.
		loadMainTextures(atlas);
		loadFonts(game);
		
		crossFrame = atlas.createSprite("cross/frame");
		crossTitle = atlas.createSprite("cross/title");
		crossSelectors = loadRegionArray(atlas, "cross/selector");
		crossArrowLeft = loadRegionArray(atlas, "cross/arrow_left");
		crossArrowRight = loadRegionArray(atlas, "cross/arrow_right");
		crossClose = loadRegionArray(atlas, "cross/close");
		crossButton = loadRegionArray(atlas, "cross/button");
		
		consentPopupMini = atlas.createSprite("main/consent_popup_mini");
		consentTextNew = atlas.createSprite("main/consent_text_new");
		acceptButton = loadRegionArray(atlas, "main/accept_btn");
		
		// 1x1 filled pixel used as a plain region
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		// Texture uploads the pixmap's pixels, so the pixmap can be disposed right away; the
		// texture lives until dispose.
		whiteTexture = new TextureRegion(new Texture(pixmap));
		pixmap.dispose();
		
		// Returning true tells the caller that every field above is now set and ready to read.
		return true;
	}
}
