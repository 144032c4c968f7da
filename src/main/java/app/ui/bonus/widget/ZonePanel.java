/*
 * A header bar that holds three HeaderTab zones plus back and shop buttons, and draws translucent
 * divider lines over them. getWidth() and getHeight() are overridden: the first returns
 * DESIGN_WIDTH and the second a button height, so the size pack() sets is never read back through
 * them. The shop button forwards its click to the shop tab's listener, and the back button calls
 * the screen's onBack(). setActiveZone marks at most one tab as pressed.
 */
package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.screen.BaseScreen;

public class ZonePanel extends WidgetGroup {
	public static enum ZoneType {
		USER, PRIZE, SHOP
	}

	private ShapeRenderer lineRenderer;
	protected BaseScreen screen;
	public HeaderTab userZone;
	public HeaderTab prizeZone;
	public HeaderTab shopZone;
	public ImageButton shopButton;
	public ImageButton backButton;
	private float dividerWidth;
	public ZonePanel(BaseScreen screen) {
		// getHeight() and getWidth() are overridden to read screen, so screen must be set before the layout
		// calls below.
		this.screen = screen;
		this.lineRenderer = new ShapeRenderer();
		this.userZone = new HeaderTab(this, ZoneType.USER);
		this.prizeZone = new HeaderTab(this, ZoneType.PRIZE);
		this.shopZone = new HeaderTab(this, ZoneType.SHOP);

		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.up = screen.game.assets.redButtons[0][0];
		style.down = screen.game.assets.redButtons[0][1];
		style.imageUp = new TextureRegionDrawable(screen.game.assets.headerStore);
		this.shopButton = new ImageButton(style);
		this.shopButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Reuses the shop tab's click listener, passing on the same event and coordinates.
				shopZone.clickListener.clicked(event, x, y);
			}
		});

		// Copies the red button backgrounds from the shop style and swaps only the icon.
		ImageButton.ImageButtonStyle backStyle = new ImageButton.ImageButtonStyle(style);
		backStyle.imageUp = new TextureRegionDrawable(screen.game.assets.headerBack);
		this.backButton = new ImageButton(backStyle);
		this.backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ZonePanel.this.screen.onBack();
			}
		});
		// Centred vertically within the height that getHeight() derives from the blue button.
		this.backButton.setPosition(0,(getHeight() - backButton.getHeight()) / 2);
		// DESIGN_WIDTH serves as the bar width here, so the shop button is right-aligned.
		this.shopButton.setPosition(BaseScreen.DESIGN_WIDTH - shopButton.getWidth(),(getHeight() - shopButton.getHeight()) / 2);

		addActor(userZone);
		addActor(prizeZone);
		addActor(shopZone);
		addActor(backButton);
		addActor(shopButton);
		// getWidth() returns DESIGN_WIDTH, so x works out to DESIGN_WIDTH/2 - DESIGN_WIDTH/2 = 0.
		setPosition(BaseScreen.DESIGN_WIDTH / 2f - getWidth() / 2, 0);

		pack();
		// The divider is the shorter of 93% of the bet category background and the bar width less
		// 110% of the two buttons: with a bar 720 wide, buttons 100 wide each and a background 600
		// wide, it is min(558, 500) = 500.
		dividerWidth = Math.min(screen.game.assets.betCategoryBg.getWidth() * .93f, getWidth() - (backButton.getWidth() + shopButton.getWidth()) * 1.1f);
	}

	@Override
	public float getWidth() {
		return BaseScreen.DESIGN_WIDTH;
	}

	public void setActiveZone(ZoneType zone) {
		// null clears every tab, and each other case presses exactly one.
		if (zone == null) {
			this.prizeZone.pressed = this.shopZone.pressed = this.userZone.pressed = false;
			return;
		}

		switch (zone) {
		case PRIZE:
			this.prizeZone.pressed = true;
			this.shopZone.pressed = false;
			this.userZone.pressed = false;
			break;
		case SHOP:
			this.prizeZone.pressed = false;
			this.shopZone.pressed = true;
			this.userZone.pressed = false;
			break;
		case USER:
			this.prizeZone.pressed = false;
			this.shopZone.pressed = false;
			this.userZone.pressed = true;
			break;
		}
	}

	public String getPrizeName() {
		return this.prizeZone.countdownText;
	}

	public void resetZones() {
		this.shopZone.refresh();
		this.prizeZone.refresh();
		this.userZone.refresh();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// The batch is ended before the ShapeRenderer draws and begun again afterwards, since the
		// two cannot draw at once. Blending is enabled so the 0.4 alpha lines come out
		// translucent.
		batch.end();
		com.badlogic.gdx.Gdx.gl.glEnable(com.badlogic.gdx.graphics.GL20.GL_BLEND);

		// The stage camera's matrix puts the lines in the same coordinates as the actors.
		lineRenderer.setProjectionMatrix(screen.stage.getCamera().combined);
		lineRenderer.begin(ShapeRenderer.ShapeType.Line);
		lineRenderer.setColor(1, 1, 1, 0.4f);
		// The horizontal divider is centred on the bar, 2 units below mid-height.
		lineRenderer.line(getX() + getWidth() * .50f - dividerWidth / 2, getY() + getHeight() / 2 - 2, getX() + getWidth() * .50f + dividerWidth / 2, getY() + getHeight() / 2 - 2);

		// split section
		lineRenderer.line(prizeZone.getX() + prizeZone.contentWidth, getY() + getHeight() / 2, prizeZone.getX() + prizeZone.contentWidth, getY() + getHeight());
		// Like the prize tab's line, this runs from mid-height to the top at the right edge of the
		// tab's content width.
		lineRenderer.line(shopZone.getX() + shopZone.contentWidth, getY() + getHeight() / 2, shopZone.getX() + shopZone.contentWidth, getY() + getHeight());

		lineRenderer.end();
		batch.begin();
	}

	@Override
	public float getHeight() {
		return screen.game.assets.blueButtons[0][0].getMinHeight() * 1.04f;
	}
}
