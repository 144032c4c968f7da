package app.screen;

import app.ad.FarkleGame;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.ThemedButton;
import app.ad.util.SoundManager;
import com.badlogic.gdx.utils.a;

/**
 * Full-screen popup for dice events. The type picks the sound, the frames and the message, and
 * whether a tap closes it.
 */
public class DicePopup extends g.a.a.y.a.k.a0 implements Runnable
{
  protected PopupRequest request;
  private boolean dismissed;
  private FarkleGame game;
  public ThemedButton helpButton;
  private a<com.badlogic.gdx.graphics.g2d.k_2> frames;
  private g.a.a.y.a.b_2 shimmerEffect;
  private g.a.a.y.a.k.j_2 messageLabel;
  private g.a.a.y.a.k.e_2<g.a.a.y.a.k.j_2> linkGroup;

  /**
   * Sets request.dialog, so PopupRequest.dismiss() only works once a popup has been built for that
   * request.
   */
  public DicePopup(PopupRequest request, FarkleGame game)
  {
    this.request = request;
    request.dialog = this;
    this.game = game;
    this.m1(BaseScreen.WIDTH);
    this.Y0(BaseScreen.HEIGHT);
    this.c1(0.0F, BaseScreen.HEIGHT / 2.0f - this.o0() / 2.0f);

    // frames must be set here, before buildAnimation(), which only makes shimmerEffect when frames
    // is non-null.
    switch(request.type)
    {
      case FARKLE:
        SoundManager.playTrack(SoundManager.farkleIndex);
        this.frames = game.sessionManager.farkleFrames;
        break;

      case OK:
        break;

      case FREE_ROLL:
        SoundManager.playTrack(SoundManager.freeRollIndex);
        this.frames = game.sessionManager.freerollFrames;
        break;

      case OPPONENT_MOVE:
        this.Z(g.a.a.y.a.j.a.t(g.a.a.y.a.j.a.e(2.0F), g.a.a.y.a.j.a.q(this)));

      default:
        SoundManager.playTrack(SoundManager.errorIndex);
        break;
    }

    // buildMessage() must come first: it creates helpButton, which buildAnimation() then places.
    this.buildMessage();
    this.buildAnimation();

    this.b0(new g.a.a.y.a.l.d_2()
    {
      boolean pressed = false;

      @Override
      public boolean i(g.a.a.y.a.f_2 event, float x, float y, int pointer, int button)
      {
        // Farkle and free roll popups are not closed by tapping them
        switch(DicePopup.this.request.type)
        {
          case FARKLE:
          case FREE_ROLL:
            pressed = false;
            return true;

          default:
            pressed = true;
            return super.i(event, x, y, pointer, button);
        }

      }

      @Override
      public void k(g.a.a.y.a.f_2 event, float x, float y, int pointer, int button)
      {
        // Only a press that i() accepted for a closable type leads here. FARKLE and FREE_ROLL
        // clear pressed, so they never close on release.
        if(pressed)
        {
          pressed = false;
          dismiss();
          // This calls dismiss() on this popup again. The dismissed flag turns the second call
          // into a no-op.
          DicePopup.this.request.dismiss();
        }

        super.k(event, x, y, pointer, button);
      }

    });
  }

  public void buildMessage()
  {
    String text = "";

    switch(request.type)
    {
      case FARKLE:
        // Indexes into diceMessages: 0 EMPTY, 1 FARKLE, 2 FREE_ROLL, 3 NOT_ENOUGN, 4
        // NO_POWERDICES, 5 WRONG_CHOICE, 6 OPPONENT_MOVE. OK and HELP keep the empty text.
        text = LocalizedText.nextTextAt(UiStrings.diceMessages, 1);
        break;
      case FREE_ROLL:
        text = LocalizedText.nextTextAt(UiStrings.diceMessages, 2);
        break;
      case OPPONENT_MOVE:
        text = LocalizedText.nextTextAt(UiStrings.diceMessages, 6);
        break;
      case EMPTY:
        text = LocalizedText.nextTextAt(UiStrings.diceMessages, 0);
        break;
      case NOT_ENOUGN:
        // Only the first "%points%" is replaced.
        text = LocalizedText.nextTextAt(UiStrings.diceMessages, 3).replaceFirst("%points%", "300");
        break;
      case NO_POWERDICES:
        text = LocalizedText.nextTextAt(UiStrings.diceMessages, 4);
        break;
      case WRONG_CHOICE:
        text = LocalizedText.nextTextAt(UiStrings.diceMessages, 5);
        break;
    }

    this.messageLabel = new g.a.a.y.a.k.j_2(text, new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.A));

    switch(request.type)
    {
      case FARKLE:
        this.messageLabel.z1().b = g.a.a.v.b_2.a;

        // helpButton exists only for a skippable FARKLE request. The null check below covers every
        // other case.
        if(request.skippable)
          helpButton = new ThemedButton("-F", game);
        break;
      case FREE_ROLL:
        this.messageLabel.z1().b = new g.a.a.v.b_2(253.F / 255.0F, 220.F / 255.0F, 59.F / 255.0F, 1.0F);
        break;
    }

