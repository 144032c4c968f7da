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
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import app.ad.screen.BaseScreen;
import app.ad.util.GameUtils;

public class GameAssets {
	public Array<BitmapFont> fonts = new Array<BitmapFont>();
	
	public Array<TextureRegion> avatarDefs;
	public Array<TextureRegion> avatarBorders;
	public Array<TextureRegion> popupFrames;
	public Array<TextureRegion> popupCloses;
	public Array<TextureRegion> blikFrames;
	public Array<TextureRegion> betDiceImages;
	public Array<TextureRegion> gamescreenCursors;
	public Array<TextureRegion> cupImages;
	public Array<TextureRegion> statsBorders;
	public Array<TextureRegion> statsStrips;
	public Array<TextureRegion> mainLogos;
	public Array<TextureRegion> headerSelects;
	public Array<TextureRegion> farkleFrames;
	public Array<TextureRegion> freerollFrames;
	public Array<TextureRegion> blissFrames;
	public Array<TextureRegion> loadingCoub;
	public Array<TextureRegion> bonusChips;
	public Array<TextureRegion> bonusDice;
	public Array<TextureRegion> popupPacks;
	public Array<TextureRegion> statsSigns;
	
	public TextureRegionDrawable resultWinCrown;
	public TextureRegionDrawable gamescreenTable;
	public TextureRegion[] diceSelections;
	public TextureRegion betCategoryBg;
	public TextureRegion miniLogo;
	public TextureRegion diceOnBoard;
	public TextureRegion[][] boardDiceSets;
	public TextureRegion whiteTexture;
	public TextureRegionDrawable pauseButton;
	public TextureRegionDrawable[] crossSelectors;
	public TextureRegionDrawable[] crossButton;
	public TextureRegionDrawable[] crossClose;
	public TextureRegion crossFrame;
	public TextureRegion crossTitle;
	public TextureRegionDrawable[] crossArrowLeft;
	public TextureRegionDrawable[] crossArrowRight;
	public TextureRegionDrawable loginFbButton;
	public TextureRegionDrawable loginIosButton;
	public TextureRegion xmasBack;
	public TextureRegion xmasLogo;
	public TextureRegion xmasHat;
	public TextureRegionDrawable tourneerPlate;
	public TextureRegionDrawable tourneerCupImg;
	public TextureRegionDrawable tourneerChips;
	public TextureRegion resultBg;
	public TextureRegion tourneerTableStrip;
	public TextureRegion resultTableStrip;
	public TextureRegion resultTable;
	public TextureRegion resultScoreBg;
	public TextureRegion buttonSel;
	public TextureRegionDrawable[] resultLoseWin;
	public TextureRegion tourneerTable;
	public TextureRegion resultBestPhoto;
	public TextureRegionDrawable[][] greyButtons;
	public TextureRegionDrawable[] resultPrizes;
	public TextureRegionDrawable[] storeCategories;
	public TextureRegionDrawable storePromoText;
	public TextureRegion tourneerStrip;
	public TextureRegionDrawable[] headerCat3;
	public TextureRegionDrawable[] headerCat4;
	public TextureRegionDrawable giftPlate;
	public TextureRegionDrawable giftQuest;
	public TextureRegion giftBonusStar;
	public TextureRegionDrawable[] chipIcons;
	public TextureRegionDrawable[][] blueButtons;
	public TextureRegionDrawable[][] redButtons;
	public TextureRegionDrawable[][] smallRedButtons;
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
	public TextureRegionDrawable[][] pdButtons;
	public TextureRegion[][] betPdDice;
	public TextureRegion totalScore;
	public TextureRegion gamescreenBg;
	public TextureRegion gamescreenMain;
	public TextureRegion gamescreenGlassPlate;
	public TextureRegion gamescreenBoard;
	public NinePatchDrawable boardView;
	public TextureRegion gamescreenStrip;
	public TextureRegion scoreStrip;
	public TextureRegion[][] diceSets;
	public TextureRegion[] arrowDiceIcons;
	public TextureRegion popupEnterText;
	public TextureRegion popupWarningButton;
	public TextureRegionDrawable[] headerCat2;
	public TextureRegion headerBack;
	public TextureRegion headerStore;
	public TextureRegion headerEdit;
	public TextureRegion[] headerButtons;
	public TextureRegion betCursor;
	public TextureRegion betStrip;
	public TextureRegion betChip;
	public TextureRegion betDiceImage;
	public TextureRegion storeCategoryBg;
	public TextureRegion storeSale;
	public TextureRegion storeCursor;
	public TextureRegion storeBorderUp;
	public TextureRegion storeBorderMiddle;
	public TextureRegion storeBorderDown;
	public TextureRegion mainVs;
	public TextureRegion consentTextNew;
	public TextureRegionDrawable[] acceptButton;
	public TextureRegion consentPopupMini;
	public TextureRegion[] girlImages;
	public TextureRegion mainClock;
	public TextureRegionDrawable offerButton;
	public TextureRegionDrawable achievementsPlus;
	
