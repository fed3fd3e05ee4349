/*
 * Scrapes the reply to one price-graph request. It reads the current BP figure and the embedded
 * chart data out of the returned HTML. It fills the three price labels and the chart held by the
 * owning BpLevelSelectListener, then passes the scraped price to the fragment's reportBpChange. A
 * bad or unparsable reply shows a toast, while a network failure closes the host activity.
 */
package com.jalrenix.fo4book.cardmaker;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

class BpLevelCallback implements Callback<ResponseBody> {
    final BpLevelSelectListener selectListener;
    /**
     * Zero-based index of the picked spinner item. The level reported to the server is this value
     * plus one.
     */
    final int position;

    BpLevelCallback(BpLevelSelectListener listener, int position) {
        this.selectListener = listener;
        this.position = position;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            String html = "<html><body>" + response.body().string() + "</body></html>";
            Element doc = Jsoup.parse(html);
            // Removes thousands separators, the BP suffix and spaces before parsing, so "1,234,567
            // BP" becomes 1234567. Any other character left in the text makes parseLong throw,
            // which lands in the toast branch below.
            long nowBp = Long.parseLong(doc.select(".header .add_info strong").text()
                    .replaceAll(",", "")
                    .replaceAll("BP", "")
                    .replaceAll(" ", ""));
            // Index 1 of the returned range goes to the low label and index 0 to the high label,
            // with the scraped price itself in the middle label.
            long[] normalPrice = PlayerViewUtil.getPriceRange(nowBp);
            this.selectListener.lowBpView.setText(PlayerViewUtil.formatNumber(normalPrice[1]) + " BP");
            this.selectListener.defaultBpView.setText(PlayerViewUtil.formatNumber(nowBp) + " BP");
            this.selectListener.highBpView.setText(PlayerViewUtil.formatNumber(normalPrice[0]) + " BP");

            String str = doc.select("script").html();
            // Takes the text after the 12-character marker "var json1 = " up to and including the
            // first closing brace found anywhere in the script text. The chart object therefore
            // must have no nested braces, and no '}' may appear before it; otherwise substring or
            // JSON parsing throws and the toast path runs.
            str = str.substring(str.indexOf("var json1 = ") + 12, str.indexOf("}") + 1);
            JSONObject chartInfo = new JSONObject(str);
            this.selectListener.fragment.drawChart(this.selectListener.chart, chartInfo, "BP");

            // Reports the scraped price under the one-based level, the same level string the
            // listener put in the request.
            this.selectListener.fragment.reportBpChange(this.position+1, nowBp);
        } catch (Exception npe) {
            final Toast toast = Toast.makeText(App.getAppContext(),
                    App.getAppContext().getString(R.string.comm57), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Log.e("error", Log.getStackTraceString(npe));
        } finally {
            // Runs on success and on every caught error, closing the loading dialog the listener
            // opened before enqueueing.
            LoadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        PlayerViewUtil.showNetworkError();
        t.printStackTrace();
        LoadingDialog.dismissLoadingDialog();
        // A network failure closes the whole host screen, not just the price dialog.
        // resolveActivity can return null when neither getActivity nor the attached activity is
        // available, hence the check.
        if (this.selectListener.fragment.resolveActivity() != null) {
            this.selectListener.fragment.resolveActivity().finish();
        }
    }
}
