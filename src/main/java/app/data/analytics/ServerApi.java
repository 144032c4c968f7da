package app.data.analytics;

import com.badlogic.gdx.graphics.g2d.k_2;

import g.a.a.y.a.k.g_2;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.farkle.core.data.GameMode;
import app.data.MultiGame;
import app.data.Player;
import app.data.SingleGame;
import app.data.Wallet;
import app.screen.BaseScreen;
import app.screen.GiftScreen;
import app.screen.PopupDialog;
import app.screen.TournamentScreen2;
import app.ui.bonus.widget.FrameAnimImage;

import t.a.a.a;
import t.a.a.b_2;
import t.a.a.d_2;

/**
 * Static front for the game server's actions. Each call builds a d_2 request whose "action" key
 * names the server operation and sends it through ServerClient. State is static: constructing an
 * instance resets loggedIn and replaces the shared app.
 */
public class ServerApi {

	private static boolean loggedIn = false;
	static FarkleGame app;

	public ServerApi(FarkleGame app_) {
		loggedIn = false;
		app = app_;
	}

	public static void acceptTournament(final String id, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		// A b_2 thrown while filling a request is swallowed, here and in every builder below. Keys
		// after the failing one are missing, but the request is still sent.
		try {
			request.o("action", "tournament_accept");
			request.o("tournament_id", id);
		} catch (b_2 e) {}
		// Every authenticated call below follows this pattern. If no login has succeeded yet, it
		// authenticates first and sends the request only on VALID_SUCCESS. Otherwise the auth
		// response itself goes to the caller's callback, so the callback must not be null on this
		// path.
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

	private static void fetchUserAccount(final AuthCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "user_account");
			request.o("name", Wallet.getInstance().getUsername());
			// The guid is sent only while the "server_aprove" flag is false.
			if(!GamePrefs.getBool("server_aprove")) request.o("guid", FarkleGame.lastScreenName);
			request.m("gdpr", GamePrefs.getBool("under_gdpr") ? 1 : 0);
		} catch (b_2 e) {}

		ServerClient.sendDefault(new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
					// loggedIn is set before any field is parsed. A later request therefore skips
					// authentication even if every field below fails to parse.
					loggedIn = true;

					// Each field is read in its own try block, so a missing or malformed key skips
					// only that field and the rest are still applied.
					try {
						app.started = resp.json.g("is_season").equals("1");
					} catch (b_2 e) {
						GameUtils.logDebug("internal id parsing error: " + e.getMessage());
					}

					try {
						GamePrefs.putString("internalID", resp.json.g("internal_id"));
					} catch (b_2 e) {
						GameUtils.logDebug("internal id parsing error: " + e.getMessage());
					}

					try {
						Wallet.getInstance().setUsername(resp.json.g("user_name"));
					} catch (b_2 e) {
						GameUtils.logDebug("user name parsing error: " + e.getMessage());
					}

					try {
						// A tournament_prize of 1 starts a separate prize request. loggedIn is
						// already true here, so that request is sent without another
						// authentication.
						if (resp.json.c("tournament_prize") == 1) {
							fetchTournamentPrize();
						}
					} catch (b_2 e) {
						GameUtils.logDebug("tournament prize parsing error: " + e.getMessage());
					}

					try {
						a items = resp.json.d("items");
						for (int i = 0; i < items.e(); i++) {
							// Each item id from the reply is stored as a long key with value 0. An
							// empty "items" array changes nothing.
							GamePrefs.putLong(items.b(i).g("id"), 0L);
						}
					} catch (b_2 e) {
						GameUtils.logDebug("items parsing error: " + e.getMessage());
					}

					try {
						ServerClient.downloadTexture(resp.json.g("user_avatar"), 110.0F, 110.0F, new ServerClient.TextureCallback() {
							@Override
							public void onTextureLoaded(k_2 tex) {
								// A null texture keeps the previous app.sceneCache.
								if(tex != null) app.sceneCache = tex;
							}
						});
					} catch (b_2 e) {
						GameUtils.logDebug("user avatar parsing error: " + e.getMessage());
					}
				}

