/*
 * Wraps each exchange with the game server in a static method that builds one JSON request and
 * hands it to ServerClient, with the reply delivered through a callback. Most public calls first
 * check the shared loggedIn flag. When it is false they call authenticate, which registers or logs
 * in, and only a VALID_SUCCESS auth reply lets their own request go out; any other auth reply goes
 * straight to their callback. A successful register or login sets loggedIn, stores the internal
 * id, username and season flag, and starts an avatar download. Several replies can lead to
 * fetchTournamentPrize, which switches the current screen, so app must be set by the constructor
 * before these calls run.
 */
package app.data.analytics;

import com.badlogic.gdx.graphics.g2d.Sprite;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.data.GameMode;
import app.data.MultiGame;
import app.data.Player;
import app.data.SingleGame;
import app.data.Wallet;
import app.screen.BaseScreen;
import app.screen.GiftScreen;
import app.screen.PopupDialog;
import app.screen.TournamentPrizeScreen;
import app.ui.bonus.widget.FrameAnimImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static front for the game server's actions. Each call builds a JSONObject request whose "action" key
 * names the server operation and sends it through ServerClient. State is static: constructing an
 * instance resets loggedIn and replaces the shared app.
 */
public class ServerApi {

	/**
	 * Set true only by a VALID_SUCCESS reply in registerUser or fetchUserAccount, and set false
	 * only by the constructor. While it is false, every guarded call makes an auth round trip
	 * before sending its own request.
	 */
	private static boolean loggedIn = false;
	/**
	 * Shared game instance used for screens, assets, the season flag and the avatar. It stays null
	 * until a ServerApi is constructed, and the reply handlers dereference it.
	 */
	static FarkleGame app;

	public ServerApi(FarkleGame game) {
		// Clearing the flag makes the next guarded call authenticate again, even if an earlier
		// instance had already logged in.
		loggedIn = false;
		app = game;
	}

	/**
	 * Sends tournament_accept for the given id. When auth fails, the callback receives the auth
	 * reply itself, not a tournament reply, so callers should check the status before reading
	 * fields. On that path callback.onResponse is called directly, so callback must not be null.
	 */
	public static void acceptTournament(final String id, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		// A JSONException thrown while filling a request is swallowed, here and in every builder below. Keys
		// after the failing one are missing, but the request is still sent.
		try {
			request.put("action", "tournament_accept");
			request.put("tournament_id", id);
		} catch (JSONException e) {}
		// Auth-then-send gate, repeated in most calls below. Because loggedIn is checked at call
		// time, two calls made before the first auth reply arrives each start their own
		// authenticate.
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Logs in to an account that already has a stored internal id; authenticate routes here only
	 * in that case.
	 */
	private static void fetchUserAccount(final AuthCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "user_account");
			request.put("name", Wallet.getInstance().getUsername());
			// The guid is included only while the server_aprove preference is false. gdpr is sent
			// as 1 or 0, not as a boolean.
			if(!GamePrefs.getBool("server_aprove")) request.put("guid", FarkleGame.guid);
			request.put("gdpr", GamePrefs.getBool("under_gdpr") ? 1 : 0);
		} catch (JSONException e) {}

		ServerClient.sendDefault(new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
					// The flag is set before any field is parsed, so a reply that lacks fields
					// still counts as logged in. Each field has its own try, so one missing key
					// does not skip the ones after it.
					loggedIn = true;

					try {
						// Only the exact string "1" makes season true. If the key is missing,
						// app.season keeps its previous value.
						app.season = resp.json.getString("is_season").equals("1");
					} catch (JSONException e) {
						GameUtils.logDebug("internal id parsing error: " + e.getMessage());
					}

					try {
						GamePrefs.putString("internalID", resp.json.getString("internal_id"));
					} catch (JSONException e) {
						GameUtils.logDebug("internal id parsing error: " + e.getMessage());
					}

					try {
						Wallet.getInstance().setUsername(resp.json.getString("user_name"));
					} catch (JSONException e) {
						GameUtils.logDebug("user name parsing error: " + e.getMessage());
					}

					try {
						// A prize flag of 1 triggers fetchTournamentPrize. loggedIn is already
						// true at this point, so that call sends at once without another auth.
						if (resp.json.getInt("tournament_prize") == 1) {
							fetchTournamentPrize();
						}
					} catch (JSONException e) {
						GameUtils.logDebug("tournament prize parsing error: " + e.getMessage());
					}

					try {
						JSONArray items = resp.json.getJSONArray("items");
						// Each item id in the reply is stored as a preference key with value 0. An
						// error on one entry ends the loop, so entries after it are not written.
						for (int i = 0; i < items.length(); i++) {
							GamePrefs.putLong(items.getJSONObject(i).getString("id"), 0L);
						}
					} catch (JSONException e) {
						GameUtils.logDebug("items parsing error: " + e.getMessage());
					}

					try {
						// The avatar is scaled to 110 by 110 and arrives later through the texture
						// callback, possibly after the auth callback has already run.
						ServerClient.downloadTexture(resp.json.getString("user_avatar"), 110.0F, 110.0F, new ServerClient.TextureCallback() {
							@Override
							public void onTextureLoaded(Sprite tex) {
								// A null texture keeps the previous app.avatar.
								if(tex != null) app.avatar = tex;
							}
						});
					} catch (JSONException e) {
						GameUtils.logDebug("user avatar parsing error: " + e.getMessage());
					}
				}

