/*
 * Shows economic indicators per country as a spinner of countries over a refreshable list of the
 * chosen country's indicators. Everything loads through onRefresh, which has two modes keyed on
 * country. While country is null it fetches the country list, otherwise it fetches that country's
 * indicators. The country answer fills the spinner and selects the first entry, and selectCountry
 * stores the code and calls onRefresh again, so the first screen takes two requests in that order.
 * kpis is shared with KpiAdapter, which is notified after each refill.
 */
package com.zenmeno.finance.m1006.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m1006.adapter.KpiAdapter;
import com.zenmeno.finance.m1006.model.CountryItem;
import com.zenmeno.finance.m1006.model.KpiItem;
import com.zenmeno.finance.network.NetworkClient;

import java.util.ArrayList;

/**
 * The country-indicator tab: the countries of listCountryData in a spinner, and the indicators of
 * the chosen one (listCountryKPI) in a KpiAdapter list with pull to refresh. The first country is
 * shown once the list has come.
 */
public class M1006CountryF extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept in the same order as the names in countryNames, so one spinner position indexes both.
     */
    private final ArrayList<CountryItem> countries = new ArrayList<CountryItem>();
    private final ArrayList<KpiItem> kpis = new ArrayList<KpiItem>();
    private ArrayAdapter<String> countryNames;
    private KpiAdapter kpiAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Code of the country whose indicators are shown; null until a country list has arrived with
     * at least one entry.
     */
    private String country;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.m1006_country_f, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary2));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.kpi_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        kpiAdapter = new KpiAdapter(getActivity(), kpis, LayoutInflater.from(getActivity()));
        list.setAdapter(kpiAdapter);
        countryNames = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        countryNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) view.findViewById(R.id.country_spinner);
        spinner.setAdapter(countryNames);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                // When this repeats the code already chosen, e.g. the first country right after
                // the list loads, selectCountry sends no second request.
                selectCountry(countries.get(position).code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        onRefresh();
    }

    /** Shows the indicators of the country with this code, unless they are already shown. */
    public void selectCountry(String code) {
        // code is the receiver, so the first call, with country still null, passes the test.
        if (!code.equals(country)) {
            country = code;
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "您的网络环境比较差...", Toast.LENGTH_SHORT).show();
            return;
        }
        refreshLayout.setRefreshing(true);
        String timestamp = RequestSigner.getTimestamp(getActivity());
        // Once a country is set, a pull refreshes only its indicators; the country list is not
        // fetched again.
        if (country == null) {
            NetworkClient.getService().listCountryData("YOUR_SERVICE_KEY", timestamp,
                    RequestSigner.sign(timestamp), new RefreshAnswer<CountryItem>(this, refreshLayout) {
                        @Override
                        void onData(ArrayList<CountryItem> data) {
                            countries.clear();
                            countryNames.clear();
                            for (CountryItem item : data) {
                                countries.add(item);
                                countryNames.add(item.name);
                            }
                            // An empty list leaves country null, so the next pull asks for
                            // countries again.
                            if (!countries.isEmpty()) selectCountry(countries.get(0).code);
                        }
                    });
        } else {
            // This request signs country plus timestamp, where the country list signs the
            // timestamp alone.
            NetworkClient.getService().listCountryKPI("YOUR_SERVICE_KEY", country, timestamp,
                    RequestSigner.sign(country + timestamp), new RefreshAnswer<KpiItem>(this, refreshLayout) {
                        @Override
                        void onData(ArrayList<KpiItem> data) {
                            kpis.clear();
                            kpis.addAll(data);
                            kpiAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
