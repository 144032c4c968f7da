/*
 * Shows a full-screen popup for one dice event, chosen by the type of a PopupRequest. FARKLE and
 * FREE_ROLL play a track and show a two-frame animated sprite. Other types show a message that
 * scales up from almost nothing. The constructor links the request and the popup both ways, then
 * builds the message before the animation. dismiss() acts once, starting a shrink or fade whose
 * last step calls run(), which removes the popup. Taps on the popup close the message types, while
 * the animated types ignore them.
 */
package app.screen;

import app.ad.FarkleGame;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.ThemedButton;
import app.ad.util.SoundManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

public class DicePopup extends com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup implements Runnable
{
  /**
   * Shared with the request, whose dialog field is set to point back at this popup.
   */
  protected PopupRequest request;
  private boolean dismissed;
  private FarkleGame game;
  public ThemedButton unfarkleButton;
  /**
   * Set only for FARKLE and FREE_ROLL. Index 1 is drawn as the base and index 0 over it with a
   * fading alpha, so at least two sprites are read.
   */
  private Array<com.badlogic.gdx.graphics.g2d.Sprite> frames;
  /**
   * Created only when frames is non-null.
   */
  private com.badlogic.gdx.scenes.scene2d.Actor shimmerEffect;
  private com.badlogic.gdx.scenes.scene2d.ui.Label messageLabel;
  private com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label> messageGroup;

  public DicePopup(PopupRequest request, FarkleGame game)
  {
    this.request = request;
    // This back-link is what lets PopupRequest.dismiss() reach the popup. The request keeps the
    // last popup built from it.
    request.dialog = this;
    this.game = game;
    this.setWidth(BaseScreen.DESIGN_WIDTH);
    this.setHeight(BaseScreen.DESIGN_HEIGHT);
    // The popup is as tall as the design area, so y comes out as 0; for example, 800/2 - 800/2 =
    // 0.
    this.setPosition(0.0F, BaseScreen.DESIGN_HEIGHT / 2.0f - this.getHeight() / 2.0f);

    switch(request.type)
    {
      case FARKLE:
        SoundManager.playTrack(SoundManager.farkleIndex);
        this.frames = game.assets.farkleFrames;
        break;

      case OK:
        break;

      case FREE_ROLL:
        SoundManager.playTrack(SoundManager.freeRollIndex);
        this.frames = game.assets.freerollFrames;
        break;

      case OPPONENT_MOVE:
        // After 2 seconds the sequence calls run(), which removes the popup without going through
        // dismiss().
        this.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(2.0F), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(this)));