	/**
	 * The result holds one drawable per entry of the array looked up for name, at the same index,
	 * so atlas order becomes drawable order.
	 */
	private TextureRegionDrawable[] loadRegionArray(TextureAtlas atlas, String name) {
		Array<TextureRegion> array = atlas.g(name);
		TextureRegionDrawable[] drawables = new TextureRegionDrawable[array.c];
		for (int i = 0; i < drawables.length; i++)
			drawables[i] = new TextureRegionDrawable(array.get(i));
		return drawables;
	}
	
	// Builds groupCount pairs of drawables from the regions "<prefix>_<n>" with indices 0 and 1.
	private TextureRegionDrawable[][] loadRegionGrid(TextureAtlas atlas, String prefix, int groupCount) {
		// Group numbers start at 1. A groupCount of 5 with "buttons/red_button" gives red_button_1
		// to red_button_5 in result[0] to result[4]. A groupCount of 0 yields an empty outer
		// array.
		TextureRegionDrawable[][] result = new TextureRegionDrawable[groupCount][];
		for (int i = 0; i < groupCount; i++) {
			result[i] = new TextureRegionDrawable[2];
			for (int j = 0; j < result[i].length; j++)
				result[i][j] = new TextureRegionDrawable(atlas.e(prefix + "_" + (i + 1), j));
		}
		return result;
	}
	
	/**
	 * Both objects are stored on the game and read by queueCommonAtlas and queueLoadAtlas, so this
	 * constructor has to run before either. The true passed to TextureAtlasParameter asks libGDX
	 * to flip the atlas regions vertically.
	 */
	public GameAssets(FarkleGame farkleGame) {
		Texture.j0(farkleGame.stage = new AssetManager());
		farkleGame.inputListener = new TextureAtlasLoader.TextureAtlasParameter(true);
	}
	
	public static void queueCommonAtlas(FarkleGame game) {
		game.stage.f0("atlas/FarkleCommon.atlas", TextureAtlas.class, game.inputListener);
	}
	
	public static void queueLoadAtlas(FarkleGame game) {
		game.stage.f0("atlas/FarkleLoad.atlas", TextureAtlas.class, game.inputListener);
		game.stage.h();
	}
	
	public static void configureLayout(g.a.a.y.a.k.i_2 layout) {
		layout.z1();
		layout.S1(layout.B2());
		layout.S1(layout.z2());
		layout.B2().C1(16);
	}
	
	/**
	 * Each font is disposed in its own try, so one failure doesn't skip the rest. An error on the
	 * atlas step is only logged, so the manager is still disposed. game.stage is null afterwards,
	 * so the queue methods and updateLoading fail until a new GameAssets is constructed.
	 */
	public void dispose2(FarkleGame game) {
		GameUtils.logDebug("disposing...");
		for (int i = 0; i < fonts.c; i++)
			try { fonts.get(i).dispose(); }
			catch (Exception e) { GameUtils.logDebug("disposing font error: " + e.getMessage()); }
		try { game.stage.l0("atlas/FarkleCommon.atlas"); }
		catch (Exception e) { GameUtils.logDebug("disposing atlas error: " + e.getMessage()); }
		game.stage.g();
		game.stage.dispose();
		game.stage = null;
	}
	
