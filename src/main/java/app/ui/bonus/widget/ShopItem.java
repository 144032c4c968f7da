/*
 * Builds one card of a shop list as a horizontal group, either from a JSON entry (IAP or ITEMS
 * source) or as a fixed rate-us card. The JSON constructor parses price, texts, count, timer and
 * optional reward resources into fields. The layout builder for the source then creates an icon
 * column and a text column, sets type and state, and stores stateLabel. A click plays a sound and
 * passes the card to the subclass's onActivate. state drives the label text, the selected plate
 * overlay and the sale badge, and setSelected persists a choice through GamePrefs. positionChanged
 * caches the frame position that draw uses, and act counts offers down and removes them at zero.
 */
package app.ui.bonus.widget;

import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;

import app.ad.FarkleGame;
import app.data.MatchRecord;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;

public abstract class ShopItem extends com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup {
    public ItemType type;
    public ItemState state;
    public int slotCount;
    /**
     * Position of this card among slotCount cards; both feed the frame x computed in
     * positionChanged.
     */
    public int slotIndex;
    /**
     * Cached frame position from positionChanged, separate from the actor's own getX() and getY().
     */
    public float x;
    public float y;
    public ItemSource source;
    public String description;
    public String iapId;
    public String typeName;
    public String title;
    public String saleText;
    /**
     * For ITEMS cards, a positive price with no stored ownership gives NOT_BUY; IAP cards show the
     * price after a dollar sign.
     */
    public float price;
    /**
     * Absolute end of an offer in epoch milliseconds, or 0 when the JSON has no timeleft.
     */
    public long endTime;
    public int count;
    /**
     * For IAP cards this is the JSON icon_id, used as the row into betChips or betPdDice; for
     * ITEMS cards indexOf overwrites it, with 0–3 meaning dice sets and 4–7 cups.
     */
    public int iconId;
    public MatchRecord reward;
    public com.badlogic.gdx.scenes.scene2d.ui.Label stateLabel;
    private FarkleGame game;
    private com.badlogic.gdx.scenes.scene2d.utils.ClickListener clickListener;
    /**
     * Seconds since the last countdown refresh in act.
     */
    private float elapsed;

