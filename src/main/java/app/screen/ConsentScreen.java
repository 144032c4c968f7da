package app.screen;

import app.ad.FarkleGame;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;

/**
 * Consent screen shown before play. Back is refused, and only the accept button's handler marks
 * consent and hands onConsent on.
 */
public class ConsentScreen
    extends BaseScreen
{
  private Runnable onConsent;
  private g.a.a.y.a.k.s_2 acceptButton;
  private g.a.a.y.a.k.j_2 titleLabel;
  private g.a.a.y.a.k.j_2 subtitleLabel;
  private g.a.a.y.a.k.j_2 ageNoticeLabel;
  private g.a.a.y.a.k.j_2 consentLabel;
  private g.a.a.y.a.k.j_2 privacyLink;
  private g.a.a.y.a.k.j_2 optionsLabel;
  private g.a.a.y.a.k.j_2 termsLink;
  private g.a.a.y.a.k.j_2 partnersLink;
  private g.a.a.y.a.k.a0 contentGroup;
  private g.a.a.y.a.k.a privacyButton;
  private g.a.a.y.a.k.a termsButton;
  private g.a.a.y.a.k.a privacyPartnersButton;

  /**
   * Order matters: createButtons() builds contentGroup and acceptButton, which layoutContent() and
   * the label overrides read.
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
   * age labels override u() to read it.
   */
  private void createLabels()
  {
    g.a.a.v.b_2 color = g.a.a.v.b_2.a;

    g.a.a.y.a.k.j_2.a titleStyle = new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, color);
    titleLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.welcomeText), titleStyle)
    {
      @Override
      public float u()
      {
        // Follows contentGroup on every call: 80% of its u(), e.g. 500 gives 400.
        return contentGroup.u() * 0.8F;
      }

    };
    titleLabel.L1(true);
    titleLabel.C1(1);
    titleLabel.v1();

    g.a.a.y.a.k.j_2.a subtitleStyle = new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, color);
    subtitleLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.acceptPrefixText), subtitleStyle)
    {
      @Override
      public float u()
      {
        return contentGroup.u() * 0.8F;
      }

    };
    subtitleLabel.L1(true);
    subtitleLabel.C1(1);
    subtitleLabel.v1();
    subtitleLabel.G1(1.1F, 1.2F);

    consentLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.andConnector), subtitleStyle);
    consentLabel.G1(1.1F, 1.2F);

    String optionsText = LocalizedText.nextText(UiStrings.continueSuffix);
    optionsLabel = new g.a.a.y.a.k.j_2(optionsText, subtitleStyle);
    optionsLabel.G1(1.1F, 1.2F);
    // "%empty%" stands for no text in this part of the sentence
    if ("%empty%".equals(optionsText)) {
      optionsLabel.K1("");
    }

    g.a.a.y.a.k.j_2.a linkStyle = new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, color);

    termsLink = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.termsLink), linkStyle)
    {
      @Override
      public void i0(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
      {
        super.i0(batch, parentAlpha);
        // underline below the text
        float color = batch.P();
        batch.F(g.a.a.v.b_2.a);
        batch.K(game.sessionManager.whiteTexture, B0(), E0(2) - 7.0F, r0(), s0(), A0(), 2.0F, v0(), w0(), u0());
        batch.w(color);
      }

    };
    termsLink.G1(1.1F, 1.2F);
    termsLink.C1(1);
    termsLink.v1();
    termsLink.b0(new g.a.a.y.a.l.d_2()
    {
      @Override
      public void l(g.a.a.y.a.f_2 event, float x, float y)
      {
        g.a.a.i_2.f.b("https://studio.example/terms-of-use");
      }

    });

    privacyLink = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.privacyPolicyLink), linkStyle)
    {
      @Override
      public void i0(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
      {
        super.i0(batch, parentAlpha);
        // underline below the text
        float color = batch.P();
        batch.F(g.a.a.v.b_2.a);
        batch.K(game.sessionManager.whiteTexture, B0(), E0(2) - 7.0F, r0(), s0(), A0(), 2.0F, v0(), w0(), u0());
        batch.w(color);
      }

    };
    privacyLink.G1(1.1F, 1.2F);
    privacyLink.C1(1);
    privacyLink.v1();
    privacyLink.b0(new g.a.a.y.a.l.d_2()
    {
      @Override
      public void l(g.a.a.y.a.f_2 event, float x, float y)
      {
        g.a.a.i_2.f.b("https://studio.example/privacy-policy");
      }

    });

    // ageStyle gets its own b_2 built from color, not the shared b_2.a instance the other styles
    // use.
    g.a.a.y.a.k.j_2.a ageStyle = new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, new g.a.a.v.b_2(color));
    ageNoticeLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.adsConsentText), ageStyle)
    {
      @Override
      public float u()
      {
        return contentGroup.u() * 0.8F;
      }

    };
    ageNoticeLabel.C1(1);
    ageNoticeLabel.F1(0.9F);
    ageNoticeLabel.L1(true);
    ageNoticeLabel.v1();

    g.a.a.y.a.k.j_2.a partnersStyle = new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, color);
    partnersLink = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.partnersText), partnersStyle)
    {
      @Override
      public void i0(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
      {
        super.i0(batch, parentAlpha);
        // underline below the text
        float color = batch.P();
        batch.F(g.a.a.v.b_2.a);
        // Same drawing as the other links, but with offset 5 and 1.0 where they use 7 and 2.0.
        batch.K(game.sessionManager.whiteTexture, B0(), E0(2) - 5.0F, r0(), s0(), A0(), 1.0F, v0(), w0(), u0());
        batch.w(color);
      }
    };
    partnersLink.b0(new g.a.a.y.a.l.d_2()
    {
      @Override
      public void l(g.a.a.y.a.f_2 event, float x, float y)
      {
        g.a.a.i_2.f.b("https://studio.example/list-of-partners");
      }
    });
    partnersLink.F1(0.9F);
  }

  @Override
  public ScreenType getScreenType()
  {
    return ScreenType.CONSENT_SCREEN;
  }

  /**
   * resultBg is drawn over the whole WIDTH x HEIGHT area from the origin.
   */
  @Override
  public void drawScene(com.badlogic.gdx.graphics.g2d.Batch batch)
  {
    batch.k();

    batch.o(game.sessionManager.resultBg, 0.0F, 0.0F, BaseScreen.WIDTH, BaseScreen.HEIGHT);

    batch.r();
  }

  /**
   * Public, but only the constructor calls it. Must run before layoutContent(), which sizes and
   * positions against contentGroup and acceptButton.
   */
  public void createButtons()
  {
    contentGroup = new g.a.a.y.a.k.a0()
    {
      @Override
      public float G()
      {
        // G() and u() come straight from the consentPopupMini region, so the group's size is fixed
        // by that asset.
        return game.sessionManager.consentPopupMini.z();
      }

      @Override
      public void i0(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha)
      {
        // The popup region is drawn before super.i0, so children paint over it.
        batch.K(game.sessionManager.consentPopupMini, B0(), D0(), r0(), s0(), A0(), o0(), v0(), w0(), u0());
        super.i0(batch, parentAlpha);
      }

      @Override
      public float u()
      {
        return game.sessionManager.consentPopupMini.F();
      }

    };
    contentGroup.Q1();
    contentGroup.a1(1);

    g.a.a.y.a.k.s_2.a style = new g.a.a.y.a.k.s_2.a();
    style.a = game.sessionManager.acceptButton[0];
    style.b = game.sessionManager.acceptButton[1];
    style.p = game.sessionManager.fontBig;
    style.q = g.a.a.v.b_2.a;

    acceptButton = new g.a.a.y.a.k.s_2("Accept", style);
    acceptButton.k2(10.0F);
    acceptButton.b0(new g.a.a.y.a.l.d_2()
    {
      @Override
      public void l(g.a.a.y.a.f_2 event, float x, float y)
      {
        SoundManager.playClick();
        // The flag is written before onConsent is handed on, so it is stored even if the callback
        // leaves this screen.
        GamePrefs.putBoolean("consent_new_appodeal", true);
        game.gameScreen.setConsentGiven(true);
        g.a.a.i_2.a.w(onConsent);
      }

    });

    // The three plain buttons open the same addresses as the underlined links, but layoutContent()
    // never adds them to the stage.
    g.a.a.y.a.k.a.b_2 linkStyle = new g.a.a.y.a.k.a.b_2();
    termsButton = new g.a.a.y.a.k.a(linkStyle);
    termsButton.b0(new g.a.a.y.a.l.d_2()
    {
      @Override
      public void l(g.a.a.y.a.f_2 event, float x, float y)
      {
        SoundManager.playClick();
        g.a.a.i_2.f.b("https://studio.example/terms-of-use");
      }
    });
    termsButton.h1(290.0F, 40.0F);

    g.a.a.y.a.k.a.b_2 privacyStyle = new g.a.a.y.a.k.a.b_2();
    privacyButton = new g.a.a.y.a.k.a(privacyStyle);
    privacyButton.b0(new g.a.a.y.a.l.d_2()
    {
      @Override
      public void l(g.a.a.y.a.f_2 event, float x, float y)
      {
        SoundManager.playClick();
        g.a.a.i_2.f.b("https://studio.example/privacy-policy");
      }
    });
    privacyButton.h1(240.0F, 40.0F);

    g.a.a.y.a.k.a.b_2 partnersStyle = new g.a.a.y.a.k.a.b_2();
    privacyPartnersButton = new g.a.a.y.a.k.a(partnersStyle);
    privacyPartnersButton.b0(new g.a.a.y.a.l.d_2()
    {
      @Override
      public void l(g.a.a.y.a.f_2 event, float x, float y)
      {
        SoundManager.playClick();
        g.a.a.i_2.f.b("https://studio.example/list-of-partners");
      }
    });
    privacyPartnersButton.h1(240.0F, 40.0F);
  }

  /**
   * Builds the labels, stacks them in a table inside contentGroup, then places acceptButton and
   * centres the group.
   */
  public void layoutContent()
  {
    createLabels();

    g.a.a.y.a.k.y table = new g.a.a.y.a.k.y();
    table.e2();
    table.h2(0.0F);
    table.d2(30.0F);
    table.R1(1);

    table.u1(titleLabel);

    g.a.a.y.a.b_2 spacer1 = new g.a.a.y.a.b_2();
    spacer1.Y0(20.0F);
    table.u1(spacer1);

    table.u1(subtitleLabel);

    table.u1(termsLink);
    table.u1(consentLabel);
    table.u1(privacyLink);

    table.u1(optionsLabel);

    g.a.a.y.a.b_2 spacer2 = new g.a.a.y.a.b_2();
    spacer2.Y0(25.0F);
    table.u1(spacer2);

    table.u1(ageNoticeLabel);
    table.u1(partnersLink);

    table.Q1();
    table.d1(contentGroup.A0() / 2.0F, contentGroup.o0() / 2.0F, 1);
    contentGroup.u1(table);

    // The larger of two heights wins. If the first term is 120 and the second 100, the button sits
    // at 120, so it never overlaps the table.
    float buttonY = Math.max(table.E0(2) + acceptButton.o0() * 0.7F, contentGroup.G() - acceptButton.G() * 2.3F);
    acceptButton.d1(contentGroup.u() / 2.0F, buttonY, 1);
    contentGroup.u1(acceptButton);
    // Half of A0() times v0() is taken from the centre. WIDTH 480, A0() 400 and v0() 1 give 240 -
    // 200 = 40.
    contentGroup.c1(BaseScreen.WIDTH / 2.0F - contentGroup.A0() / 2.0F * contentGroup.v0(), BaseScreen.HEIGHT / 2.0F - contentGroup.o0() / 2.0F * contentGroup.w0());
    stage.V(contentGroup);
  }

  @Override
  public boolean allowsBack()
  {
    return false;
  }
}
