/*
 * Computes order expiry times from the server clock and performs the account's blocking requests,
 * which all return raw JSON text. The parse methods read those strings: getResultCode first, then
 * parseBalance, parseMessage or parseOrders on the same string. The parse helpers never throw on
 * bad input: "error" or malformed JSON yields -1, an empty string or an empty list. The user id
 * and token are read from UserPreferences on every request, so a request made while logged out
 * sends whatever values are stored there.
 */
package com.zenmeno.finance.m2005.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenmeno.finance.a1006.tools.JsonParser;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m2005.data.OrderData;
import com.zenmeno.finance.mxxxx.api.AccountApi;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The binary-order account of the logged-in user (UserPreferences user id and token) and the expiry slots of the
 * trading day. The requests block (call them off the main thread) and return the server's JSON, or "error" when it
 * cannot be reached: a GET of {@link #BASE}{@code <name>.php} with s, uid, token, the values, time and key (the
 * signature of the values followed by the time, as the account requests sign). Every answer is
 * {"code", "message", "balance"[, "orders"]}; code 0 means done, balance is the user's balance after the request.
 */
public class AccountHelper {
	static final String BASE = "https://api.quotes.example/15/m/binary/";
	/** The trading day of gold, silver and currencies ends at 06:00 Beijing time. */
	static final TimeZone MARKET_ZONE = TimeZone.getTimeZone("GMT+8");
	/**
	 * 06:00 expressed as seconds after midnight in MARKET_ZONE (21600).
	 */
	static final long DAY_END_SECONDS = 6 * 3600;
	/**
	 * Expiry slots are quarter hours (900 s), counted as multiples in epoch seconds.
	 */
	static final long SLOT_SECONDS = 15 * 60;
	/** An order needs more than this many seconds before its expiry. */
	static final long MIN_AHEAD_SECONDS = 300;

	/**
	 * Used for UserPreferences, the request timestamp and the login preferences.
	 */
	private final Context context;

	public AccountHelper(Context context) {
		this.context = context;
	}

	/** The first expiry slot (a quarter hour, epoch seconds) more than 5 minutes after the server time. */
	public long getStartTime(String serverTime) {
		// Long.parseLong throws NumberFormatException on null or non-numeric text, and nothing
		// here catches it. The extra second makes the margin strictly more than MIN_AHEAD_SECONDS.
		long earliest = Long.parseLong(serverTime) + MIN_AHEAD_SECONDS + 1;
		// Rounds up to a multiple of 900. Example: server time 1000 → 1301 → 1800, 800 s ahead.
		// Server time 1500 → 1801 → 2700, because 1800 would be only 300 s ahead.
		return (earliest + SLOT_SECONDS - 1) / SLOT_SECONDS * SLOT_SECONDS;
	}

	/** The last expiry slot of the trading day of the first slot: the next 06:00 Beijing time at or after it. */
	public long getEndTime(String serverTime) {
		long start = getStartTime(serverTime);
		// The zone's fixed offset in seconds, 8 hours, with no daylight saving.
		long offset = MARKET_ZONE.getRawOffset() / 1000;
		long day = 86400;
		// Moves start into local time less 6 hours, floors that to a whole day and moves back,
		// which gives the 06:00 at or before start. Example: start 0 (08:00 Beijing) → (0 + 28800
		// - 21600) / 86400 = 0 → 0 + 21600 - 28800 = -7200, which is 06:00 Beijing that morning.
		long end = (start + offset - DAY_END_SECONDS) / day * day + DAY_END_SECONDS - offset;
		// A boundary earlier than start moves one day forward, so -7200 becomes 79200, the
		// following 06:00. A start exactly at 06:00 returns start itself.
		return end < start ? end + day : end;
	}

	public String requestBalance() {
		return request("balance.php");
	}

	public String postOrder(OrderData order) {
		// Sends the order's fields under these names, with direction as its decimal string. Their
		// order is also the order in which they enter the signature.
		return request("order.php", "code", order.getCode(), "name", order.getName(), "type", order.getType(),
				"typeName", order.getTypeName(), "direction", String.valueOf(order.getDirection()),
				"expiryTime", order.getExpiryTime(), "openPrice", order.getOpenPrice(), "amount", order.getAmount(),
				"profit", order.getProfit());
	}

	/** The user's orders: state 0 the open ones, 1 the settled ones, newest first. */
	public String requestPositions(int state) {
		// The state is sent as its decimal string.
		return request("orders.php", "state", String.valueOf(state));
	}

	/** The answer's result code; -1 when it is no answer. */
	public int getResultCode(String json) {
		try {
			// "error" and other non-JSON text throw JSONException, and a missing or non-numeric
			// code falls back to -1, so both read as -1.
			return new JSONObject(json).optInt("code", -1);
		} catch (JSONException e) {
			return -1;
		}
	}

	public String parseBalance(String json) {
		return field(json, "balance");
	}

	public String parseMessage(String json) {
		return field(json, "message");
	}

	/** The orders of a requestPositions answer (empty when it holds none). */
	public List<OrderData> parseOrders(String json) {
		try {
			// A missing "orders" array raises JSONException, and Gson reports bad entries as a
			// RuntimeException; both give an empty list.
			OrderData[] orders = new Gson().fromJson(new JSONObject(json).getJSONArray("orders").toString(), OrderData[].class);
			// Arrays.asList is fixed-size, so the orders are copied into a list that can grow or
			// shrink.
			return new ArrayList<>(Arrays.asList(orders));
		} catch (JSONException | RuntimeException e) {
			return new ArrayList<>();
		}
	}

	/** The logged-in user's nickname, else the login name; "未登录" when logged out. */
	public String getUsername() {
		if (!UserPreferences.isLoggedIn(context)) {
			return "未登录";
		}
		// Reads the login preferences file in multi-process mode.
		SharedPreferences prefs = context.getSharedPreferences("tlogin_config", Context.MODE_MULTI_PROCESS);
		String name = prefs.getString("name", "");
		// An empty or missing nickname falls back to the login name, which can itself be "" when
		// absent.
		return "".equals(name) ? prefs.getString("username", "") : name;
	}

	private static String field(String json, String name) {
		try {
			// A missing field and a body that is not JSON, such as "error", both give "".
			return new JSONObject(json).optString(name, "");
		} catch (JSONException e) {
			return "";
		}
	}

	/** names and values alternate in pairs; uid and token go first. */
	private String request(String page, String... pairs) {
		// uid and token always lead the pairs, so they come first in the query and in the
		// signature.
		List<String> values = new ArrayList<>(Arrays.asList("uid", UserPreferences.getUserId(context),
				"token", UserPreferences.getToken(context)));
		values.addAll(Arrays.asList(pairs));
		String body = new JsonParser().fetch(BASE + page + "?"
				+ AccountApi.signedQuery(RequestSigner.getTimestamp(context), values.toArray(new String[0])));
		// An empty body from fetch becomes "error", which every parse method treats as a failed
		// answer.
		return body.length() == 0 ? "error" : body;
	}
}
