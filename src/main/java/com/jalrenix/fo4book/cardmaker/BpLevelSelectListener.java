/*
 * Fetches the price graph for each level picked in the price dialog's spinner. It shows the
 * loading dialog and hands the reply, along with the labels and chart it holds, to a
 * BpLevelCallback.
 */
package com.jalrenix.fo4book.cardmaker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.jalrenix.fo4book.api.DataCenterApi;
import com.jalrenix.fo4book.api.RetrofitClientFactory;
import com.jalrenix.fo4book.util.LoadingDialog;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * BpLevelCallback reads these fields directly, so they must be the views of the dialog that owns
 * the spinner.
 */
class BpLevelSelectListener implements AdapterView.OnItemSelectedListener {
    final PlayerInfoFragment fragment;
    final TextView lowBpView;
    final TextView defaultBpView;
    final TextView highBpView;
    final LineChart chart;

    BpLevelSelectListener(PlayerInfoFragment fragment, TextView lowBpView, TextView defaultBpView, TextView highBpView, LineChart chart) {
        this.fragment = fragment;
        this.lowBpView = lowBpView;
        this.defaultBpView = defaultBpView;
        this.highBpView = highBpView;
        this.chart = chart;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions are zero-based, so position 0 requests level "1". The fragment's spid
        // must already be set by onActivityCreated.
        Call<ResponseBody> getGMPlayerLvPriceInfo = RetrofitClientFactory.createWebClient()
                .create(DataCenterApi.class)
                .getPlayerPriceGraph(this.fragment.spid, (position + 1) + "");
        if (this.fragment.resolveActivity() != null) {
            // The loading dialog appears only when an activity is available. BpLevelCallback
            // dismisses it in every outcome.
            LoadingDialog.showLoadingDialog(this.fragment.resolveActivity());
        }
        getGMPlayerLvPriceInfo.enqueue(new BpLevelCallback(this, position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