	private void loadMainTextures(TextureAtlas atlas) {
		gamescreenTable = new TextureRegionDrawable(atlas.b("gamescreen/table"));
		mainButtons = loadRegionArray(atlas, "main/button");
		mainSettings = loadRegionArray(atlas, "main/settings");
		mainStoreButton = loadRegionArray(atlas, "main/btn_main_store");
		
		Array<TextureRegion> category1Array = atlas.g("main/category_1");
		mainCategory1 = new TextureRegionDrawable[category1Array.c];
		for (int i = 0; i < mainCategory1.length; i++)
			mainCategory1[i] = new TextureRegionDrawable(category1Array.get(i));
		
		Array<TextureRegion> category2Array = atlas.g("main/category_2");
		mainCategory2 = new TextureRegionDrawable[category2Array.c];
		for (int i = 0; i < mainCategory2.length; i++)
			mainCategory2[i] = new TextureRegionDrawable(category2Array.get(i));
		
		Array<TextureRegion> category3Array = atlas.g("main/category_3");
		mainCategory3 = new TextureRegionDrawable[category3Array.c];
		for (int i = 0; i < mainCategory3.length; i++)
			mainCategory3[i] = new TextureRegionDrawable(category3Array.get(i));
		
		blueButtons = loadRegionGrid(atlas, "buttons/blue_button", 2);
		redButtons = loadRegionGrid(atlas, "buttons/red_button", 5);
		greyButtons = loadRegionGrid(atlas, "buttons/grey_button", 4);
		smallRedButtons = loadRegionGrid(atlas, "buttons/small_red_button", 1);
		pauseButton = new TextureRegionDrawable(atlas.b("buttons/pause"));
		
		// Index 0 is the plain plate and index 1 the "_sel" variant. plateSmall follows the same
		// rule.
		plateBig = new TextureRegionDrawable[2];
		plateBig[0] = new TextureRegionDrawable(atlas.b("bet/plate_big"));
		plateBig[1] = new TextureRegionDrawable(atlas.b("bet/plate_big_sel"));
		
		plateSmall = new TextureRegionDrawable[2];
		plateSmall[0] = new TextureRegionDrawable(atlas.b("bet/plate_small"));
		plateSmall[1] = new TextureRegionDrawable(atlas.b("bet/plate_small_sel"));
		
		betChips = new TextureRegionDrawable[5][];
		// Built by hand because these names put the number before the suffix ("bet/2_chips"),
		// which the prefix_n pattern of loadRegionGrid cannot produce. At least four groups are
		// needed, since chipIcons reads groups at index 1 and 3.
		for (int i = 0; i < betChips.length; i++) {
			betChips[i] = new TextureRegionDrawable[2];
			for (int j = 0; j < betChips[i].length; j++)
				betChips[i][j] = new TextureRegionDrawable(atlas.e("bet/" + (i + 1) + "_chips", j));
		}
		
		chipIcons = new TextureRegionDrawable[2];
		// chipIcons come from state 0 of bet/2_chips and bet/4_chips, so betChips has to be filled
		// above this.
		chipIcons[0] = new TextureRegionDrawable(new TextureRegion(betChips[1][0].e()));
		chipIcons[1] = new TextureRegionDrawable(new TextureRegion(betChips[3][0].e()));
		
		giftQuest = new TextureRegionDrawable(atlas.b("gift/quest"));
		giftPlate = new TextureRegionDrawable(atlas.b("gift/plate"));
		tourneerPlate = new TextureRegionDrawable(atlas.b("tourneer/t_plate"));
		tourneerCupImg = new TextureRegionDrawable(atlas.b("tourneer/cup_img"));
		tourneerChips = new TextureRegionDrawable(atlas.b("tourneer/t_chips"));
		resultWinCrown = new TextureRegionDrawable(atlas.b("result/win_crown"));
		
		// Filled from atlas indices 1 and 2 of "result/prize", not 0 and 1.
		resultPrizes = new TextureRegionDrawable[2];
		for (int i = 0; i < resultPrizes.length; i++)
			resultPrizes[i] = new TextureRegionDrawable(atlas.e("result/prize", i + 1));
		
		resultLoseWin = new TextureRegionDrawable[2];
		resultLoseWin[0] = new TextureRegionDrawable(atlas.b("result/lose"));
		resultLoseWin[1] = new TextureRegionDrawable(atlas.b("result/win"));
		
		Array<TextureRegion> storeCatArray = atlas.g("store/cat");
		storeCategories = new TextureRegionDrawable[storeCatArray.c];
		for (int i = 0; i < storeCategories.length; i++)
			storeCategories[i] = new TextureRegionDrawable(storeCatArray.get(i));
		
		storePromoText = new TextureRegionDrawable(atlas.b("store/promo_text"));
		headerCat2 = loadRegionArray(atlas, "header/header_cat2");
		headerCat4 = loadRegionArray(atlas, "header/header_cat4");
		headerCat3 = loadRegionArray(atlas, "header/header_cat3");
		headerBack = atlas.b("header/back");
		headerStore = atlas.b("header/store");
		headerEdit = atlas.b("header/edit");
		
		// Rows differ in length. Row 0 holds only the empty button, while rows 1 and 2 hold one
		// drawable per region in their groups.
		pdButtons = new TextureRegionDrawable[3][];
		pdButtons[0] = new TextureRegionDrawable[1];
		pdButtons[0][0] = new TextureRegionDrawable(atlas.b("buttons/pd_button_empty"));
		pdButtons[1] = loadRegionArray(atlas, "buttons/pd_red_button_1");
		pdButtons[2] = loadRegionArray(atlas, "buttons/pd_small_grey_button_1");
		
		loginFbButton = new TextureRegionDrawable(atlas.b("buttons/login_fb"));
		loginIosButton = new TextureRegionDrawable(atlas.b("buttons/login_ios"));
	}
	