    if(this.helpButton != null)
    {
      this.helpButton.b0(new g.a.a.y.a.l.d_2()
      {
        @Override
        public void l(g.a.a.y.a.f_2 event, float x, float y)
        {
          SoundManager.playClick();
          // onHide() does nothing here. Subclasses of PopupRequest override it to react to the
          // help button.
          request.onHide();
          dismiss();
        }
      });
    }

  }

  public void buildAnimation()
  {
    if(frames != null)
    {
      (shimmerEffect = new g.a.a.y.a.b_2()
      {
        boolean finished;
        float alpha = 1.0F;

        @Override
        public void Y(float delta)
        {
          super.Y(delta);

          if(m0().c == 0)
          {
            // Once alpha is at or below 0.01, finished is set and alpha stops changing.
            finished = (!(alpha > 0.01F));

            // fade the upper frame out
            if(!finished)
            {
              this.alpha = com.badlogic.gdx.math.e_2.a.b(this.alpha, 0.0F, 0.1F);
            }

          }

        }

        @Override
        public void i0(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
        {
          float color = batch.P();
          batch.F(D());
          // frames needs at least two entries. Index 1 is drawn first and index 0 over it, scaled
          // by alpha.
          batch.K(frames.get(1), C0(1) - frames.get(1).F() / 2.0F, E0(1) - frames.get(1).z() / 2.0F, A0() / 2.0F, o0() / 2.0F, A0(), o0(), v0(), w0(), u0());
          batch.U(1.0F, 1.0F, 1.0F, alpha * D().M);
          batch.K(frames.get(0), C0(1) - frames.get(0).F() / 2.0F, E0(1) - frames.get(0).z() / 2.0F, A0() / 2.0F, o0() / 2.0F, A0(), o0(), v0(), w0(), u0());
          batch.w(color);
        }
      }).h1(frames.get(0).F(), frames.get(0).z());
      shimmerEffect.U(1.0F, 1.0F, 1.0F, 0.0F);
      shimmerEffect.Z(g.a.a.y.a.j.a.f(0.2F));
    }

    switch(request.type)
    {
      case FARKLE:
        if(helpButton != null)
        {
          helpButton.c1(BaseScreen.WIDTH * 0.16F, BaseScreen.HEIGHT - helpButton.o0() * 1.5f);
          this.u1(helpButton);
        }

        shimmerEffect.d1(A0() / 2.0F, o0() * 0.5F, 1);
        this.u1(shimmerEffect);

        break;
      case FREE_ROLL:
        shimmerEffect.d1(A0() / 2.0F, o0() * 0.5F, 1);
        this.u1(shimmerEffect);
        break;

      default:
        // linkGroup is made only for types without frames. FARKLE and FREE_ROLL close through
        // shimmerEffect instead.
        linkGroup = new g.a.a.y.a.k.e_2<>(messageLabel);
        linkGroup.Q1();
        linkGroup.Z0(linkGroup.A0()/2.0F, linkGroup.o0()/2.0F);
        linkGroup.d1(A0() / 2.0F, o0() / 2.0F, 1);
        linkGroup.f1(0.01F);
        linkGroup.N1(true);
        linkGroup.Z(g.a.a.y.a.j.a.s(1.0F, 1.0F, 0.25F, com.badlogic.gdx.math.e_2.z));
        this.u1(linkGroup);
        break;
    }

  }

  /**
   * Runs at most once. Later calls from the tap handler, the help button or PopupRequest return at
   * once.
   */
  public void dismiss()
  {
    if(dismissed) return;
    this.dismissed = true;

    // Each of these exists only for some types, hence both null checks.
    if(this.linkGroup != null)
      this.linkGroup.Z(g.a.a.y.a.j.a.t(g.a.a.y.a.j.a.s(0.1F, 0.1F, 0.2F, com.badlogic.gdx.math.e_2.z), g.a.a.y.a.j.a.q(this)));

    if(shimmerEffect != null)
      this.shimmerEffect.Z(g.a.a.y.a.j.a.t(g.a.a.y.a.j.a.g(0.2F), g.a.a.y.a.j.a.q(this)));
  }

  /**
   * This popup is passed as the Runnable to g.a.a.y.a.j.a.q in the constructor and in dismiss().
   */
  @Override
  public void run()
  {
    R0();
  }

  public enum PopupType
  {
    FARKLE, WRONG_CHOICE, EMPTY, OK, HELP, FREE_ROLL, NOT_ENOUGN, NO_POWERDICES, OPPONENT_MOVE
  }

  public static class PopupRequest
  {
    PopupType type;
    public DicePopup dialog;
    boolean skippable;

    public PopupRequest(PopupType type, boolean skippable)
    {
      this.type = type;
      this.skippable = skippable;
    }

    public PopupRequest(PopupType type)
    {
      this.type = type;
      this.skippable = false;
    }

    public void dismiss()
    {
      dialog.dismiss();
    }

    public void onHide() {}
  }

}
