/*
 * Uses one request for both reading and guessing. send(null) at start reads the dollar index, the
 * user's current guess and the right/wrong record, and a tap on up or down sends the same request
 * with that direction. Every successful answer refreshes the three text views, so a newly placed
 * guess shows at once. Any message in the answer is shown as a toast before the code is checked.
 */
package com.zenmeno.finance.m2002.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 美元指数猜涨跌: shows the dollar index, the user's open guess and record (FinanceApi.usdGuess),
 * and places a guess that it will rise or fall.
 */
public class M2002LogoView extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only from answers with code "0"; until the first one they keep the layout's text.
     */
    private TextView price, guess, record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m2002_logo_view);
        price = (TextView) findViewById(R.id.usd_price);
        guess = (TextView) findViewById(R.id.usd_guess);
        record = (TextView) findViewById(R.id.usd_record);
        findViewById(R.id.usd_up).setOnClickListener(this);
        findViewById(R.id.usd_down).setOnClickListener(this);
        // A null direction asks only for the current state.
        send(null);
    }

    @Override
    public void onClick(View v) {
        // Only the up and down buttons use this listener, so any id other than usd_up means down.
        send(v.getId() == R.id.usd_up ? "up" : "down");
    }

    /** Reads the game's state, placing the guess first when one is given. */
    private void send(String direction) {
        String uid = UserPreferences.getUserId(this);
        String time = RequestSigner.getTimestamp(this);
        // The direction is sent as given, possibly null. The signed string is uid + time when it
        // is null, or uid + "up"/"down" + time otherwise.
        NetworkClient.getService().usdGuess("YOUR_API_KEY", uid, direction, time,
                RequestSigner.sign(uid + (direction == null ? "" : direction) + time),
                new Callback<RestModel.UsdGuess>() {
                    @Override
                    public void success(RestModel.UsdGuess answer, Response response) {
                        if (answer.msg != null && !answer.msg.isEmpty()) {
                            showToast(answer.msg);
                        }
                        // On a non-zero code the views keep their previous values; the message
                        // toast is the only feedback.
                        if (!"0".equals(answer.code)) {
                            return;
                        }
                        price.setText(getString(R.string.home_game_usd_price, answer.price));
                        // An empty guess shows the no-guess text. "up" picks the rising text and
                        // any other value the falling text, both formatted with guessprice.
                        guess.setText("".equals(answer.guess) ? getString(R.string.home_game_no_guess)
                                : getString("up".equals(answer.guess) ? R.string.home_game_guessed_up
                                : R.string.home_game_guessed_down, answer.guessprice));
                        // The record format takes the count of right guesses, then wrong ones.
                        record.setText(getString(R.string.home_game_record, answer.right, answer.wrong));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(M2002LogoView.this, R.string.home_network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