	private void loadFonts(FarkleGame farkleGame) {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.e.a("fonts/" + "font" + ".ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		
		// The same parameter object is reused for all five fonts, so a field not reset before a
		// later font keeps its earlier value. fontBig inherits k = 0 from fontSmall, fontTiny
		// inherits l = 0 from fontBig, and d is set only here, so it applies to every font.
		// Reordering these blocks changes the fonts.
		parameter.a_4 = 86;
		parameter.w = true;
		parameter.y = Texture.TextureFilter.Linear;
		parameter.z = Texture.TextureFilter.Linear;
		// Two strings alternate in t. This one, ending in "^", is used for fontHuge and fontBig.
		// The other, with the double quote, acute accent and backquote but no "^", is used for
		// fontMedium, fontSmall and fontTiny.
		parameter.t = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}'<>^";
		parameter.h = Color.e;
		parameter.g_4 = 1;
		parameter.m = Color.e;
		parameter.l = 5;

		parameter.d = Color.a;
		
		fontHuge = generator.h(parameter);
		fontHuge.F(Color.a);
		fontHuge.Z(false);
		fontHuge.l().Y(0.6f, 1.0f);
		fonts.c(fontHuge);
		
		
		parameter.a_4 = 64;
		parameter.h = Color.e;
		parameter.g_4 = 1;
		parameter.i = true;
		parameter.w = true;
		parameter.y = Texture.TextureFilter.MipMapLinearLinear;
		parameter.z = Texture.TextureFilter.Linear;
		parameter.x = true;
		parameter.t = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}\"\u00b4`'<>";
		
		parameter.m = Color.e;
		parameter.l = 5;
		
		fontMedium = generator.h(parameter);
		fontMedium.F(Color.a);
		fontMedium.Z(false);
		fontMedium.l().Y(0.6f, 1.0f);
		fonts.c(fontMedium);
		
