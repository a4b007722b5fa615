/*
 * Shows the close form for one open position and sends the close request. Subclasses choose the
 * order type and the button text. onCreateView fills the summary from the arguments and shows the
 * price row only for a limit close. A click reads the stored trading token, signs a timestamp and
 * sends the close; the reply is handled through the application context, so it does not depend on
 * the fragment still being shown.
 */
package com.zenmeno.finance.trading.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.trading.errorcodes.ErrorCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The close form of one position (arguments as TLoginA passes them to TCloseOrderA: ticketid, code, buysell,
 * units, keepprice, lastprice): the lots to close, the price for a limit close, and the button that sends it with
 * the trading session's token. A refused close shows the server's code through ErrorCodeMapper; a done one closes
 * TCloseOrderA through its close broadcast.
 */
public abstract class CloseOrderFragment extends Fragment {
    /**
     * Broadcast sent after a successful close, limited to this app's package so that only the
     * app's own receivers get it.
     */
    public static final String ACTION_CLOSE = "android.intent.action.fx678trading.tmainclose";
    private EditText unitsEt, priceEt;

    /** "market" or "limit", as close.php takes it. */
    protected abstract String orderType();

    /** The button's text. */
    protected abstract String actionName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.t_close_order_f, container, false);
        // Without arguments an empty Bundle is used, and each missing value then appears as the
        // text null in the summary.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.tv_position)).setText(args.getString("code") + " "
                + ("B".equals(args.getString("buysell")) ? "买入" : "卖出") + " " + args.getString("units") + "手"
                + "\n持仓均价：" + args.getString("keepprice") + "  最新价：" + args.getString("lastprice"));
        unitsEt = (EditText) view.findViewById(R.id.et_units);
        unitsEt.setText(args.getString("units"));
        priceEt = (EditText) view.findViewById(R.id.et_price);
        // A market close hides the price row, and its content is never read.
        view.findViewById(R.id.ll_price).setVisibility("limit".equals(orderType()) ? View.VISIBLE : View.GONE);
        Button close = (Button) view.findViewById(R.id.btn_close);
        close.setText(actionName());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOrder();
            }
        });
        return view;
    }

    private void closeOrder() {
        // The application context outlives the fragment, so the toasts and the broadcast in the
        // callback still have a context after the user leaves the screen.
        final Context context = getActivity().getApplicationContext();
        // TLoginA writes trading_token on each successful login; before any login the token is
        // empty.
        String token = context.getSharedPreferences("tlogin_config", Context.MODE_MULTI_PROCESS)
                .getString("trading_token", "");
        // A market close passes null as the price.
        String price = "limit".equals(orderType()) ? priceEt.getText().toString().trim() : null;
        // The same timestamp is sent both as itself and inside the signature, so both must come
        // from this one value.
        String time = RequestSigner.getTimestamp(context);
        NetworkClient.getService().closeOrder("YOUR_APP_KEY", token, getArguments().getString("ticketid"),
                orderType(), unitsEt.getText().toString().trim(), price, time, RequestSigner.sign(time),
                new Callback<RestModel.CommonResponse>() {
                    @Override
                    public void success(RestModel.CommonResponse response, Response r) {
                        // Only code "0" counts as success; any other code is shown as
                        // ErrorCodeMapper's text for it.
                        if ("0".equals(response.getCode())) {
                            Toast.makeText(context, actionName() + "成功", Toast.LENGTH_SHORT).show();
                            context.sendBroadcast(new Intent(ACTION_CLOSE).setPackage(context.getPackageName()));
                        } else {
                            Toast.makeText(context, new ErrorCodeMapper().translateErrorCode(response.getCode()),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network or parsing failure shows the generic retry message, with no
                        // server code.
                        Toast.makeText(context, actionName() + "失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
