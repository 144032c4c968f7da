/*
 * Builds a consent popup over a full-screen background. The popup is a fixed-size panel sized from
 * the consentPopupMini region. It holds a reversed vertical stack of localized labels, three of
 * which are underlined links that open web pages, and an accept button. The constructor must run
 * createButtons() before layoutContent(), because the labels made in createLabels() take their
 * width from contentGroup, and the layout centres the stack and the button inside that group.
 * Tapping accept plays a click, stores a boolean preference, starts the platform services and
 * posts the onConsent callback. onBack() returns false unconditionally.
 */
package app.screen;

import app.ad.FarkleGame;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import com.badlogic.gdx.utils.Align;

public class ConsentScreen
    extends BaseScreen
{
  /**
   * Handed to Gdx.app.postRunnable on accept, so it runs on the render thread at the start of a
   * later frame rather than inside the click listener.
   */
  private Runnable onConsent;
  private com.badlogic.gdx.scenes.scene2d.ui.TextButton acceptButton;
  private com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel;
  private com.badlogic.gdx.scenes.scene2d.ui.Label subtitleLabel;
  private com.badlogic.gdx.scenes.scene2d.ui.Label ageNoticeLabel;
  private com.badlogic.gdx.scenes.scene2d.ui.Label consentLabel;
  private com.badlogic.gdx.scenes.scene2d.ui.Label privacyLink;
  private com.badlogic.gdx.scenes.scene2d.ui.Label optionsLabel;
  private com.badlogic.gdx.scenes.scene2d.ui.Label termsLink;
  private com.badlogic.gdx.scenes.scene2d.ui.Label partnersLink;
  /**
   * Panel that hosts the label stack and the accept button. Three labels compute their preferred
   * width from its preferred width, so it must exist before createLabels() runs.
   */
  private com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup contentGroup;
  /**
   * Each of these three buttons opens the same page as its matching link label and plays a click
   * first.
   */
  private com.badlogic.gdx.scenes.scene2d.ui.Button privacyButton;
  private com.badlogic.gdx.scenes.scene2d.ui.Button termsButton;
  private com.badlogic.gdx.scenes.scene2d.ui.Button privacyPartnersButton;

  /**
   * Order matters: createButtons() builds contentGroup and acceptButton, then layoutContent()
   * creates the labels that read contentGroup and positions everything inside it.
   */
  public ConsentScreen(FarkleGame game, Runnable onConsent)
  {
    super(game);
    this.onConsent = onConsent;
    createButtons();
    layoutContent();
  }

  /**
   * Called from layoutContent(). Needs contentGroup already built, since the title, subtitle and
   * age labels override getPrefWidth() to read it.
   */
  private void createLabels()
  {
    // Every style below uses this white except ageStyle, which is given new Color(color), a
    // separate instance of the same colour.
    com.badlogic.gdx.graphics.Color color = com.badlogic.gdx.graphics.Color.WHITE;

    com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle titleStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, color);
    titleLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.welcomeText), titleStyle)
    {
      @Override
      public float getPrefWidth()
      {
        // Follows contentGroup on every call: 80% of its getPrefWidth(), e.g. 500 gives 400.
        return contentGroup.getPrefWidth() * 0.8F;
      }

    };
    // Wrapping together with the overridden width lets the title break into lines at 80% of the
    // panel width, and pack() then sizes it for that width.
    titleLabel.setWrap(true);
    titleLabel.setAlignment(Align.center);
    titleLabel.pack();

    com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle subtitleStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, color);
    subtitleLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.acceptPrefixText), subtitleStyle)
    {
      @Override
      public float getPrefWidth()
      {
        return contentGroup.getPrefWidth() * 0.8F;
      }

    };
    subtitleLabel.setWrap(true);
    subtitleLabel.setAlignment(Align.center);
    subtitleLabel.pack();
    // The font scale is set after pack(), so the size from pack() was measured at scale 1.
    subtitleLabel.setFontScale(1.1F, 1.2F);

    // In the stack this sits between the terms and privacy links, so the sentence reads subtitle,
    // terms link, connector, privacy link, options text.
    consentLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.andConnector), subtitleStyle);
    consentLabel.setFontScale(1.1F, 1.2F);

    String optionsText = LocalizedText.text(UiStrings.continueSuffix);
    optionsLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(optionsText, subtitleStyle);
    optionsLabel.setFontScale(1.1F, 1.2F);
    // "%empty%" stands for no text in this part of the sentence
    if ("%empty%".equals(optionsText)) {
      optionsLabel.setText("");
    }

    // linkStyle and partnersStyle are separate LabelStyle instances with the same font and colour,
    // so changing one does not touch the other.
    com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle linkStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, color);

    termsLink = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.termsLink), linkStyle)
    {
      @Override
      public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
      {
        super.draw(batch, parentAlpha);
        // underline below the text
        float color = batch.getPackedColor();
        batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        // The bar spans getWidth() and is 2 units tall, drawn from 7 units below the label's top.
        // For a label at y 100 with height 30 that is y 123 to 125.
        batch.draw(game.assets.whiteTexture, getX(), getY(Align.top) - 7.0F, getOriginX(), getOriginY(), getWidth(), 2.0F, getScaleX(), getScaleY(), getRotation());
        batch.setPackedColor(color);
      }

    };
    termsLink.setFontScale(1.1F, 1.2F);
    termsLink.setAlignment(Align.center);
    termsLink.pack();
    // Opens the terms page through Gdx.net.openURI. Unlike the matching button, no click sound
    // plays.
    termsLink.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener()
    {
      @Override
      public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y)
      {
        com.badlogic.gdx.Gdx.net.openURI("https://studio.example/terms-of-use");
      }

    });

    privacyLink = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.privacyPolicyLink), linkStyle)
    {
      @Override
      public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
      {
        super.draw(batch, parentAlpha);
        // underline below the text
        float color = batch.getPackedColor();
        batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        batch.draw(game.assets.whiteTexture, getX(), getY(Align.top) - 7.0F, getOriginX(), getOriginY(), getWidth(), 2.0F, getScaleX(), getScaleY(), getRotation());
        batch.setPackedColor(color);
      }

    };
    privacyLink.setFontScale(1.1F, 1.2F);
    privacyLink.setAlignment(Align.center);
    privacyLink.pack();
    // Opens the privacy page. As with the terms link, no click sound plays.
    privacyLink.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener()
    {
      @Override
      public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y)
      {
        com.badlogic.gdx.Gdx.net.openURI("https://studio.example/privacy-policy");
      }

    });

    com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle ageStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, new com.badlogic.gdx.graphics.Color(color));
    ageNoticeLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.adsConsentText), ageStyle)
    {
      @Override
      public float getPrefWidth()
      {
        return contentGroup.getPrefWidth() * 0.8F;
      }

    };
    ageNoticeLabel.setAlignment(Align.center);
    // Here the scale of 0.9 is applied before pack(), unlike the subtitle labels, so the packed
    // height already reflects the smaller font.
    ageNoticeLabel.setFontScale(0.9F);
    ageNoticeLabel.setWrap(true);
    ageNoticeLabel.pack();

    com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle partnersStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, color);
    partnersLink = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.partnersText), partnersStyle)
    {
      @Override
      public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
      {
        super.draw(batch, parentAlpha);
        // underline below the text
        float color = batch.getPackedColor();
        batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        // This underline is thinner and sits closer than the other two: 1 unit tall, starting 5
        // units below the label top.
        batch.draw(game.assets.whiteTexture, getX(), getY(Align.top) - 5.0F, getOriginX(), getOriginY(), getWidth(), 1.0F, getScaleX(), getScaleY(), getRotation());
        batch.setPackedColor(color);
      }
    };
    partnersLink.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener()
    {
      @Override
      public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y)
      {
        com.badlogic.gdx.Gdx.net.openURI("https://studio.example/list-of-partners");
      }
    });
    // Unlike the other links, partnersLink gets no alignment or pack() call here. The
    // VerticalGroup sizes it from its preferred size during layout.
    partnersLink.setFontScale(0.9F);
  }

  @Override
  public ScreenType getScreenType()
  {
    return ScreenType.CONSENT_SCREEN;
  }

  /**
   * resultBg is drawn over the whole DESIGN_WIDTH x DESIGN_HEIGHT area from the origin.
   */
  @Override
  public void drawScene(com.badlogic.gdx.graphics.g2d.Batch batch)
  {
    // The background fills the whole design area, so it is drawn with blending off. Blending must
    // be turned back on afterwards, or every later draw on this batch would ignore alpha.
    batch.disableBlending();

    batch.draw(game.assets.resultBg, 0.0F, 0.0F, BaseScreen.DESIGN_WIDTH, BaseScreen.DESIGN_HEIGHT);

    batch.enableBlending();
  }

  public void createButtons()
  {
    contentGroup = new com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup()
    {
      @Override
      public float getPrefHeight()
      {
        // getPrefHeight() and getPrefWidth() come straight from the consentPopupMini region, so the group's size is fixed
        // by that asset.
        return game.assets.consentPopupMini.getRegionHeight();
      }

      @Override
      public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
      {
        // The popup region is drawn before super.draw, so children paint over it.
        batch.draw(game.assets.consentPopupMini, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        super.draw(batch, parentAlpha);
      }

      @Override
      public float getPrefWidth()
      {
        return game.assets.consentPopupMini.getRegionWidth();
      }

    };
    // pack() sets the group's size to the region size, so getWidth() and getHeight() hold real
    // values when layoutContent() centres things. The centred origin makes any scale or rotation
    // pivot on the panel's middle.
    contentGroup.pack();
    contentGroup.setOrigin(Align.center);

    com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle style = new com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle();
    // Up and down drawables are the first two entries of the assets' acceptButton array. The
    // button text is a fixed string, not taken from LocalizedText.
    style.up = game.assets.acceptButton[0];
    style.down = game.assets.acceptButton[1];
    style.font = game.assets.fontBig;
    style.fontColor = com.badlogic.gdx.graphics.Color.WHITE;

    acceptButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton("Accept", style);
    // Adds 10 units of padding on every side of the text inside the button.
    acceptButton.pad(10.0F);
    acceptButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener()
    {
      @Override
      public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y)
      {
        SoundManager.playClick();
        // The flag is written before the services start and before onConsent is posted, so it is
        // already set when the callback runs.
        GamePrefs.putBoolean("consent_new_appodeal", true);
        game.platformService.startServices(true);
        com.badlogic.gdx.Gdx.app.postRunnable(onConsent);
      }

    });

    // An empty ButtonStyle has no drawables, so these buttons draw nothing. Their sizes are set by
    // hand because there is nothing to measure.
    com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle linkStyle = new com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle();
    termsButton = new com.badlogic.gdx.scenes.scene2d.ui.Button(linkStyle);
    termsButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener()
    {
      @Override
      public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y)
      {
        SoundManager.playClick();
        com.badlogic.gdx.Gdx.net.openURI("https://studio.example/terms-of-use");
      }
    });
    termsButton.setSize(290.0F, 40.0F);

    com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle privacyStyle = new com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle();
    privacyButton = new com.badlogic.gdx.scenes.scene2d.ui.Button(privacyStyle);
    privacyButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener()
    {
      @Override
      public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y)
      {
        SoundManager.playClick();
        com.badlogic.gdx.Gdx.net.openURI("https://studio.example/privacy-policy");
      }
    });
    privacyButton.setSize(240.0F, 40.0F);

    com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle partnersStyle = new com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle();
    privacyPartnersButton = new com.badlogic.gdx.scenes.scene2d.ui.Button(partnersStyle);
    privacyPartnersButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener()
    {
      @Override
      public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y)
      {
        SoundManager.playClick();
        com.badlogic.gdx.Gdx.net.openURI("https://studio.example/list-of-partners");
      }
    });
    privacyPartnersButton.setSize(240.0F, 40.0F);
  }

  /**
   * Builds the labels, stacks them, centres the stack in contentGroup, places the accept button
   * from the stack top and panel height, then centres the panel on the design area.
   */
  public void layoutContent()
  {
    createLabels();

    com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup table = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup();
    // With reverse() the children are laid out last to first, so the title, added first, ends up
    // at the bottom and partnersLink, added last, at the top.
    table.reverse();
    // Gaps between rows come only from the two spacer actors, because the spacing is zero.
    table.space(0.0F);
    table.padTop(30.0F);
    table.align(Align.center);

    table.addActor(titleLabel);

    // A plain Actor with only a height, used as a 20-unit gap between the title and the subtitle.
    com.badlogic.gdx.scenes.scene2d.Actor spacer1 = new com.badlogic.gdx.scenes.scene2d.Actor();
    spacer1.setHeight(20.0F);
    table.addActor(spacer1);

    table.addActor(subtitleLabel);

    table.addActor(termsLink);
    table.addActor(consentLabel);
    table.addActor(privacyLink);

    table.addActor(optionsLabel);

    com.badlogic.gdx.scenes.scene2d.Actor spacer2 = new com.badlogic.gdx.scenes.scene2d.Actor();
    spacer2.setHeight(25.0F);
    table.addActor(spacer2);

    table.addActor(ageNoticeLabel);
    table.addActor(partnersLink);

    // pack() comes first so the stack's size is known. Centring then puts its middle at the panel
    // middle; a 400x600 panel gives the point 200, 300.
    table.pack();
    table.setPosition(contentGroup.getWidth() / 2.0F, contentGroup.getHeight() / 2.0F, Align.center);
    contentGroup.addActor(table);

    // Takes the larger of two heights. With the table top at 500, getHeight() 60, a panel of 700
    // and getPrefHeight() 60, this is max(500 + 42, 700 - 138) = max(542, 562) = 562.
    float buttonY = Math.max(table.getY(Align.top) + acceptButton.getHeight() * 0.7F, contentGroup.getPrefHeight() - acceptButton.getPrefHeight() * 2.3F);
    // With Align.center, buttonY is the button's centre, and x is the middle of the panel.
    acceptButton.setPosition(contentGroup.getPrefWidth() / 2.0F, buttonY, Align.center);
    contentGroup.addActor(acceptButton);
    // Half of getWidth() times getScaleX() is taken from the centre. DESIGN_WIDTH 480, getWidth() 400 and getScaleX() 1 give 240 -
    // 200 = 40.
    contentGroup.setPosition(BaseScreen.DESIGN_WIDTH / 2.0F - contentGroup.getWidth() / 2.0F * contentGroup.getScaleX(), BaseScreen.DESIGN_HEIGHT / 2.0F - contentGroup.getHeight() / 2.0F * contentGroup.getScaleY());
    stage.addActor(contentGroup);
  }

  @Override
  public boolean onBack()
  {
    return false;
  }
}
