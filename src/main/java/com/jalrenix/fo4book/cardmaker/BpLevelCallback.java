package com.jalrenix.fo4book.cardmaker;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.AppUtils;
import com.jalrenix.fo4book.util.LoadingDialog;

import i.d0;

import l.b_2;
import l.d_2;
import l.r;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

class BpLevelCallback implements d_2<d0> {
    final BpLevelSelectListener selectListener;
    final int position;

    BpLevelCallback(BpLevelSelectListener listener, int position) {
        this.selectListener = listener;
        this.position = position;
    }

    @Override
    public void onResponse(b_2<d0> call, r<d0> response) {
        try {
            String html = "<html><body>" + response.a().H() + "</body></html>";
            Element doc = Jsoup.parse(html);
            long nowBp = Long.parseLong(doc.select(".header .add_info strong").text()
                    .replaceAll(",", "")
                    .replaceAll("BP", "")
                    .replaceAll(" ", ""));
            long[] normalPrice = AppUtils.getPriceRange(nowBp);
            this.selectListener.lowBpView.setText(AppUtils.formatNumber(normalPrice[1]) + " BP");
            this.selectListener.defaultBpView.setText(AppUtils.formatNumber(nowBp) + " BP");
            this.selectListener.highBpView.setText(AppUtils.formatNumber(normalPrice[0]) + " BP");

            String str = doc.select("script").html();
            str = str.substring(str.indexOf("var json1 = ") + 12, str.indexOf("}") + 1);
            JSONObject chartInfo = new JSONObject(str);
            this.selectListener.fragment.drawChart(this.selectListener.chart, chartInfo, "BP");

            this.selectListener.fragment.reportBpChange(this.position+1, nowBp);
        } catch (Exception npe) {
            final Toast toast = Toast.makeText(App.getAppContext(),
                    App.getAppContext().getString(R.string.comm57), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Log.getStackTraceString(npe);
        } finally {
            LoadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void onFailure(b_2<d0> call, Throwable t) {
        AppUtils.showNetworkError();
        t.printStackTrace();
        LoadingDialog.dismissLoadingDialog();
        this.selectListener.fragment.resolveActivity().finish();
    }
}