		parameter.a_4 = 50;
		parameter.h = Color.g;
		parameter.g_4 = 0f;
		parameter.i = false;
		parameter.w = true;
		parameter.y = Texture.TextureFilter.Linear;
		parameter.z = Texture.TextureFilter.Linear;
		parameter.t = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}\"\u00b4`'<>";
		
		parameter.m = Color.g;
		parameter.k = 0;
		parameter.l = 0;
		
		fontSmall = generator.h(parameter);
		fontSmall.F(Color.a);
		fontSmall.Z(false);
		fontSmall.l().Y(0.45f, 1.0f);
		fonts.c(fontSmall);
		
		parameter.a_4 = 32;
		parameter.h = Color.e;
		parameter.g_4 = 0.5f;
		parameter.i = true;
		parameter.w = true;
		parameter.y = Texture.TextureFilter.MipMapLinearLinear;
		parameter.z = Texture.TextureFilter.Linear;
		parameter.x = true;
		parameter.t = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}'<>^";
		
		parameter.m = Color.g;
		parameter.l = 0;
		
		fontBig = generator.h(parameter);
		fontBig.F(Color.a);
		fontBig.Z(false);
		// fontBig is the only font that skips the l().Y(...) call the others get.
		fonts.c(fontBig);
		
		parameter.a_4 = 25;
		parameter.h = Color.e;
		parameter.g_4 = 1;
		parameter.i = true;
		parameter.w = true;
		parameter.y = Texture.TextureFilter.MipMapLinearLinear;
		parameter.z = Texture.TextureFilter.Linear;
		parameter.x = true;
        parameter.t = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}\"\u00b4`'<>";
		
		parameter.m = Color.g;
		
		fontTiny = generator.h(parameter);
		fontTiny.F(Color.a);
		fontTiny.Z(false);
		fontTiny.l().Y(0.7f, 1.0f);
		fonts.c(fontTiny);
		
		// The generator is disposed only after all five fonts are built from it. The fonts
		// themselves are disposed through fonts in dispose2.
		generator.dispose();
	}
	
	/**
	 * Returns false, assigning nothing, while d0 is false for the common atlas, so it can be
	 * polled every frame. Don't call it again after the first true. A second run would generate
	 * five more fonts and another white texture and rebuild every field.
	 */
	public boolean updateLoading(FarkleGame game) {
		if (!game.stage.d0("atlas/FarkleCommon.atlas")) return false;
		TextureAtlas atlas = game.stage.p("atlas/FarkleCommon.atlas", TextureAtlas.class);
		
		resultBg = atlas.b("result/bg");
		mainLogos = atlas.g("main/logo");
		blissFrames = atlas.g("main/bliss");
		mainCrowns = loadRegionArray(atlas, "main/crown");
		removeAdButtons = loadRegionArray(atlas, "main/remove_ad");
		
		headerSelects = atlas.g("header/header_select");
		// header/b1 to header/b6 land at indices 0 to 5.
		headerButtons = new TextureRegion[6];
		for (int i = 0; i < headerButtons.length; i++)
			headerButtons[i] = atlas.b("header/b" + (i + 1));
		
		// Row i holds "bet/<i+1>_pd" at indices 0 and 1, so betPdDice[3] comes from "bet/4_pd".
		betPdDice = new TextureRegion[4][];
		for (int i = 0; i < betPdDice.length; i++) {
			betPdDice[i] = new TextureRegion[2];
			for (int j = 0; j < betPdDice[i].length; j++)
				betPdDice[i][j] = atlas.e("bet/" + (i + 1) + "_pd", j);
		}
		
		// Takes only index 1 of this group. The full group is kept separately in betDiceImages.
		betDiceImage = atlas.e("bet/dice_img", 1);
		betChip = atlas.e("bet/1_chips", 0);
		blikFrames = atlas.g("bet/blik");
		betCategoryBg = atlas.b("bet/category_bg");
		betDiceImages = atlas.g("bet/dice_img");
		betCursor = atlas.b("bet/bet_cursor");
		betStrip = atlas.b("bet/bet_strip");
		
		gamescreenBg = atlas.b("gamescreen/bg");
		gamescreenMain = atlas.b("gamescreen/main");
		// Screens with an aspect ratio below 1.5 use the second variant
		gamescreenGlassPlate = atlas.g("gamescreen/glass_plate").get(BaseScreen.DESIGN_WIDTH / BaseScreen.DESIGN_HEIGHT < 1.5 ? 1 : 0);
		// Uses the same variant choice as the glass plate above.
		gamescreenBoard = atlas.g("gamescreen/board").get(BaseScreen.DESIGN_WIDTH / BaseScreen.DESIGN_HEIGHT < 1.5 ? 1 : 0);

		n_2 slotPosition = (n_2) atlas.g("gamescreen/board").get(1);
		slotPosition.a(false, true);
		// The four numbers are the left, right, top and bottom edges in pixels that NinePatch
		// keeps unstretched. The board region therefore needs to be wider than 642 and taller than
		// 220 for a middle part to remain. This always uses variant 1 of the board, whichever
		// variant gamescreenBoard picked.
		NinePatch newRegion = new NinePatch(slotPosition, 321, 321, 110, 110);
		boardView = new NinePatchDrawable(newRegion);

		gamescreenCursors = atlas.g("gamescreen/cursor");
		gamescreenStrip = atlas.b("gamescreen/strip");
		scoreStrip = atlas.b("gamescreen/score_strip");
		totalScore = atlas.b("gamescreen/total_score");
		avatarDefs = atlas.g("gamescreen/avatar_def");
		// The mask goes after the avatar_def regions, so its index equals the number of those
		// regions.
		avatarDefs.c(atlas.b("gamescreen/avatar_mask"));
		avatarBorders = atlas.g("gamescreen/avatar_border");
		// Needs at least two avatar_def regions, or get(1) throws.
		game.defaultAvatar = avatarDefs.get(1);
		
		cupImages = new Array<TextureRegion>();
		cupImages.c(atlas.b("gamescreen/cup_white"));
		cupImages.c(atlas.b("gamescreen/cup_red"));
		cupImages.c(atlas.b("gamescreen/cup_black"));
		cupImages.c(atlas.b("gamescreen/cup_gold"));
		miniLogo = atlas.b("gamescreen/mini_logo");
		diceOnBoard = atlas.b("gamescreen/dice_on_board");
		
		// Color order is white, red, black, gold at indices 0 to 3, the same as cupImages,
		// diceSets and the first four popupPacks. Faces are read from atlas indices 1 to 6 into
		// slots 0 to 5, so face n sits at [color][n - 1].
		boardDiceSets = new TextureRegion[4][];
		boardDiceSets[0] = new TextureRegion[6];
		for (int i = 0; i < boardDiceSets[0].length; i++)
			boardDiceSets[0][i] = atlas.e("gamescreen/dice_board_white", i + 1);
		boardDiceSets[1] = new TextureRegion[6];
		for (int i = 0; i < boardDiceSets[1].length; i++)
			boardDiceSets[1][i] = atlas.e("gamescreen/dice_board_red", i + 1);
		boardDiceSets[2] = new TextureRegion[6];
		for (int i = 0; i < boardDiceSets[2].length; i++)
			boardDiceSets[2][i] = atlas.e("gamescreen/dice_board_black", i + 1);
		boardDiceSets[3] = new TextureRegion[6];
		for (int i = 0; i < boardDiceSets[3].length; i++)
			boardDiceSets[3][i] = atlas.e("gamescreen/dice_board_gold", i + 1);
		
		// Same layout as boardDiceSets: diceSets[2][4] holds "gamescreen/dice_black" index 5.
		diceSets = new TextureRegion[4][];
		diceSets[0] = new TextureRegion[6];
		for (int i = 0; i < diceSets[0].length; i++)
			diceSets[0][i] = atlas.e("gamescreen/dice_white", i + 1);
		diceSets[1] = new TextureRegion[6];
		for (int i = 0; i < diceSets[1].length; i++)
			diceSets[1][i] = atlas.e("gamescreen/dice_red", i + 1);
		diceSets[2] = new TextureRegion[6];
		for (int i = 0; i < diceSets[2].length; i++)
			diceSets[2][i] = atlas.e("gamescreen/dice_black", i + 1);
		diceSets[3] = new TextureRegion[6];
		for (int i = 0; i < diceSets[3].length; i++)
			diceSets[3][i] = atlas.e("gamescreen/dice_gold", i + 1);
		
		// The selection for face n is at n - 1, read from atlas indices 1 to 6.
		diceSelections = new TextureRegion[6];
		for (int i = 0; i < diceSelections.length; i++)
			diceSelections[i] = atlas.e("gamescreen/dice_sel", i + 1);
		
		arrowDiceIcons = new TextureRegion[2];
		arrowDiceIcons[0] = atlas.b("gamescreen/arrow_dice");
		arrowDiceIcons[1] = atlas.b("gamescreen/3_dice");
		
		popupFrames = atlas.g("popup/popup");
		// The help frame goes after the "popup/popup" frames, at an index equal to their count.
		popupFrames.c(atlas.b("popup/help"));
		popupCloses = atlas.g("popup/close");
		popupEnterText = atlas.b("popup/enter_text");
		popupWarningButton = atlas.b("popup/warning_button");
		
		tourneerTable = atlas.b("tourneer/t_table");
		tourneerTableStrip = atlas.b("tourneer/t_table_strip");
		tourneerStrip = atlas.b("tourneer/t_strip");
		resultTable = atlas.b("result/table");
		resultTableStrip = atlas.b("result/table_strip");
		resultScoreBg = atlas.b("result/score_bg");
		buttonSel = atlas.b("buttons/button_sel");
		resultBestPhoto = atlas.b("result/best_photo");
		statsStrips = atlas.g("stats/strip");
		statsBorders = atlas.g("stats/border");
		statsSigns = atlas.g("stats/sign");
		storeCategoryBg = atlas.b("store/category_bg");
		storeSale = atlas.b("store/sale");
		storeCursor = atlas.b("store/cursor");
		storeBorderUp = atlas.b("store/border_up");
		storeBorderMiddle = atlas.b("store/border_middle");
		storeBorderDown = atlas.b("store/border_down");
		farkleFrames = atlas.g("gamescreen/farkle");
		freerollFrames = atlas.g("gamescreen/freeroll");
		
		giftBonusStar = atlas.b("gift/bonus-star");
		girlImages = new TextureRegion[3];
		girlImages[0] = atlas.b("girl/girl_help");
		girlImages[1] = atlas.b("girl/girl_won");
		loadingCoub = atlas.g("loading_coub/loadingCoub2");
		mainVs = atlas.b("main/vs");
		mainClock = atlas.b("main/clock");
		bonusChips = atlas.g("gift/bonus_chips");
		bonusDice = atlas.g("gift/bonus_dice");
		
		offerButton = new TextureRegionDrawable(atlas.b("buttons/offer"));
		achievementsPlus = new TextureRegionDrawable(atlas.b("buttons/achievements_plus"));
		// The order below is the index: 0 white, 1 red, 2 black, 3 gold, 4 chips, 5 dices, 6
		// chips_dices.
		popupPacks = new Array<TextureRegion>();
		popupPacks.c(atlas.b("popup/white_pack"));
		popupPacks.c(atlas.b("popup/red_pack"));
		popupPacks.c(atlas.b("popup/black_pack"));
		popupPacks.c(atlas.b("popup/gold_pack"));
		popupPacks.c(atlas.b("popup/chips_pack"));
		popupPacks.c(atlas.b("popup/dices_pack"));
		popupPacks.c(atlas.b("popup/chips_dices_pack"));
		xmasHat = atlas.b("xmas/hat");
		xmasLogo = atlas.b("xmas/logo");
		xmasBack = atlas.b("xmas/back");
		
		loadMainTextures(atlas);
		loadFonts(game);
		
		crossFrame = atlas.b("cross/frame");
		crossTitle = atlas.b("cross/title");
		crossSelectors = loadRegionArray(atlas, "cross/selector");
		crossArrowLeft = loadRegionArray(atlas, "cross/arrow_left");
		crossArrowRight = loadRegionArray(atlas, "cross/arrow_right");
		crossClose = loadRegionArray(atlas, "cross/close");
		crossButton = loadRegionArray(atlas, "cross/button");
		
		consentPopupMini = atlas.b("main/consent_popup_mini");
		consentTextNew = atlas.b("main/consent_text_new");
		acceptButton = loadRegionArray(atlas, "main/accept_btn");
		
		// 1x1 filled pixel used as a plain region
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.F(Color.a);
		pixmap.l();
		whiteTexture = new TextureRegion(new Texture(pixmap));
		// The Texture is built from the pixmap before the pixmap is disposed. The reverse order
		// would hand a disposed pixmap to the constructor.
		pixmap.dispose();
		
		return true;
	}
}