				// Runs for success and failure alike, and only after the success-side fields are
				// applied. A null callback is allowed, as syncPoints passes one.
				if(callback != null) callback.onAuthResult(resp);
			}
		}, request);
	}

	public static void registerUser(final AuthCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "user_register");
			request.o("guid", FarkleGame.lastScreenName);
			request.m("gdpr", GamePrefs.getBool("under_gdpr") ? 1 : 0);
			// The name is sent only when one is stored locally; otherwise the field is left out.
			if(!GamePrefs.getString("user_name").isEmpty()) {
				request.o("name", GamePrefs.getString("user_name"));
			}
		} catch (b_2 e) {}

		ServerClient.sendDefault(new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
					loggedIn = true;

					try {
						app.started = resp.json.g("is_season").equals("1");
					} catch (b_2 e) {
						GameUtils.logDebug("internal id parsing error: " + e.getMessage());
					}

					try {
						GamePrefs.putString("internalID", resp.json.g("internal_id"));
					} catch (b_2 e) {
						GameUtils.logDebug("internal id parsing error: " + e.getMessage());
					}

					try {
						Wallet.getInstance().setUsername(resp.json.g("user_name"));
					} catch (b_2 e) {
						GameUtils.logDebug("user name parsing error: " + e.getMessage());
					}

					try {
						ServerClient.downloadTexture(resp.json.g("user_avatar"), 110.0F, 110.0F, new ServerClient.TextureCallback() {
							@Override
							public void onTextureLoaded(k_2 tex) {
								if(tex != null) app.sceneCache = tex;
							}
						});
					} catch (b_2 e) {
						GameUtils.logDebug("user avatar parsing error: " + e.getMessage());
					}

					// Only the registration path notifies the current screen; the account-fetch
					// path does not.
					if(app.getScreen() != null) ((BaseScreen)app.getScreen()).handleAuthCallback(null);
				}

				if(callback != null) callback.onAuthResult(resp);
			}
		}, request);
	}

	public static void changeUserName(String name, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "user_change_name");
			request.o("name", name);
		} catch (b_2 e) {}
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

	public static void redeemPromoCode(final String code, final BaseScreen screen, final FrameAnimImage frameAnim) {
		final d_2 request = new d_2();
		try {
			request.o("action", "promo_code");
			request.o("code", code);
		} catch (b_2 e) {}

		final ServerClient.ResponseCallback promoCallback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				// Runs before the status check, so it happens for success, failure and auth errors
				// alike.
				frameAnim.R0();
				if (resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
					try {
						int dices = resp.json.c("power_dices");
						int chips = resp.json.c("chips");
						g_2 img = null;
						// Dice take precedence. When the reply has both positive dice and chips,
						// only the dice are credited. When neither is positive, the popup shows
						// with no image and nothing is added.
						if (dices > 0) {
							img = new g_2(app.assets.powerDiceRegions[3][0]);
							Wallet.getInstance().addPowerDices(dices, "promo_dices");
						} else if (chips > 0) {
							img = new g_2(app.assets.chipRegions[3][0]);
							Wallet.getInstance().addChips(chips, "promo_chips");
						}
						PopupDialog.showPopup(screen, true, "Congratulations!", resp.message, img, PopupDialog.DialogType.PROMO, null, null);
					} catch (b_2 e) {
						GameUtils.logDebug("promo code parsing error: " + e.getMessage());
					}
				} else if (resp.status == ServerClient.ResponseStatus.VALID_FAIL) {
					PopupDialog.showPopup(screen, true, "Sorry...", resp.message, null, PopupDialog.DialogType.PROMO, null, null);
				} else {
					PopupDialog.showPopup(screen, true, "Error!", resp.message, null, PopupDialog.DialogType.ERROR, null, null);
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

	public static void claimTournamentPrize(String id) {
		final d_2 request = new d_2();
		try {
			request.o("action", "tournament_claim_prize");
			request.o("tournament_id", id);
		} catch (b_2 e) {}

		final ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
					PopupDialog.showPopup((BaseScreen)app.getScreen(), true, "Error!", resp.message, null, PopupDialog.DialogType.ERROR, null, null);
					return;
				}

				try {
					int claimed = resp.json.c("claimed_prize");
					// Chips are credited before the tournament details are read. A parse error
					// below still leaves them added but skips the screen switch.
					Wallet.getInstance().addChips(claimed, "tournament_prize");
					BaseScreen parentScreen = (BaseScreen)(app.getScreen());
					TournamentScreen2 parent = null;
					// When this check on "tournament_id" is false, a TournamentScreen2 is built
					// from the reply. Otherwise parent stays null and the GiftScreen receives
					// null.
					if(!resp.json.i("tournament_id")) {
						String name = resp.json.g("tournament_name");
						String tid = resp.json.g("tournament_id");
						String cm = resp.json.g("congr_message");
						int chips = resp.json.c("prize");
						int scores = resp.json.c("scores");
						int place = resp.json.c("place");

						com.badlogic.gdx.utils.a<Winner> userPrizes = new com.badlogic.gdx.utils.a<Winner>();
						a tmpArray = resp.json.d("winners");
						for(int i = 0; i < tmpArray.e(); i++) {
							userPrizes.c(new Winner(tmpArray.b(i).g("name"), tmpArray.b(i).c("prize"), tmpArray.b(i).c("scores")));
						}
						parent = new TournamentScreen2(parentScreen, name, tid, cm, chips, scores, place, userPrizes);
					}
					parentScreen.switchTo(new GiftScreen(parentScreen, parent, claimed));
				} catch (b_2 e) {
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

	public static void searchMultiplayer(int bet, int threshold, boolean powerDices, String lastGameId, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			// A null or empty lastGameId starts a fresh search. Any other value asks to search
			// again after that game and is sent along with the request.
			if (lastGameId != null && !lastGameId.isEmpty()) {
				request.o("action", "multiplayer_search_again");
				request.o("last_game_id", lastGameId);
			} else {
				request.o("action", "multiplayer_search");
			}
			request.m("power_dices", powerDices ? 1 : 0);
			request.m("bet", bet);
			request.m("target", threshold);
		} catch (b_2 e) {}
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
	 * Lists the power dice the player has not used yet; buildUsedPowerDices lists the complement.
	 * Example: doubled=true, addedRoll=false, unfarkled=false gives ["R", "-F"] here and ["x2"]
	 * there. "count" is the same getDicesAvailable value in both.
	 */
	private static d_2 buildUnusedPowerDices(Player player) throws b_2 {
		d_2 requestPart = new d_2();
		requestPart.m("count", player.getDicesAvailable());

		a powerDices = new a();
		if(!player.doubled) {
			d_2 x2 = new d_2();
			x2.o("id", "x2");
			powerDices.g(x2);
		}
		if(!player.addedRoll) {
			d_2 addRoll = new d_2();
			addRoll.o("id", "R");
			powerDices.g(addRoll);
		}
		if(!player.unfarkled) {
			d_2 unfarkle = new d_2();
			unfarkle.o("id", "-F");
			powerDices.g(unfarkle);
		}
		requestPart.o("power_dices", powerDices);

		return requestPart;
	}

	private static d_2 buildUsedPowerDices(Player player) throws b_2 {
		d_2 requestPart = new d_2();
		requestPart.m("count", player.getDicesAvailable());

		a powerDices = new a();
		if(player.doubled) {
			d_2 x2 = new d_2();
			x2.o("id", "x2");
			powerDices.g(x2);
		}
		if(player.addedRoll) {
			d_2 addRoll = new d_2();
			addRoll.o("id", "R");
			powerDices.g(addRoll);
		}
		if(player.unfarkled) {
			d_2 unfarkle = new d_2();
			unfarkle.o("id", "-F");
			powerDices.g(unfarkle);
		}
		requestPart.o("power_dices", powerDices);

		return requestPart;
	}

	public static void reportGameTerminated(GameMode game, String cause) {
		final d_2 request = new d_2();

		try {
			request.o("action", "terminated");

			switch (game.type) {
				case SINGLE:
					request.o("game_type", "singleplayer");
					request.m("bet", game.bet);
					request.m("target", ((SingleGame) game).threshold);
					break;
				case MULTI:
					request.o("game_type", "multiplayer");
					request.m("bet", game.bet);
					// Catches any Exception, not just b_2. A failure reading the opponent leaves
					// out only these fields, and the rest of the request is still filled.
					try {
						request.m("opponent_scores", ((MultiGame) game).opponent.getTotalScore());
						if(game.isPowerDice()) request.o("opponent_power_dices", buildUsedPowerDices(((MultiGame)game).opponent).d("power_dices"));
					} catch (Exception e) {}
					break;
				// Tournament games report no bet or target.
				case TOURNAMENT:
					request.o("game_type", "tournament");
					break;
			}

			// The same isolation applies to the player's own power dice list, which is added only
			// for power-dice games.
			try {
				if(game.isPowerDice()) request.o("user_power_dices", buildUsedPowerDices(game.player).d("power_dices"));
			} catch (Exception e) {}

			request.o("game_id", game.name);
			// Here "power_dices" is sent as a boolean, while the other requests send it as 1 or 0.
			request.p("power_dices", game.isPowerDice());
			request.m("scores", game.player.getTotalScore());
			request.m("best_round", game.player.bestRound);
			request.o("time", game.bonus);
			request.o("cause", cause);
		} catch (b_2 e) {}

		final ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				// Non-success replies are dropped silently, including a failed authentication
				// forwarded by the code below.
				if(resp.status != ServerClient.ResponseStatus.VALID_SUCCESS) return;

				try {
					if (resp.json.c("tournament_prize") == 1) {
						fetchTournamentPrize();
					}
				} catch (b_2 e) {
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

	public static void submitTournamentRound(String id, int scores, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "tournament_round");
			request.o("tournament_id", id);
			request.m("scores", scores);
		} catch (b_2 e) {}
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

	public static void fetchUserStats(final String id, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "user_stats");
			request.o("internal_id", id);
		} catch (b_2 e) {}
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

	public static void fetchTournamentInfo(String tournamentClass, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "tournament_get_info");
			request.o("class", tournamentClass);
		} catch (b_2 e) {}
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

	public static void registerInstall(String uguid, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "install");
			request.o("guid", uguid);
		} catch (b_2 e) {}

		// Sent to FarkleGame.gdprUrl without the login check, so it does not depend on an account
		// existing.
		ServerClient.send(FarkleGame.gdprUrl, callback, request, false);
	}

	public static void fetchHallOfFameCategories(final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "halloffame_categories");
		} catch (b_2 e) {}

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

	public static void fetchHallOfFameCategory(String id, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "halloffame_category");
			request.o("cat_id", id);
		} catch (b_2 e) {}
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

	public static void fetchShopItems(final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "shop_items");
		} catch (b_2 e) {}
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

	public static void fetchShopResources(final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "shop_resources");
		} catch (b_2 e) {}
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

	public static void syncPoints() {
		final String history = GamePrefs.getDecodedString("history");
		// Nothing is sent when no history is stored.
		if (history.isEmpty()) return;

		final d_2 request = new d_2();
		try {
			request.o("action", "points_sync");
		} catch (b_2 e) {}

		ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				GameUtils.logDebug("points sync\n" + resp.json.toString());
			}
		};

		// When not logged in, this call only authenticates. The points_sync request goes out on a
		// later call, once loggedIn is set.
		if (!loggedIn) {
			authenticate(null);
		} else {
			ServerClient.sendDefault(callback, request);
		}
	}

	public static void fetchTournamentPrize() {
		final d_2 request = new d_2();
		try {
			request.o("action", "tournament_get_prize");
		} catch (b_2 e) {}

		final ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status != ServerClient.ResponseStatus.VALID_SUCCESS) return;

				try {
					String name = resp.json.g("tournament_name");
					String tid = resp.json.g("tournament_id");
					String cm = resp.json.g("congr_message");
					int chips = resp.json.c("prize");
					int scores = resp.json.c("scores");
					int place = resp.json.c("place");
					com.badlogic.gdx.utils.a<Winner> userPrizes = new com.badlogic.gdx.utils.a<Winner>();
					a tmpArray = resp.json.d("winners");
					// Winners keep the order of the reply's "winners" array.
					for(int i = 0; i < tmpArray.e(); i++) {
						userPrizes.c(new Winner(tmpArray.b(i).g("name"), tmpArray.b(i).c("prize"), tmpArray.b(i).c("scores")));
					}
					// The current screen is cast to BaseScreen without a check, so any other
					// screen type throws ClassCastException here.
					BaseScreen parentScreen = (BaseScreen)(app.getScreen());
					parentScreen.switchTo(new TournamentScreen2(parentScreen, name, tid, cm, chips, scores, place, userPrizes));
				} catch (b_2 e) {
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

	public static void reportMultiplayerOpponent(
			MultiGame game,
			Player player,
			Player bot,
			final ServerClient.ResponseCallback callback)
	{
		final d_2 request = new d_2();
		try {
			request.o("action", "multiplayer_opponent");
			request.m("target", game.getThreshold());
			request.m("user_scores", player.getTotalScore());
			// Scores and farkle streaks are sent for both sides so the server sees the user and
			// the bot in the same terms.
			request.m("bot_scores", bot.getTotalScore());
			request.m("user_farkles", player.farkleStreak);
			request.m("bot_farkles", bot.farkleStreak);
			request.m("is_power_dices", game.isPowerDice() ? 1 : 0);
			// Unlike the result reports, which send only the "power_dices" array, these send the
			// whole object including "count".
			request.o("bot_power_dices", buildUnusedPowerDices(bot));
			request.o("user_power_dices", buildUnusedPowerDices(player));
		} catch (b_2 e) {}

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

	public static void fetchSingleLeaderboard(final String period, final boolean powerDice, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "single_leaderboard");
			request.o("period", period);
			request.m("power_dices", powerDice ? 1 : 0);
		} catch (b_2 e) {}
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

	public static void submitMultiplayerResult(MultiGame game) {
		final d_2 request = new d_2();
		try {
			request.o("action", "multiplayer_result");
			// game.name serves as the multiplayer game id, as it does for "game_id" in
			// reportGameTerminated.
			request.o("multiplayer_game_id", game.name);
			request.m("scores", game.player.getTotalScore());
			request.m("best_round", game.player.bestRound);
			request.o("time", game.bonus);
			request.m("opponent_scores", game.opponent.getTotalScore());
			try {
				request.m("opponent_scores", game.opponent.getTotalScore());
				if(game.isPowerDice()) request.o("opponent_power_dices", buildUsedPowerDices(game.opponent).d("power_dices"));
			} catch (Exception e) {}
			try {
				if(game.isPowerDice()) request.o("user_power_dices", buildUsedPowerDices(game.player).d("power_dices"));
			} catch (Exception e) {}
		} catch (b_2 e) {}

		final ServerClient.ResponseCallback callback = new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse resp) {
				if(resp.status != ServerClient.ResponseStatus.VALID_SUCCESS) return;

				try {
					if (resp.json.c("tournament_prize") == 1) {
						fetchTournamentPrize();
					}
				} catch (b_2 e) {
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

	public static void submitSingleResult(int scores, int bestRound, boolean powerDice, long time, int bet, int threshold, Player player, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "single_result");
			request.m("scores", scores);
			request.m("best_round", bestRound);
			// Time is sent as a long here, while the multiplayer and terminated reports pass
			// game.bonus as an object.
			request.n("time", time);
			request.m("power_dices", powerDice ? 1 : 0);
			request.m("bet", bet);
			request.m("target", threshold);
			// The used power dice list is always sent here, whatever powerDice is. The multiplayer
			// and terminated reports add it only for power-dice games.
			request.o("user_power_dices", buildUsedPowerDices(player).d("power_dices"));
		} catch (b_2 e) {}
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

	public static void submitTournamentResult(Player player, int scores, int bestRound, boolean powerDice, long time, String tournamentID, final ServerClient.ResponseCallback callback) {
		final d_2 request = new d_2();
		try {
			request.o("action", "tournament_result");
			request.o("tournament_id", tournamentID);
			request.m("scores", scores);
			request.m("best_round", bestRound);
			request.n("time", time);
			request.m("power_dices", powerDice ? 1 : 0);
			request.o("user_power_dices", buildUsedPowerDices(player).d("power_dices"));
		} catch (b_2 e) {}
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
		String internalID = GamePrefs.getString("internalID");
		if (internalID.isEmpty()) {
			registerUser(callback);
		} else {
			fetchUserAccount(callback);
		}
	}

	public static void startSession() {
		final d_2 request = new d_2();
		try {
			request.o("action", "session_start");
		} catch (b_2 e) {}
		// Sent without the login check and with no callback.
		ServerClient.sendDefault(null, request);
	}

	public static void startSingleGame(int bet, boolean powerDice) {
		final d_2 request = new d_2();

		try {
			request.o("action", "single_start");
			request.m("bet", bet);
			request.m("power_dices", powerDice ? 1 : 0);
		} catch (b_2 e) {}
		if (!loggedIn) {
			authenticate(new AuthCallback() {
				@Override
				public void onAuthResult(ServerClient.ServerResponse resp) {
					// If authentication fails, the start request is dropped and there is no
					// callback to report it to.
					if(resp.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						ServerClient.sendDefault(null, request);
					}
				}
			});
		} else {
			ServerClient.sendDefault(null, request);
		}
	}

	public interface AuthCallback {
		void onAuthResult(ServerClient.ServerResponse resp);
	}

	/**
	 * One entry of a reply's "winners" array: player name, prize and scores.
	 */
	public static class Winner {
		public String name;
		public int prize;
		public int scores;

		public Winner(String name_, int prize_, int scores_) {
			name = name_;
			prize = prize_;
			scores = scores_;
		}
	};
}