      default:
        SoundManager.playTrack(SoundManager.errorIndex);
        break;
    }

    // buildMessage() must come first: it creates unfarkleButton, which buildAnimation() then places.
    this.buildMessage();
    this.buildAnimation();

    this.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener()
    {
      // Set in touchDown for closable types and read once in touchUp.
      boolean pressed = false;

      @Override
      public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button)
      {
        // Farkle and free roll popups are not closed by tapping them
        switch(DicePopup.this.request.type)
        {
          case FARKLE:
          case FREE_ROLL:
            pressed = false;
            // Returning true still claims the touch, so touchUp arrives and the tap is consumed
            // here.
            return true;

          default:
            pressed = true;
            return super.touchDown(event, x, y, pointer, button);
        }

      }

      @Override
      public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button)
      {
        // Only a press that touchDown() accepted for a closable type leads here. FARKLE and FREE_ROLL
        // clear pressed, so they never close on release.
        if(pressed)
        {
          pressed = false;
          dismiss();
          // The request forwards to dismiss() again, and the dismissed guard makes that second
          // call return at once.
          DicePopup.this.request.dismiss();
        }

        super.touchUp(event, x, y, pointer, button);
      }

    });
  }

  public void buildMessage()
  {
    // Stays empty for types without a case, such as OK and HELP, which gives an empty label.
    String text = "";

    switch(request.type)
    {
      case FARKLE:
        text = LocalizedText.textAt(UiStrings.diceMessages, 1);
        break;
      case FREE_ROLL:
        text = LocalizedText.textAt(UiStrings.diceMessages, 2);
        break;
      case OPPONENT_MOVE:
        text = LocalizedText.textAt(UiStrings.diceMessages, 6);
        break;
      case EMPTY:
        text = LocalizedText.textAt(UiStrings.diceMessages, 0);
        break;
      case NOT_ENOUGN:
        // The placeholder is filled with a fixed 300, first occurrence only.
        text = LocalizedText.textAt(UiStrings.diceMessages, 3).replaceFirst("%points%", "300");
        break;
      case NO_POWERDICES:
        text = LocalizedText.textAt(UiStrings.diceMessages, 4);
        break;
      case WRONG_CHOICE:
        text = LocalizedText.textAt(UiStrings.diceMessages, 5);
        break;
    }

    // Each popup gets its own LabelStyle, so setting fontColor below changes only this label. Red
    // stays for every type not changed below.
    this.messageLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(text, new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.RED));

    switch(request.type)
    {
      case FARKLE:
        this.messageLabel.getStyle().fontColor = com.badlogic.gdx.graphics.Color.WHITE;

        // unfarkleButton exists only for a FARKLE request that canUnfarkle. The null check below
        // covers every other case.
        if(request.canUnfarkle)
          unfarkleButton = new ThemedButton("-F", game);
        break;
      case FREE_ROLL:
        // Components are 0 to 255 values divided by 255 with full alpha, for example 253/255 ≈
        // 0.99 for red.
        this.messageLabel.getStyle().fontColor = new com.badlogic.gdx.graphics.Color(253.F / 255.0F, 220.F / 255.0F, 59.F / 255.0F, 1.0F);
        break;
    }

    if(this.unfarkleButton != null)
    {
      this.unfarkleButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener()
      {
        @Override
        public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y)
        {
          SoundManager.playClick();
          // onUnfarkle() does nothing here. Subclasses of PopupRequest override it to react to the
          // unfarkle button.
          request.onUnfarkle();
          dismiss();
        }
      });
    }

  }

  public void buildAnimation()
  {
    if(frames != null)
    {
      (shimmerEffect = new com.badlogic.gdx.scenes.scene2d.Actor()
      {
        boolean finished;
        float alpha = 1.0F;

        @Override
        public void act(float delta)
        {
          super.act(delta);

          // alpha only starts falling once the actor has no actions left, which is after the
          // 0.2-second fadeIn ends. The fadeOut added by dismiss() holds it again.
          if(getActions().size == 0)
          {
            finished = (!(alpha > 0.01F));

            // fade the upper frame out
            if(!finished)
            {
              // linear.apply(a, 0, 0.1) equals 0.9 × a, applied once per frame whatever the delta.
              // From 1 it drops below 0.01 after 44 frames, since 0.9^44 ≈ 0.0097.
              this.alpha = com.badlogic.gdx.math.Interpolation.linear.apply(this.alpha, 0.0F, 0.1F);
            }

          }

        }

        @Override
        public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
        {
          float color = batch.getPackedColor();
          // Frame 1 uses the actor colour, whose alpha carries the fades. Frame 0 uses alpha times
          // that alpha, so it dims away over frame 1. Each sprite is centred by subtracting half
          // its region size from the actor centre.
          batch.setColor(getColor());
          batch.draw(frames.get(1), getX(Align.center) - frames.get(1).getRegionWidth() / 2.0F, getY(Align.center) - frames.get(1).getRegionHeight() / 2.0F, getWidth() / 2.0F, getHeight() / 2.0F, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
          batch.setColor(1.0F, 1.0F, 1.0F, alpha * getColor().a);
          batch.draw(frames.get(0), getX(Align.center) - frames.get(0).getRegionWidth() / 2.0F, getY(Align.center) - frames.get(0).getRegionHeight() / 2.0F, getWidth() / 2.0F, getHeight() / 2.0F, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
          batch.setPackedColor(color);
        }
      }).setSize(frames.get(0).getRegionWidth(), frames.get(0).getRegionHeight());
      // Starts fully transparent so the fadeIn action brings it in over 0.2 seconds.
      shimmerEffect.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      shimmerEffect.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.2F));
    }

    switch(request.type)
    {
      case FARKLE:
        if(unfarkleButton != null)
        {
          // x is 16% of the design width (480 gives 76.8), and y leaves one and a half button
          // heights below the top edge.
          unfarkleButton.setPosition(BaseScreen.DESIGN_WIDTH * 0.16F, BaseScreen.DESIGN_HEIGHT - unfarkleButton.getHeight() * 1.5f);
          this.addActor(unfarkleButton);
        }

        shimmerEffect.setPosition(getWidth() / 2.0F, getHeight() * 0.5F, Align.center);
        this.addActor(shimmerEffect);

        break;
      case FREE_ROLL:
        shimmerEffect.setPosition(getWidth() / 2.0F, getHeight() * 0.5F, Align.center);
        this.addActor(shimmerEffect);
        break;

      default:
        // messageGroup is made only for types without frames. FARKLE and FREE_ROLL close through
        // shimmerEffect instead.
        messageGroup = new com.badlogic.gdx.scenes.scene2d.ui.Container<>(messageLabel);
        messageGroup.pack();
        // The centred origin makes the scale pivot on the middle. setTransform(true) is needed for
        // a group's scale to affect how it draws.
        messageGroup.setOrigin(messageGroup.getWidth()/2.0F, messageGroup.getHeight()/2.0F);
        messageGroup.setPosition(getWidth() / 2.0F, getHeight() / 2.0F, Align.center);
        messageGroup.setScale(0.01F);
        messageGroup.setTransform(true);
        // Grows from 0.01 to full size in 0.25 seconds with sineOut easing.
        messageGroup.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.0F, 1.0F, 0.25F, com.badlogic.gdx.math.Interpolation.sineOut));
        this.addActor(messageGroup);
        break;
    }

  }

  /**
   * Runs at most once. Later calls from the tap handler, the unfarkle button or PopupRequest return at
   * once.
   */
  public void dismiss()
  {
    if(dismissed) return;
    this.dismissed = true;

    // Shrinks the message to 0.1 over 0.2 seconds, then run() removes the popup.
    if(this.messageGroup != null)
      this.messageGroup.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(0.1F, 0.1F, 0.2F, com.badlogic.gdx.math.Interpolation.sineOut), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(this)));

    // Fades the sprite out over 0.2 seconds before removal.
    if(shimmerEffect != null)
      this.shimmerEffect.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.2F), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(this)));
  }

  /**
   * This popup is passed as the Runnable to Actions.run in the constructor and in dismiss().
   */
  @Override
  public void run()
  {
    remove();
  }

  public enum PopupType
  {
    FARKLE, WRONG_CHOICE, EMPTY, OK, HELP, FREE_ROLL, NOT_ENOUGN, NO_POWERDICES, OPPONENT_MOVE
  }

  /**
   * One popup's parameters. After a DicePopup is built from it, dialog refers to that popup and
   * dismiss() forwards to it.
   */
  public static class PopupRequest
  {
    public PopupType type;
    public DicePopup dialog;
    /**
     * Read only in the FARKLE branch of buildMessage().
     */
    boolean canUnfarkle;

    public PopupRequest(PopupType type, boolean canUnfarkle)
    {
      this.type = type;
      this.canUnfarkle = canUnfarkle;
    }

    /**
     * Same as calling the two-argument constructor with canUnfarkle false.
     */
    public PopupRequest(PopupType type)
    {
      this.type = type;
      this.canUnfarkle = false;
    }

    public void dismiss()
    {
      dialog.dismiss();
    }

    public void onUnfarkle() {}
  }

}
