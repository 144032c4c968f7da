package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import g.a.a.y.a.b_2;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.y;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.data.Player;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.screen.BaseScreen;

public class PrizeCard extends y {
	public float countdown;
	private boolean done;
	public int frameIndex;
	private b_2 frameImage;
	private HighlightActor detailPanel;
	public boolean revealed;
	public Player slot;
	boolean ready;
	float scale = 1;
	float alpha;
	private FarkleGame screen;

	public PrizeCard(final FarkleGame game, Player player, String texture, int iterations, int linesWon) {
		slot = player;
		this.screen = game;

		e2();
		h2(25);

		// The default avatar is written onto the shared Player, not kept locally.
		if (slot.avatar == null) {
			slot.avatar = game.sessionManager.avatarDefs.get(1);
		}

		detailPanel = new HighlightActor(game, slot);

		j_2 labelName = new j_2(slot.name, new j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
			@Override
			public float u() {
				return BaseScreen.DESIGN_HEIGHT * 0.48f;
			}
		};

		labelName.E1(true);
		labelName.C1(1);
		labelName.c1(A0() / 3, detailPanel.D0());

		// The integer cast truncates, so 7 of 9 lines shows 77%.
		String statsText = LocalizedText.nextTextAt(UiStrings.gameStats, 1) + ": " + (int) (linesWon * 100.0f / iterations) + "%";
		j_2 labelStats = new j_2(statsText, new j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.a));
		labelStats.C1(1);
		labelStats.c1(A0() / 3, o0() - (labelStats.o0() * 1.5f));

		u1(labelName);
		u1(detailPanel);
		u1(labelStats);

		if (!texture.isEmpty()) {
			ServerClient.downloadTexture(texture, 110, 110, new ServerClient.TextureCallback() {
				@Override
				public void onTextureLoaded(Sprite result) {
					// A failed download keeps the current avatar.
					if (result != null) {
						slot.avatar = result;
					}
				}
			});
		}

		frameImage = new b_2() {
			@Override
			public void i0(Batch batch, float parentAlpha) {
				if (!revealed) {
					return;
				}

				// The frame stays hidden until revealed.
				batch.draw(game.sessionManager.boardDiceSets[3][frameIndex], B0(), D0());
			}
		};
		frameImage.h1(game.sessionManager.boardDiceSets[3][frameIndex].F(), game.sessionManager.boardDiceSets[3][frameIndex].z());

		u1(frameImage);

		Q1();
		detailPanel.N0(detailPanel.A0() * (1 - detailPanel.v0()), 0);
	}

	@Override
	public void Y(float time) {
		super.Y(time);

		if (isDone()) {
			return;
		}

		if (revealed) {
			countdown -= time;

			// The frame advances once per update, not by elapsed time, while the countdown runs in
			// seconds.
			frameIndex++;
			if (frameIndex >= screen.sessionManager.boardDiceSets[3].length) {
				frameIndex = 0;
			}

			if (countdown <= 0) {
				setDone(true);
			}
		}
	}

	@Override
	public void i0(Batch batch, float parentAlpha) {
		super.i0(batch, parentAlpha);
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
		if (done) {
			// Lands on a random frame from 0 to length-1. Y() stops advancing once done, so that
			// frame stays.
			frameIndex = (int) GameUtils.randomFloat(0, screen.sessionManager.boardDiceSets[3].length);
		}
	}

	public void reset() {
		ready = true;
		alpha = 1;
		scale = 1;
	}
}