    /**
     * If reading any field throws JSONException, the fields after it keep their defaults and the
     * layout below still runs with them.
     */
    public ShopItem(FarkleGame game, org.json.JSONObject data, ItemSource source, int slotIndex, int slotCount) {
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
        // The size comes from the first plateBig region and matches getPrefWidth and
        // getPrefHeight.
        setWidth(game.assets.plateBig[0].getRegion().getRegionWidth());
        setHeight(game.assets.plateBig[0].getRegion().getRegionHeight());
        this.game = game;
        this.slotCount = slotCount;
        this.slotIndex = slotIndex;
        this.source = source;
        try {
            typeName = data.getString("type");
            // price arrives as a string and is parsed with Float.parseFloat.
            price = Float.parseFloat(data.getString("price"));
            iapId = data.isNull("iap") ? "" : data.getString("iap");
            // A billing price for the iap id overrides the JSON price; a returned 0 keeps the JSON
            // value.
            if (game.billing != null && !iapId.isEmpty()) {
                float iapPrice = game.billing.getPrice(iapId);
                if (iapPrice != 0) price = iapPrice;
            }
            saleText = data.isNull("sale") ? "" : data.getString("sale");
            title = data.isNull("name") ? "" : data.getString("name");
            // text takes priority over description; when neither is present, description stays
            // null.
            if (!data.isNull("text")) {
                description = data.getString("text");
            } else if (!data.isNull("description"))
                description = data.getString("description");

            count = data.isNull("count") ? 0 : data.getInt("count");
            iconId = data.isNull("icon_id") ? 0 : data.getInt("icon_id");
            // timeleft is added to System.currentTimeMillis(), so it counts milliseconds from now:
            // 60000 read at time T gives T + 60000.
            endTime = data.isNull("timeleft") ? 0 : (data.getInt("timeleft") + System.currentTimeMillis());

            // reward resources
            if (!data.isNull("resources")) {
                // The reward copies the card's metadata and gets one ScoreEntry per resources
                // element, appended in order.
                reward = new MatchRecord(iapId, description, iconId, endTime, typeName, title);
                org.json.JSONArray resources = data.getJSONArray("resources");
                for (int i = 0; i < resources.length(); i++) {
                    MatchRecord.ScoreEntry entry = new MatchRecord.ScoreEntry();
                    // A missing count gives amount 0; a missing type throws JSONException, which
                    // ends parsing with the reward only partly filled.
                    entry.amount = resources.getJSONObject(i).isNull("count") ? 0 : resources.getJSONObject(i).getInt("count");
                    entry.typeName = resources.getJSONObject(i).getString("type");

                    String label = entry.typeName;
                    // The colour suffix sets multiplier to 4–7 for cup types and 0–3 for dices
                    // types, the same numbering indexOf uses; an unknown suffix leaves multiplier
                    // untouched, and an unknown type leaves kind unset.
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
                    reward.entries.add(entry);
                }
            }
        } catch (org.json.JSONException e) {
        }

        // Only IAP and ITEMS build a layout here; any other source leaves the group empty and type
        // and state unset.
        switch (source) {
            case IAP:
                buildIapLayout();
                break;
            case ITEMS:
                buildItemLayout();
                break;
        }

        clickListener = new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                SoundManager.playClick();
                onActivate(ShopItem.this);
            }
        };
        addListener(clickListener);

        // Computes x and y once now, because otherwise they are refreshed only when the actor
        // moves.
        positionChanged();
    }

    /**
     * Sets the text fields to empty strings rather than null, which draw relies on in
     * saleText.isEmpty(); type is never set on this card.
     */
    public ShopItem(final FarkleGame game, int slotIndex, int slotCount) {
        // rate us card
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
        setWidth(game.assets.plateBig[0].getRegion().getRegionWidth());
        setHeight(game.assets.plateBig[0].getRegion().getRegionHeight());
        this.game = game;
        this.slotCount = slotCount;
        this.slotIndex = slotIndex;
        source = ItemSource.RATE;
        description = "";
        iapId = "";
        typeName = "";
        title = LocalizedText.text(UiStrings.rateUsTitle);
        saleText = "";

        buildRateLayout();
        clickListener = new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                SoundManager.playClick();
                onActivate(ShopItem.this);
            }
        };
        addListener(clickListener);

        positionChanged();
    }

    private void buildItemLayout() {
        // indexOf sets type as a side effect, so it must run before the type checks below; an
        // unmatched name leaves type unchanged and yields 0.
        iconId = indexOf(typeName);
        // Indices 0–3 use face 5 of dice set iconId; 4–7 use cup image iconId − 4, so iconId 6
        // picks cupImages[2].
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable icon = type != ItemType.OFFER ? new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(iconId < 4 ? game.assets.diceSets[iconId][5] : game.assets.cupImages.get(iconId - 4)) : game.assets.offerButton;
        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup iconTable = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            public float getPrefWidth() {
                // The icon column takes 40% of the card's preferred width and the text column 60%.
                return ShopItem.this.getPrefWidth() * 0.4f;
            }
        };
        // reverse() lists children bottom to top, so the icon added first sits below the
        // description label.
        iconTable.reverse();
        iconTable.align(Align.left);

        //cup/dice icon
        iconTable.addActor(new com.badlogic.gdx.scenes.scene2d.ui.Image(icon, Scaling.none, Align.left));
        //cup/dice description, only for dices/cups
        if (type != ItemType.OFFER) {
            com.badlogic.gdx.scenes.scene2d.ui.Label countLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(description,
                    new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE));
            countLabel.setFontScale(0.83f, 1.3f);
            iconTable.center().addActor(countLabel);
        }
        // The negative spacing and bottom padding pull the label 10 pixels into the icon.
        iconTable.space(-10);
        iconTable.padBottom(-10);

        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup table = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * 0.6f;
            }
        };
        table.pack();
        table.align(Align.right);
        table.reverse();

        //title
        com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(title,
                new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.GOLD)) {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * .5f;
            }
        };
        titleLabel.setAlignment(Align.right); // right
        table.right().addActor(titleLabel);

        //logic for select, not buy
        if (GamePrefs.getLong(typeName) == -1 && price > 0) {
            state = ItemState.NOT_BUY;
        } else {
            state = ItemState.BUY;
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
            // Offers show the remaining time; act keeps refreshing it.
            text = GameUtils.formatDuration(endTime - System.currentTimeMillis());
        } else {
            switch (state) {
                case BUY:
                    text = LocalizedText.text(UiStrings.tapToSelectText);
                    break;
                case NOT_BUY:
                    text = GameUtils.formatGrouped((int) price, 3);
                    break;
                case SELECTED:
                    text = LocalizedText.text(UiStrings.selectedLabel);
                    break;
            }
        }
        stateLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(text, new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
            // scale is fixed once, when the label is created, and sizes the chip to the label's
            // height at that moment: a height of 40 with a chip height of 80 gives 0.5.
            float scale = getHeight() / game.assets.betChip.getHeight();

            @Override
            public float getPrefWidth() {
                float width = super.getPrefWidth();
                // For a priced item the width grows by the scaled chip, so layout leaves room for
                // the chip drawn at the right edge.
                if (type != ItemType.OFFER && state == ItemState.NOT_BUY)
                    width += game.assets.betChip.getWidth() * scale;
                return width;
            }

            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                if (state == ItemState.NOT_BUY && type != ItemType.OFFER)
                    batch.draw(game.assets.betChip,
                            getX(Align.right) - game.assets.betChip.getWidth() * scale, getY(Align.center) - game.assets.betChip.getHeight() * scale / 2, 0, 0,
                            game.assets.betChip.getWidth(), game.assets.betChip.getHeight(), scale, scale, 0);
            }
        };

        com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup stateWrapper = new com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup() {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * 0.5f;
            }
        };
        stateWrapper.align(Align.right);
        stateWrapper.addActor(stateLabel);

        table.addActor(stateWrapper);

        table.space(15);
        table.padRight(30);
        addActor(iconTable);
        addActor(table);
        stateLabel.setX(stateLabel.getX() + 50);
        titleLabel.setX(titleLabel.getX() + 50);
    }

    private void buildRateLayout() {
        // state is NOT_BUY, which keeps this card out of the SELECTED plate overlay; the columns
        // split 33% and 66% as in the IAP layout.
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable icon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(game.assets.popupPacks.get(6));
        state = ItemState.NOT_BUY;

        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup iconTable = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * 0.33f;
            }
        };
        iconTable.reverse();
        //rate us icon
        iconTable.addActor(new com.badlogic.gdx.scenes.scene2d.ui.Image(icon, Scaling.fit, Align.left));
        iconTable.space(-10);
        iconTable.padBottom(-10);

        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup table = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * 0.66f;
            }
        };
        table.reverse();

        //title
        com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(title,
                new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.GOLD)) {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * .6f;
            }
        };
        titleLabel.setAlignment(Align.right); // right
        table.right().addActor(titleLabel);

        String text = LocalizedText.text(UiStrings.specialBonusText);
        stateLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(text, new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE));
        table.right().addActor(stateLabel);

        table.space(15);
        table.padRight(30);
        addActor(iconTable);
        addActor(table);
    }

    private void buildIapLayout() {
        // Only chips and power_dices get their own type; any other typeName is treated as OFFER.
        if (typeName.equals("chips")) type = ItemType.CHIPS;
        else if (typeName.equals("power_dices")) type = ItemType.POWER_DICES;
        else type = ItemType.OFFER;

        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable icon = null;
        state = ItemState.NOT_BUY;

        switch (type) {
            case CHIPS:
                // iconId comes from "icon_id" and defaults to 0, so it must be a valid row of
                // betChips or betPdDice.
                icon = game.assets.betChips[iconId][0];
                break;
            case POWER_DICES:
                icon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(game.assets.betPdDice[iconId][0]);
                break;
            case OFFER:
                icon = game.assets.offerButton;
                break;
        }

        //iconTable include chips/dice icon and count
        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup iconTable = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * 0.33f;
            }
        };
        iconTable.align(Align.bottom);
        iconTable.reverse();

        //icon
        com.badlogic.gdx.scenes.scene2d.ui.Image iconImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(icon, Scaling.none, Align.center);
        //icon and count, except for offers
        if (type != ItemType.OFFER) {
            // Non-offers stack a count label with the icon; because of reverse(), the count added
            // second appears above it.
            iconTable.center().addActor(iconImage);
            com.badlogic.gdx.scenes.scene2d.ui.Label countLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(GameUtils.formatGrouped(count, 3),
                    new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE));
            countLabel.setFontScale(0.8f, 1.3f);
            iconTable.center().addActor(countLabel);
        } else iconTable.left().addActor(iconImage);
        iconTable.padBottom(-10);

        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup table = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * 0.66f;
            }
        };
        table.reverse();

        //title
        com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(title,
                new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.GOLD)) {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * .6f;
            }
        };
        titleLabel.setAlignment(Align.right); // right
        table.addActor(titleLabel);

        //price, or time left for offers
        String text = type == ItemType.OFFER ? GameUtils.formatDuration(endTime - System.currentTimeMillis()) : "$" + price;
        stateLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(text, new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                return ShopItem.this.getPrefWidth() * .6f;
            }
        };
        stateLabel.setAlignment(Align.right); // right
        table.addActor(stateLabel);

        addActor(iconTable);
        addActor(table);
    }

    @Override
    public float getPrefHeight() {
        // The preferred size is fixed to the plate region, and every column width in the layouts
        // is a fraction of it.
        return game.assets.plateBig[0].getRegion().getRegionHeight();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // Slots divide the width minus one frame into slotCount + 1 steps. Width 400, frame 40,
        // slotCount 3, slotIndex 1 gives getX() + 90.
        x = getX() + slotIndex * (getWidth() - game.assets.blikFrames.get(0).getWidth()) / (slotCount + 1);
        // Keeps the frame from starting before getX().
        x = Math.max(x, getX());
        // Centres the frame on a line at 7.5% of the card's height: a height of 200 with a frame
        // height of 20 gives getY() + 5.
        y = getY() + getHeight() * 0.075f - game.assets.blikFrames.get(0).getHeight() / 2f;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (type == ItemType.OFFER) {
            elapsed = elapsed + delta;
            // The label refreshes about every 0.3 s rather than every frame; any time past 0.3 is
            // dropped when elapsed resets.
            if (elapsed > 0.3f) {
                elapsed = 0f;
                long timeLeft = endTime - System.currentTimeMillis();
                // Clamped so the label never shows a negative time.
                if (timeLeft < 0) timeLeft = 0;
                stateLabel.setText(GameUtils.formatDuration(timeLeft));
                // Once expired, remove() is called on every refresh, not just once.
                if (timeLeft == 0) remove();
            }
        }
    }

    /**
     * Maps a name to 0–3 for dices and 4–7 for cups by colour suffix and sets type as a side
     * effect; every other name, including offer names, returns 0, which is also the white dice
     * index.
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
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        if (clickListener.isVisualPressed()) {
            game.assets.plateBig[0].draw(batch, getX(), getY(), getPrefWidth(), getPrefHeight());
        }
        game.assets.plateBig[0].draw(batch, getX(), getY(), getPrefWidth(), getPrefHeight());
        // A SELECTED card gets the second plate drawn over the base one.
        if (state == ItemState.SELECTED)
            game.assets.plateBig[1].draw(batch, getX(), getY(), getPrefWidth(), getPrefHeight());

        //frame for icon
        if (type != ItemType.OFFER) batch.draw(game.assets.blikFrames.get(0), x, y);

        // Children are drawn after the plates and frame so they appear on top, and the sale badge
        // is drawn after them so it covers them.
        super.draw(batch, parentAlpha);

        //sale badge
        if (!saleText.isEmpty() && state == ItemState.NOT_BUY) {
            batch.draw(game.assets.storeSale,
                    getX(Align.right) - game.assets.storeSale.getWidth() * 1.05f,
                    getY() + game.assets.storeSale.getHeight() * 0.05f);

            game.assets.fontSmall.draw(batch, saleText,
                    getX(Align.right) - game.assets.storeSale.getWidth() * 0.8f,
                    getY() + game.assets.storeSale.getHeight() * 0.3f,
                    game.assets.storeSale.getWidth(),
                    Align.center, false);
        }
    }

    /**
     * Called after the click sound on every click, with this card; the behaviour belongs to the
     * subclass.
     */
    public abstract void onActivate(final ShopItem item);

    public boolean isSelected() {
        return state == ItemState.SELECTED;
    }

    /**
     * Stores 0 under the type name in both cases, so GamePrefs no longer holds -1 there and a
     * rebuilt ITEMS card will not be NOT_BUY; when selecting, it also stores iconId − 4 as the cup
     * or iconId as the dices choice.
     */
    public void setSelected(boolean selected) {
        if (selected) state = ItemState.SELECTED;
        else state = ItemState.BUY;
        GamePrefs.putLong(typeName, 0);

        String text = state == ItemState.BUY ? LocalizedText.text(UiStrings.tapToSelectText) : LocalizedText.text(UiStrings.selectedLabel);
        stateLabel.setText(text);

        if (selected) {
            switch (type) {
                case CUPS:
                    GamePrefs.putLong("cup", iconId - 4);
                    break;
                case DICES:
                    GamePrefs.putLong("dices", iconId);
                    break;
            }
        }
    }

    @Override
    public float getPrefWidth() {
        return game.assets.plateBig[0].getRegion().getRegionWidth();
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
