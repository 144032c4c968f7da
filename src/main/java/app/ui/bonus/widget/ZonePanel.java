package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import g.a.a.y.a.f_2;
import g.a.a.y.a.k.a0;
import g.a.a.y.a.k.h_2;
import g.a.a.y.a.l.d_2;
import g.a.a.y.a.l.k_2;

import app.screen.BaseScreen;

/**
 * Header bar with three zone tabs, a back button on the left and a shop button on the right.
 */
public class ZonePanel extends a0 {
	public static enum ZoneType {
		USER, PRIZE, SHOP
	}

	private ShapeRenderer lineRenderer;
	protected BaseScreen screen;
	public HeaderTab userZone;
	public HeaderTab prizeZone;
	public HeaderTab shopZone;
	public h_2 shopButton;
	public h_2 backButton;
	private float dividerWidth;
	public ZonePanel(BaseScreen screen) {
		// o0() and A0() are overridden to read screen, so screen must be set before the layout
		// calls below.
		this.screen = screen;
		this.lineRenderer = new ShapeRenderer();
		this.userZone = new HeaderTab(this, ZoneType.USER);
		this.prizeZone = new HeaderTab(this, ZoneType.PRIZE);
		this.shopZone = new HeaderTab(this, ZoneType.SHOP);

		h_2.a style = new h_2.a();
		style.a = screen.game.sessionManager.redButtons[0][0];
		style.b = screen.game.sessionManager.redButtons[0][1];
		style.p = new k_2(screen.game.sessionManager.headerStore);
		this.shopButton = new h_2(style);
		this.shopButton.b0(new d_2() {
			@Override
			public void l(f_2 ev, float x, float y) {
				// The shop button forwards to the shop tab's listener, so both act the same.
				shopZone.clickListener.l(ev, x, y);
			}
		});

		h_2.a style1 = new h_2.a(style);
		style1.p = new k_2(screen.game.sessionManager.headerBack);
		this.backButton = new h_2(style1);
		this.backButton.b0(new d_2() {
			@Override
			public void l(f_2 ev, float x, float y) {
				ZonePanel.this.screen.allowsBack();
			}
		});
		this.backButton.c1(0,(o0() - backButton.o0()) / 2);
		// DESIGN_HEIGHT serves as the bar width here, so the shop button is right-aligned.
		this.shopButton.c1(BaseScreen.DESIGN_HEIGHT - shopButton.A0(),(o0() - shopButton.o0()) / 2);

		u1(userZone);
		u1(prizeZone);
		u1(shopZone);
		u1(backButton);
		u1(shopButton);
		// A0() returns DESIGN_HEIGHT, so x works out to DESIGN_HEIGHT/2 - DESIGN_HEIGHT/2 = 0.
		c1(BaseScreen.DESIGN_HEIGHT / 2f - A0() / 2, 0);

		Q1();
		// Uses the smaller of 93% of the background width and the gap between the buttons less
		// 10%. For example, 1000 - (100+100)*1.1 = 780.
		dividerWidth = Math.min(screen.game.sessionManager.betCategoryBg.F() * .93f, A0() - (backButton.A0() + shopButton.A0()) * 1.1f);
	}

	@Override
	public float A0() {
		return BaseScreen.DESIGN_HEIGHT;
	}

	/**
	 * null clears every tab. Any other value leaves exactly one tab pressed.
	 */
	public void setActiveZone(ZoneType zone) {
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
	public void i0(Batch batch, float parentAlpha) {
		super.i0(batch, parentAlpha);

		batch.d();
		// 3042 is GL_BLEND
		g.a.a.i_2.g.b(3042);

		lineRenderer.X(screen.stage.m0().f);
		lineRenderer.b(ShapeRenderer.ShapeType.Line);
		// The 0.4 alpha only shows with blending on.
		lineRenderer.U(1, 1, 1, 0.4f);
		// Horizontal divider centred on the bar, 2 units below its vertical middle.
		lineRenderer.h(B0() + A0() * .50f - dividerWidth / 2, D0() + o0() / 2 - 2, B0() + A0() * .50f + dividerWidth / 2, D0() + o0() / 2 - 2);

		// split section
		lineRenderer.h(prizeZone.B0() + prizeZone.contentWidth, D0() + o0() / 2, prizeZone.B0() + prizeZone.contentWidth, D0() + o0());
		lineRenderer.h(shopZone.B0() + shopZone.contentWidth, D0() + o0() / 2, shopZone.B0() + shopZone.contentWidth, D0() + o0());

		lineRenderer.d();
		batch.T();
	}

	@Override
	public float o0() {
		// The height follows the blue button texture, 4% taller.
		return screen.game.sessionManager.blueButtons[0][0].h() * 1.04f;
	}
}
