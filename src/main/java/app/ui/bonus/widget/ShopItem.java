package app.ui.bonus.widget;

import com.badlogic.gdx.utils.j0;

import g.a.a.y.a.k.y;

import app.ad.FarkleGame;
import app.data.MatchRecord;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;

/**
 * Abstract shop card; subclasses decide what a tap does through onActivate. The data constructor
 * builds IAP and ITEMS cards, the three-argument one builds the rate card.
 */
public abstract class ShopItem extends g.a.a.y.a.k.f_2 {
    public ItemType type;
    public ItemState state;
    public int slotCount;
    public int slotIndex;
    public float x;
    public float y;
    public ItemSource source;
    public String description;
    public String iapId;
    public String typeName;
    public String title;
    public String saleText;
    public float price;
    public long endTime;
    public int count;
    public int iconId;
    public MatchRecord reward;
    public g.a.a.y.a.k.j_2 stateLabel;
    private FarkleGame game;
    private g.a.a.y.a.l.d_2 clickListener;
    private float elapsed;

    /**
     * If reading any field throws t.a.a.b_2, the fields after it keep their defaults and the
     * layout below still runs with them.
     */
    public ShopItem(FarkleGame game, t.a.a.d_2 data, ItemSource source, int slotIndex, int slotCount) {
        j1(g.a.a.y.a.i_2.enabled);
        m1(game.sessionManager.cardBackgrounds[0].e().F());
        Y0(game.sessionManager.cardBackgrounds[0].e().z());
        this.game = game;
        this.slotCount = slotCount;
        this.slotIndex = slotIndex;
        this.source = source;
        try {
            typeName = data.g("type");
            price = Float.parseFloat(data.g("price"));
            // A missing "iap" key becomes an empty string, which also skips the store price lookup
            // below.
            iapId = data.i("iap") ? "" : data.g("iap");
            if (game.adManager != null && !iapId.isEmpty()) {
                float iapPrice = game.adManager.getIapPrice(iapId);
                // A zero store price keeps the price from the data.
                if (iapPrice != 0) price = iapPrice;
            }
            saleText = data.i("sale") ? "" : data.g("sale");
            title = data.i("name") ? "" : data.g("name");
            // "text" wins over "description"; with neither key, description stays null.
            if (!data.i("text")) {
                description = data.g("text");
            } else if (!data.i("description"))
                description = data.g("description");

            count = data.i("count") ? 0 : data.c("count");
            iconId = data.i("icon_id") ? 0 : data.c("icon_id");
            // "timeleft" is relative and becomes an absolute millisecond deadline: 60000 read at
            // time T gives endTime T + 60000. Zero means no deadline.
            endTime = data.i("timeleft") ? 0 : (data.c("timeleft") + System.currentTimeMillis());

            // reward resources
            if (!data.i("resources")) {
                // reward is built only when "resources" exists and stays null otherwise.
                reward = new MatchRecord(iapId, description, iconId, endTime, typeName, title);
                t.a.a.a resources = data.d("resources");
                for (int i = 0; i < resources.e(); i++) {
                    MatchRecord.ScoreEntry entry = new MatchRecord.ScoreEntry();
                    entry.amount = resources.b(i).i("count") ? 0 : resources.b(i).c("count");
                    entry.label = resources.b(i).g("type");

                    String label = entry.label;
                    // Multipliers use the same numbers indexOf returns: dices 0 to 3 and cups 4 to
                    // 7 for white, red, black, gold. An unknown suffix leaves the default.
                    if (label.startsWith("cup")) {
                        entry.kind = ItemType.CUPS;
                        if (label.endsWith("white")) entry.multiplier = 4;
                        else if (label.endsWith("red")) entry.multiplier = 5;
                        else if (label.endsWith("black")) entry.multiplier = 6;
                        else if (label.endsWith("gold")) entry.multiplier = 7;
                    } else if (label.startsWith("dices")) {
                        entry.kind = ItemType.DICES;
                        if (label.endsWith("white")) entry.multiplier = 0;
                        else if (label.endsWith("red")) entry.multiplier = 1;
                        else if (label.endsWith("black")) entry.multiplier = 2;
                        else if (label.endsWith("gold")) entry.multiplier = 3;
                    } else if (label.equals("chips")) {
                        entry.kind = ItemType.CHIPS;
                    } else if (label.equals("power_dices")) {
                        entry.kind = ItemType.POWER_DICES;
                    }
                    reward.entries.c(entry);
                }
            }
        } catch (t.a.a.b_2 e) {
        }

        // RATE has no case here, so a RATE source passed to this constructor adds no content.
        switch (source) {
            case IAP:
                buildIapLayout();
                break;
            case ITEMS:
                buildItemLayout();
                break;
        }

        clickListener = new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                SoundManager.playClick();
                onActivate(ShopItem.this);
            }
        };
        b0(clickListener);

        // Runs after the layout so the frame position is computed from this card's final values.
        Q0();
    }

    public ShopItem(final FarkleGame game, int slotIndex, int slotCount) {
        // rate us card
        j1(g.a.a.y.a.i_2.enabled);
        m1(game.sessionManager.cardBackgrounds[0].e().F());
        Y0(game.sessionManager.cardBackgrounds[0].e().z());
        this.game = game;
        this.slotCount = slotCount;
        this.slotIndex = slotIndex;
        source = ItemSource.RATE;
        description = "";
        iapId = "";
        typeName = "";
        title = LocalizedText.nextText(UiStrings.rateUsTitle);
        saleText = "";

        buildRateLayout();
        clickListener = new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                SoundManager.playClick();
                onActivate(ShopItem.this);
            }
        };
        b0(clickListener);

        Q0();
    }

    private void buildItemLayout() {
        // indexOf also sets type, so it must run before the type checks below. On this path an
        // unrecognised name leaves type unset and iconId 0.
        iconId = indexOf(typeName);
        g.a.a.y.a.l.k_2 icon = type != ItemType.OFFER ? game.sessionManager.itemIcons[iconId] : game.sessionManager.offerIcon;
        y iconTable = new y() {
            @Override
            public float u() {
                return ShopItem.this.u() * 0.4f;
            }
        };
        iconTable.e2();
        iconTable.R1(8);

        //cup/dice icon
        iconTable.u1(new g.a.a.y.a.k.g_2(icon, j0.j, 8));
        //cup/dice description, only for dices/cups
        if (type != ItemType.OFFER) {
            g.a.a.y.a.k.j_2 countLabel = new g.a.a.y.a.k.j_2(description,
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.smallFont, g.a.a.v.b_2.a));
            countLabel.G1(0.83f, 1.3f);
            iconTable.T1().u1(countLabel);
        }
        iconTable.h2(-10);
        iconTable.a2(-10);

        y table = new y() {
            @Override
            public float u() {
                return ShopItem.this.u() * 0.6f;
            }
        };
        table.Q1();
        table.R1(16);
        table.e2();

        //title
        g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(title,
                new g.a.a.y.a.k.j_2.a(game.sessionManager.mainFont, g.a.a.v.b_2.u)) {
            @Override
            public float u() {
                return ShopItem.this.u() * .5f;
            }
        };
        titleLabel.C1(16); // right
        table.g2().u1(titleLabel);

        //logic for select, not buy
        if (GamePrefs.getLong(typeName) == -1 && price > 0) {
            state = ItemState.NOT_BUY;
        } else {
            state = ItemState.BUY;
            // The "cup" preference holds the cup number without the offset of 4: the red cup,
            // iconId 5, is stored as 1.
            if (type == ItemType.CUPS && GamePrefs.getLong("cup") == iconId - 4) {
                // 4=cups start
                state = ItemState.SELECTED;
            } else if (type == ItemType.DICES && GamePrefs.getLong("dices") == iconId) {
                state = ItemState.SELECTED;
            }
        }

        String text = null;

        //timeleft, time left for special offers
        if (type == ItemType.OFFER) {
            // Offers show the remaining time; Y keeps refreshing it.
            text = GameUtils.formatDuration(endTime - System.currentTimeMillis());
        } else {
            switch (state) {
                case BUY:
                    text = LocalizedText.nextText(UiStrings.tapToSelectText);
                    break;
                case NOT_BUY:
                    // The price is cast to int for display, dropping any fraction.
                    text = GameUtils.formatGrouped((int) price, 3);
                    break;
                case SELECTED:
                    text = LocalizedText.nextText(UiStrings.selectedLabel);
                    break;
            }
        }
        stateLabel = new g.a.a.y.a.k.j_2(text, new g.a.a.y.a.k.j_2.a(game.sessionManager.mainFont, g.a.a.v.b_2.a)) {
            // Computed once, when the label is created; a later height change does not update it.
            float scale = o0() / game.sessionManager.priceIcon.z();

            @Override
            public float u() {
                // Adds the scaled price icon to the reported width so the layout leaves room for
                // it.
                float width = super.u();
                if (type != ItemType.OFFER && state == ItemState.NOT_BUY)
                    width += game.sessionManager.priceIcon.F() * scale;
                return width;
            }

            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                super.i0(batch, parentAlpha);
                // Same condition as the width adjustment above, so the space reserved always
                // matches the icon drawn.
                if (state == ItemState.NOT_BUY && type != ItemType.OFFER)
                    batch.K(game.sessionManager.priceIcon,
                            C0(16) - game.sessionManager.priceIcon.F() * scale, E0(1) - game.sessionManager.priceIcon.z() * scale / 2, 0, 0,
                            game.sessionManager.priceIcon.F(), game.sessionManager.priceIcon.z(), scale, scale, 0);
            }
        };

        g.a.a.y.a.k.f_2 stateWrapper = new g.a.a.y.a.k.f_2() {
            @Override
            public float u() {
                return ShopItem.this.u() * 0.5f;
            }
        };
        stateWrapper.R1(16);
        stateWrapper.u1(stateLabel);

        table.u1(stateWrapper);

        table.h2(15);
        table.c2(30);
        u1(iconTable);
        u1(table);
        // Both labels move 50 past their placed x after being added to their tables.
        stateLabel.n1(stateLabel.B0() + 50);
        titleLabel.n1(titleLabel.B0() + 50);
    }

    /**
     * The rate card is always NOT_BUY and has an empty saleText, so it never gets a sale badge.
     */
    private void buildRateLayout() {
        g.a.a.y.a.l.k_2 icon = new g.a.a.y.a.l.k_2(game.sessionManager.iconRegions.get(6));
        state = ItemState.NOT_BUY;

        y iconTable = new y() {
            @Override
            public float u() {
                return ShopItem.this.u() * 0.33f;
            }
        };
        iconTable.e2();
        //rate us icon
        iconTable.u1(new g.a.a.y.a.k.g_2(icon, j0.b, 8));
        iconTable.h2(-10);
        iconTable.a2(-10);

        y table = new y() {
            @Override
            public float u() {
                return ShopItem.this.u() * 0.66f;
            }
        };
        table.e2();

        //title
        g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(title,
                new g.a.a.y.a.k.j_2.a(game.sessionManager.mainFont, g.a.a.v.b_2.u)) {
            @Override
            public float u() {
                return ShopItem.this.u() * .6f;
            }
        };
        titleLabel.C1(16); // right
        table.g2().u1(titleLabel);

        String text = LocalizedText.nextText(UiStrings.specialBonusText);
        stateLabel = new g.a.a.y.a.k.j_2(text, new g.a.a.y.a.k.j_2.a(game.sessionManager.mainFont, g.a.a.v.b_2.a));
        table.g2().u1(stateLabel);

        table.h2(15);
        table.c2(30);
        u1(iconTable);
        u1(table);
    }

    private void buildIapLayout() {
        // Any type name other than "chips" or "power_dices" is treated as an offer.
        if (typeName.equals("chips")) type = ItemType.CHIPS;
        else if (typeName.equals("power_dices")) type = ItemType.POWER_DICES;
        else type = ItemType.OFFER;

        g.a.a.y.a.l.k_2 icon = null;
        state = ItemState.NOT_BUY;

        switch (type) {
            case CHIPS:
                // iconId comes from "icon_id" and defaults to 0, so it must be a valid row of
                // chipIcons or powerDiceRegions.
                icon = game.sessionManager.chipIcons[iconId][0];
                break;
            case POWER_DICES:
                icon = new g.a.a.y.a.l.k_2(game.sessionManager.powerDiceRegions[iconId][0]);
                break;
            case OFFER:
                icon = game.sessionManager.offerIcon;
                break;
        }

        //iconTable include chips/dice icon and count
        y iconTable = new y() {
            @Override
            public float u() {
                return ShopItem.this.u() * 0.33f;
            }
        };
        iconTable.R1(4);
        iconTable.e2();

        //icon
        g.a.a.y.a.k.g_2 iconImage = new g.a.a.y.a.k.g_2(icon, j0.j, 1);
        //icon and count, except for offers
        if (type != ItemType.OFFER) {
            iconTable.T1().u1(iconImage);
            g.a.a.y.a.k.j_2 countLabel = new g.a.a.y.a.k.j_2(GameUtils.formatGrouped(count, 3),
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.smallFont, g.a.a.v.b_2.a));
            countLabel.G1(0.8f, 1.3f);
            iconTable.T1().u1(countLabel);
        } else iconTable.Z1().u1(iconImage);
        iconTable.a2(-10);

        y table = new y() {
            @Override
            public float u() {
                return ShopItem.this.u() * 0.66f;
            }
        };
        table.e2();

        //title
        g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(title,
                new g.a.a.y.a.k.j_2.a(game.sessionManager.mainFont, g.a.a.v.b_2.u)) {
            @Override
            public float u() {
                return ShopItem.this.u() * .6f;
            }
        };
        titleLabel.C1(16); // right
        table.u1(titleLabel);

        //price, or time left for offers
        String text = type == ItemType.OFFER ? GameUtils.formatDuration(endTime - System.currentTimeMillis()) : "$" + price;
        stateLabel = new g.a.a.y.a.k.j_2(text, new g.a.a.y.a.k.j_2.a(game.sessionManager.mainFont, g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                return ShopItem.this.u() * .6f;
            }
        };
        stateLabel.C1(16); // right
        table.u1(stateLabel);

        u1(iconTable);
        u1(table);
    }

    @Override
    public float G() {
        return game.sessionManager.cardBackgrounds[0].e().z();
    }

    @Override
    protected void Q0() {
        super.Q0();
        // Slots divide the width minus one frame into slotCount + 1 steps. Width 400, frame 40,
        // slotCount 3, slotIndex 1 gives B0() + 90.
        x = B0() + slotIndex * (A0() - game.sessionManager.frameRegions.get(0).F()) / (slotCount + 1);
        // Keeps the frame from starting before B0().
        x = Math.max(x, B0());
        y = D0() + o0() * 0.075f - game.sessionManager.frameRegions.get(0).z() / 2f;
    }

    @Override
    public void Y(float delta) {
        super.Y(delta);
        if (type == ItemType.OFFER) {
            elapsed = elapsed + delta;
            // Refreshes about every 0.3 seconds rather than every frame.
            if (elapsed > 0.3f) {
                elapsed = 0f;
                long timeLeft = endTime - System.currentTimeMillis();
                // Clamped so a passed deadline shows zero, not a negative duration.
                if (timeLeft < 0) timeLeft = 0;
                stateLabel.K1(GameUtils.formatDuration(timeLeft));
                // Once expired, R0() is called on every refresh, not just once.
                if (timeLeft == 0) R0();
            }
        }
    }

    /**
     * Returns 4 to 7 for cups, 0 to 3 for dices, and 0 for offers or unknown names. Also sets
     * type, except for unknown names. "cup" is tested first, so any name starting with it counts
     * as a cup.
     */
    public int indexOf(String name) {
        if (name.startsWith("cup")) {
            type = ItemType.CUPS;
            if (name.endsWith("white")) return 4;
            else if (name.endsWith("red")) return 5;
            else if (name.endsWith("black")) return 6;
            else if (name.endsWith("gold")) return 7;
        } else if (name.startsWith("dices")) {
            type = ItemType.DICES;
            if (name.endsWith("white")) return 0;
            else if (name.endsWith("red")) return 1;
            else if (name.endsWith("black")) return 2;
            else if (name.endsWith("gold")) return 3;
        }else if (name.startsWith("offer")){
            type = ItemType.OFFER;
        }
        return 0;
    }

    @Override
    public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
        if (clickListener.s()) {
            game.sessionManager.cardBackgrounds[0].m(batch, B0(), D0(), u(), G());
        }
        game.sessionManager.cardBackgrounds[0].m(batch, B0(), D0(), u(), G());
        // SELECTED cards get the second background over the first.
        if (state == ItemState.SELECTED)
            game.sessionManager.cardBackgrounds[1].m(batch, B0(), D0(), u(), G());

        //frame for icon
        if (type != ItemType.OFFER) batch.B(game.sessionManager.frameRegions.get(0), x, y);

        super.i0(batch, parentAlpha);

        //sale badge
        if (!saleText.isEmpty() && state == ItemState.NOT_BUY) {
            batch.B(game.sessionManager.saleBadge,
                    C0(16) - game.sessionManager.saleBadge.F() * 1.05f,
                    D0() + game.sessionManager.saleBadge.z() * 0.05f);

            game.sessionManager.smallFont.b(batch, "%",
                    C0(16) - game.sessionManager.saleBadge.F() * 0.8f,
                    D0() + game.sessionManager.saleBadge.z() * 0.3f,
                    game.sessionManager.saleBadge.F(),
                    1, false);
        }
    }

    public abstract void onActivate(final ShopItem item);

    public boolean isSelected() {
        return state == ItemState.SELECTED;
    }

    /**
     * Writes 0 under typeName in both cases, so the item counts as owned on the next build.
     * Deselecting leaves the "cup" or "dices" preference unchanged.
     */
    public void setSelected(boolean selected) {
        if (selected) state = ItemState.SELECTED;
        else state = ItemState.BUY;
        GamePrefs.putLong(typeName, 0);

        String text = state == ItemState.BUY ? LocalizedText.nextText(UiStrings.tapToSelectText) : LocalizedText.nextText(UiStrings.selectedLabel);
        stateLabel.K1(text);

        if (selected) {
            switch (type) {
                case CUPS:
                    // Stored without the cup offset of 4, matching the check in buildItemLayout.
                    GamePrefs.putLong("cup", iconId - 4);
                    break;
                case DICES:
                    GamePrefs.putLong("dices", iconId);
                    break;
            }
        }
    }

    @Override
    public float u() {
        return game.sessionManager.cardBackgrounds[0].e().F();
    }

    public enum ItemType {
        DICES, CUPS, CHIPS, POWER_DICES, OFFER
    }

    public enum ItemSource {
        IAP, ITEMS, RATE
    }

    public enum ItemState {
        NOT_BUY, BUY, SELECTED
    }
}