				// Runs on every reply, success or not, and after all the success-side updates, so
				// the caller already sees loggedIn and the stored id changed.
				if(callback != null) callback.onAuthResult(resp);
			}
		}, request);
	}

	/**
	 * Creates a server account for this device's guid; authenticate calls it while no internalID
	 * is stored. The name is added only when the user_name preference is non-empty.
	 */
	public static void registerUser(final AuthCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "user_register");
			request.put("guid", FarkleGame.guid);
			request.put("gdpr", GamePrefs.getBool("under_gdpr") ? 1 : 0);
			if(!GamePrefs.getString("user_name").isEmpty()) {
				request.put("name", GamePrefs.getString("user_name"));
			}
		} catch (JSONException e) {}

		ServerClient.sendDefault(new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
					loggedIn = true;

					try {
						app.season = resp.json.getString("is_season").equals("1");
					} catch (JSONException e) {
						GameUtils.logDebug("internal id parsing error: " + e.getMessage());
					}

					try {
						// Storing internal_id here is what sends later authenticate calls to
						// fetchUserAccount instead of registering again.
						GamePrefs.putString("internalID", resp.json.getString("internal_id"));
					} catch (JSONException e) {
						GameUtils.logDebug("internal id parsing error: " + e.getMessage());
					}

					try {
						Wallet.getInstance().setUsername(resp.json.getString("user_name"));
					} catch (JSONException e) {
						GameUtils.logDebug("user name parsing error: " + e.getMessage());
					}

					try {
						ServerClient.downloadTexture(resp.json.getString("user_avatar"), 110.0F, 110.0F, new ServerClient.TextureCallback() {
							@Override
							public void onTextureLoaded(Sprite tex) {
								if(tex != null) app.avatar = tex;
							}
						});
					} catch (JSONException e) {
						GameUtils.logDebug("user avatar parsing error: " + e.getMessage());
					}

					// After a successful register, the current screen's handleCallback receives
					// null, before the caller's callback runs. It is skipped when no screen is
					// set. Unlike fetchUserAccount, this reply is not checked for a tournament
					// prize or items.
					if(app.getScreen() != null) ((BaseScreen)app.getScreen()).handleCallback(null);
				}

				if(callback != null) callback.onAuthResult(resp);
			}
		}, request);
	}

	/**
	 * Sends user_change_name with the new name. The reply, or a failed auth reply, goes unchanged
	 * to callback, which must be non-null on the failure path.
	 */
	public static void changeUserName(String name, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "user_change_name");
			request.put("name", name);
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Redeems a promo code and reports the outcome in a PopupDialog on the given screen.
	 */
	public static void redeemPromoCode(final String code, final BaseScreen screen, final FrameAnimImage frameAnim) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "promo_code");
			request.put("code", code);
		} catch (JSONException e) {}

		final ServerClient.ResponseCallback promoCallback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				// The loading animation is removed first on every outcome, including an auth
				// failure routed into this callback.
				frameAnim.remove();
				if (resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
					try {
						int dices = resp.json.getInt("power_dices");
						int chips = resp.json.getInt("chips");
						Image img = null;
						// Power dice take priority over chips. A reply with 2 power_dices and 500
						// chips credits only the 2 dice and shows the dice image. If both are 0,
						// img stays null and the dialog appears with no image and no credit.
						if (dices > 0) {
							img = new Image(app.assets.betPdDice[3][0]);
							Wallet.getInstance().addPowerDices(dices, "promo_dices");
						} else if (chips > 0) {
							img = new Image(app.assets.betChips[3][0]);
							Wallet.getInstance().addChips(chips, "promo_chips");
						}
						PopupDialog.showDialog(screen, true, "Congratulations!", resp.message, img, PopupDialog.DialogType.PROMO, null, null);
					} catch (JSONException e) {
						GameUtils.logDebug("promo code parsing error: " + e.getMessage());
					}
				} else if (resp.status == ServerClient.ResponseStatus.VALID_FAIL) {
					PopupDialog.showDialog(screen, true, "Sorry...", resp.message, null, PopupDialog.DialogType.PROMO, null, null);
				} else {
					PopupDialog.showDialog(screen, true, "Error!", resp.message, null, PopupDialog.DialogType.ERROR, null, null);
				}
			}
		};

		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(promoCallback, request);
					} else {
						promoCallback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(promoCallback, request);
		}
	}

	/**
	 * Claims a tournament prize by id. On success it adds the chips and opens a GiftScreen; any
	 * failure shows an error dialog on the current screen.
	 */
	public static void claimTournamentPrize(String id) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "tournament_claim_prize");
			request.put("tournament_id", id);
		} catch (JSONException e) {}

		final ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
					PopupDialog.showDialog((BaseScreen)app.getScreen(), true, "Error!", resp.message, null, PopupDialog.DialogType.ERROR, null, null);
					return;
				}

				try {
					int claimed = resp.json.getInt("claimed_prize");
					// Chips are added before the tournament fields are parsed. If a later field is
					// missing, the chips stay credited but no screen switch happens.
					Wallet.getInstance().addChips(claimed, "tournament_prize");
					BaseScreen parentScreen = (BaseScreen)(app.getScreen());
					TournamentPrizeScreen parent = null;
					// When this check on "tournament_id" is false, a TournamentPrizeScreen is built
					// from the reply. Otherwise parent stays null and the GiftScreen receives
					// null.
					if(!resp.json.isNull("tournament_id")) {
						String name = resp.json.getString("tournament_name");
						String tid = resp.json.getString("tournament_id");
						String cm = resp.json.getString("congr_message");
						int chips = resp.json.getInt("prize");
						int scores = resp.json.getInt("scores");
						int place = resp.json.getInt("place");

						// Winners keep the order of the reply's array. A missing name, prize or
						// scores in any entry aborts the whole claim display.
						com.badlogic.gdx.utils.Array<Winner> userPrizes = new com.badlogic.gdx.utils.Array<Winner>();
						JSONArray tmpArray = resp.json.getJSONArray("winners");
						for(int i = 0; i < tmpArray.length(); i++) {
							userPrizes.add(new Winner(tmpArray.getJSONObject(i).getString("name"), tmpArray.getJSONObject(i).getInt("prize"), tmpArray.getJSONObject(i).getInt("scores")));
						}
						parent = new TournamentPrizeScreen(parentScreen, name, tid, cm, chips, scores, place, userPrizes);
					}
					parentScreen.switchTo(new GiftScreen(parentScreen, parent, claimed));
				} catch (JSONException e) {
					GameUtils.logDebug("claim exception: " + e.getMessage());
				}
			}
		};

		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * A non-null, non-empty lastGameId turns the request into multiplayer_search_again carrying
	 * that id; otherwise a fresh multiplayer_search is sent. threshold goes out under the key
	 * target, and powerDices as 1 or 0.
	 */
	public static void searchMultiplayer(int bet, int threshold, boolean powerDices, String lastGameId, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			if (lastGameId != null && !lastGameId.isEmpty()) {
				request.put("action", "multiplayer_search_again");
				request.put("last_game_id", lastGameId);
			} else {
				request.put("action", "multiplayer_search");
			}
			request.put("power_dices", powerDices ? 1 : 0);
			request.put("bet", bet);
			request.put("target", threshold);
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Lists the power dice the player has not used: x2, R and -F are each added when the matching
	 * flag is false, and count comes from getDicesAvailable. Example: doubled true, addedRoll
	 * false, unfarkled false gives power_dices [R, -F].
	 */
	private static JSONObject buildUnusedPowerDices(Player player) throws JSONException {
		JSONObject requestPart = new JSONObject();
		requestPart.put("count", player.getDicesAvailable());

		JSONArray powerDices = new JSONArray();
		if(!player.doubled) {
			JSONObject x2 = new JSONObject();
			x2.put("id", "x2");
			powerDices.put(x2);
		}
		if(!player.addedRoll) {
			JSONObject addRoll = new JSONObject();
			addRoll.put("id", "R");
			powerDices.put(addRoll);
		}
		if(!player.unfarkled) {
			JSONObject unfarkle = new JSONObject();
			unfarkle.put("id", "-F");
			powerDices.put(unfarkle);
		}
		requestPart.put("power_dices", powerDices);

		return requestPart;
	}

	/**
	 * The mirror of buildUnusedPowerDices, adding each id whose flag is true. The same example
	 * flags give power_dices [x2]. Its callers use only the power_dices array and drop count.
	 */
	private static JSONObject buildUsedPowerDices(Player player) throws JSONException {
		JSONObject requestPart = new JSONObject();
		requestPart.put("count", player.getDicesAvailable());

		JSONArray powerDices = new JSONArray();
		if(player.doubled) {
			JSONObject x2 = new JSONObject();
			x2.put("id", "x2");
			powerDices.put(x2);
		}
		if(player.addedRoll) {
			JSONObject addRoll = new JSONObject();
			addRoll.put("id", "R");
			powerDices.put(addRoll);
		}
		if(player.unfarkled) {
			JSONObject unfarkle = new JSONObject();
			unfarkle.put("id", "-F");
			powerDices.put(unfarkle);
		}
		requestPart.put("power_dices", powerDices);

		return requestPart;
	}

	/**
	 * Reports a game that ended early, with the given cause and fields that depend on game.type.
	 */
	public static void reportGameTerminated(GameMode game, String cause) {
		final JSONObject request = new JSONObject();

		try {
			request.put("action", "terminated");

			// A tournament game adds no bet or target. A type outside the three cases adds no
			// game_type at all.
			switch (game.type) {
				case SINGLE:
					request.put("game_type", "singleplayer");
					request.put("bet", game.bet);
					// The cast relies on a SINGLE type always being a SingleGame; a mismatch
					// throws ClassCastException, which this JSONException catch does not handle.
					request.put("target", ((SingleGame) game).threshold);
					break;
				case MULTI:
					request.put("game_type", "multiplayer");
					request.put("bet", game.bet);
					// Catches any Exception, not just JSONException. A failure reading the opponent leaves
					// out only these fields, and the rest of the request is still filled.
					try {
						request.put("opponent_scores", ((MultiGame) game).opponent.getTotalScore());
						if(game.isPowerDice()) request.put("opponent_power_dices", buildUsedPowerDices(((MultiGame)game).opponent).getJSONArray("power_dices"));
					} catch (Exception e) {}
					break;
				case TOURNAMENT:
					request.put("game_type", "tournament");
					break;
			}

			try {
				// The player's used power dice are sent only in power dice mode, and any failure
				// here drops just this key.
				if(game.isPowerDice()) request.put("user_power_dices", buildUsedPowerDices(game.player).getJSONArray("power_dices"));
			} catch (Exception e) {}

			request.put("game_id", game.name);
			// Sent here as a JSON boolean, whereas other requests send power_dices as 1 or 0.
			request.put("power_dices", game.isPowerDice());
			request.put("scores", game.player.getTotalScore());
			request.put("best_round", game.player.bestRound);
			request.put("time", game.elapsedTime);
			request.put("cause", cause);
		} catch (JSONException e) {}

		final ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				// Failed replies, including a failed auth reply passed in, are ignored without any
				// message. On success, only the prize flag is read.
				if(resp.status != ServerClient.ResponseStatus.VALID_SUCCESS) return;

				try {
					if (resp.json.getInt("tournament_prize") == 1) {
						fetchTournamentPrize();
					}
				} catch (JSONException e) {
					GameUtils.logDebug("game terminated tournament prize parsing error: " + e.getMessage());
				}
			}
		};

		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Sends the score of one tournament round. The reply, or a failed auth reply, goes straight to
	 * callback.
	 */
	public static void submitTournamentRound(String id, int scores, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "tournament_round");
			request.put("tournament_id", id);
			request.put("scores", scores);
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Requests stats for the given id, which goes out under the key internal_id.
	 */
	public static void fetchUserStats(final String id, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "user_stats");
			request.put("internal_id", id);
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Requests tournament info for the given class, sent under the key class.
	 */
	public static void fetchTournamentInfo(String tournamentClass, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "tournament_get_info");
			request.put("class", tournamentClass);
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Goes through ServerClient.send to FarkleGame.gdprUrl instead of sendDefault, and without
	 * checking loggedIn, so it can run before any account exists.
	 */
	public static void registerInstall(String guid, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "install");
			request.put("guid", guid);
		} catch (JSONException e) {}

		ServerClient.send(FarkleGame.gdprUrl, callback, request, false);
	}

	/**
	 * Requests the hall of fame category list; the request has no fields besides its action.
	 */
	public static void fetchHallOfFameCategories(final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "halloffame_categories");
		} catch (JSONException e) {}

		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Requests one hall of fame category by id, sent under the key cat_id.
	 */
	public static void fetchHallOfFameCategory(String id, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "halloffame_category");
			request.put("cat_id", id);
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Requests the shop item list through the usual auth gate.
	 */
	public static void fetchShopItems(final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "shop_items");
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Requests shop resources through the usual auth gate.
	 */
	public static void fetchShopResources(final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "shop_resources");
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Does nothing when the decoded history preference is empty. When logged in it sends
	 * points_sync, which carries only its action, and logs the reply JSON. When not logged in, it
	 * only starts authenticate with a null callback and sends nothing on this call.
	 */
	public static void syncPoints() {
		final String history = GamePrefs.getDecodedString("history");
		if (history.isEmpty()) return;

		final JSONObject request = new JSONObject();
		try {
			request.put("action", "points_sync");
		} catch (JSONException e) {}

		ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				GameUtils.logDebug("points sync\n" + resp.json.toString());
			}
		};

		if (!loggedIn) {
			authenticate(null);
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Asks for a pending tournament prize and, on success, switches to a TournamentPrizeScreen
	 * built from the reply. Both the login and result flows call this when the server flags a
	 * prize.
	 */
	public static void fetchTournamentPrize() {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "tournament_get_prize");
		} catch (JSONException e) {}

		final ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status != ServerClient.ResponseStatus.VALID_SUCCESS) return;

				try {
					// All six fields and every winner entry must be present. Any missing key
					// aborts before the screen switch.
					String name = resp.json.getString("tournament_name");
					String tid = resp.json.getString("tournament_id");
					String cm = resp.json.getString("congr_message");
					int chips = resp.json.getInt("prize");
					int scores = resp.json.getInt("scores");
					int place = resp.json.getInt("place");
					com.badlogic.gdx.utils.Array<Winner> userPrizes = new com.badlogic.gdx.utils.Array<Winner>();
					JSONArray tmpArray = resp.json.getJSONArray("winners");
					for(int i = 0; i < tmpArray.length(); i++) {
						userPrizes.add(new Winner(tmpArray.getJSONObject(i).getString("name"), tmpArray.getJSONObject(i).getInt("prize"), tmpArray.getJSONObject(i).getInt("scores")));
					}
					// The screen is read when the reply arrives, not when the request was made, so
					// the prize screen opens on top of whatever screen is current then.
					BaseScreen parentScreen = (BaseScreen)(app.getScreen());
					parentScreen.switchTo(new TournamentPrizeScreen(parentScreen, name, tid, cm, chips, scores, place, userPrizes));
				} catch (JSONException e) {
					GameUtils.logDebug("prize tournament exception: " + e.getMessage());
				}
			}
		};

		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Sends the state of both sides of a bot game: target, scores, farkle streaks, the power dice
	 * mode as 1 or 0, and each side's unused power dice.
	 */
	public static void reportMultiplayerOpponent(
			MultiGame game,
			Player player,
			Player bot,
			final ServerClient.ResponseCallback callback)
	{
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "multiplayer_opponent");
			request.put("target", game.getThreshold());
			request.put("user_scores", player.getTotalScore());
			request.put("bot_scores", bot.getTotalScore());
			request.put("user_farkles", player.farkleStreak);
			request.put("bot_farkles", bot.farkleStreak);
			request.put("is_power_dices", game.isPowerDice() ? 1 : 0);
			// Unlike the result reports, this sends each side's whole object with count and array.
			// A JSONException here leaves out user_power_dices as well.
			request.put("bot_power_dices", buildUnusedPowerDices(bot));
			request.put("user_power_dices", buildUnusedPowerDices(player));
		} catch (JSONException e) {}

		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Requests the single-player leaderboard for the given period. The powerDice filter goes out
	 * as 1 or 0.
	 */
	public static void fetchSingleLeaderboard(final String period, final boolean powerDice, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "single_leaderboard");
			request.put("period", period);
			request.put("power_dices", powerDice ? 1 : 0);
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Submits a finished multiplayer game. On reply, only the tournament prize flag is read.
	 */
	public static void submitMultiplayerResult(MultiGame game) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "multiplayer_result");
			request.put("multiplayer_game_id", game.name);
			request.put("scores", game.player.getTotalScore());
			request.put("best_round", game.player.bestRound);
			request.put("time", game.elapsedTime);
			request.put("opponent_scores", game.opponent.getTotalScore());
			// This inner try catches any exception. A failure reading the opponent skips only the
			// opponent's power dice, and the user's power dice are still tried.
			try {
				request.put("opponent_scores", game.opponent.getTotalScore());
				if(game.isPowerDice()) request.put("opponent_power_dices", buildUsedPowerDices(game.opponent).getJSONArray("power_dices"));
			} catch (Exception e) {}
			try {
				if(game.isPowerDice()) request.put("user_power_dices", buildUsedPowerDices(game.player).getJSONArray("power_dices"));
			} catch (Exception e) {}
		} catch (JSONException e) {}

		final ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status != ServerClient.ResponseStatus.VALID_SUCCESS) return;

				try {
					if (resp.json.getInt("tournament_prize") == 1) {
						fetchTournamentPrize();
					}
				} catch (JSONException e) {
					GameUtils.logDebug("result multi parsing error: " + e.getMessage());
				}
			}
		};

		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Submits a finished single game using the values passed in, not read from a game object.
	 */
	public static void submitSingleResult(int scores, int bestRound, boolean powerDice, long time, int bet, int threshold, Player player, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "single_result");
			request.put("scores", scores);
			request.put("best_round", bestRound);
			// Time is sent as a long here, while the multiplayer and terminated reports pass
			// game.elapsedTime as an object.
			request.put("time", time);
			request.put("power_dices", powerDice ? 1 : 0);
			request.put("bet", bet);
			request.put("target", threshold);
			// Added last, so a failure building the power dice list loses only this key.
			request.put("user_power_dices", buildUsedPowerDices(player).getJSONArray("power_dices"));
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	/**
	 * Submits a finished tournament game for tournamentID. The power dice list comes from player's
	 * used flags and is sent even when powerDice is false.
	 */
	public static void submitTournamentResult(Player player, int scores, int bestRound, boolean powerDice, long time, String tournamentID, final ServerClient.ResponseCallback callback) {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "tournament_result");
			request.put("tournament_id", tournamentID);
			request.put("scores", scores);
			request.put("best_round", bestRound);
			request.put("time", time);
			request.put("power_dices", powerDice ? 1 : 0);
			request.put("user_power_dices", buildUsedPowerDices(player).getJSONArray("power_dices"));
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(callback, request);
					} else {
						callback.onResponse(resp);
					}
				}
			});
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	// Registers a new account when no internal id is stored yet, otherwise logs in to the existing one.
	public static void authenticate(AuthCallback callback) {
		// Whether the stored internal id is empty is the only test for the route. The callback is
		// passed through unchanged and may be null.
		String internalID = GamePrefs.getString("internalID");
		if (internalID.isEmpty()) {
			registerUser(callback);
		} else {
			fetchUserAccount(callback);
		}
	}

	/**
	 * Sends session_start without checking loggedIn and with no callback, so its reply is not
	 * handled here.
	 */
	public static void startSession() {
		final JSONObject request = new JSONObject();
		try {
			request.put("action", "session_start");
		} catch (JSONException e) {}
		ServerClient.sendDefault(null, request);
	}

	/**
	 * Sends single_start with no callback. If auth fails, the request is dropped and nothing is
	 * reported.
	 */
	public static void startSingleGame(int bet, boolean powerDice) {
		final JSONObject request = new JSONObject();

		try {
			request.put("action", "single_start");
			request.put("bet", bet);
			request.put("power_dices", powerDice ? 1 : 0);
		} catch (JSONException e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(null, request);
					}
				}
			});
		} else {
			ServerClient.sendDefault(null, request);
		}
	}

	/**
	 * Receives the raw register or login reply after the success-side state updates in this class
	 * have run.
	 */
	public interface AuthCallback {
		void onAuthResult(ServerClient.ServerResponse resp);
	}

	/**
	 * One entry of a tournament's winners list, filled from the name, prize and scores of each
	 * array element in the reply.
	 */
	public static class Winner {
		public String name;
		public int prize;
		public int scores;

		public Winner(String name, int prize, int scores) {
			this.name = name;
			this.prize = prize;
			this.scores = scores;
		}
	};
}
