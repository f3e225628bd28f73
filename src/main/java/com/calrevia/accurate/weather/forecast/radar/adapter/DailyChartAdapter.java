/*
 * Feeds a RecyclerView with one daily chart cell per BarChartItem, each showing min and max
 * temperature text and a bar whose height is scaled from the item's progress. onCreateViewHolder
 * and onBindViewHolder only delegate to the public inflateHolder and bindHolder. The adapter keeps
 * the list reference it was given, so getItemCount follows that list's current size.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter<DailyChartAdapter.ChartViewHolder> {

    private Context context;
    private List<BarChartItem> items;

    @Override
    public DailyChartAdapter.ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DailyChartAdapter.ChartViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public DailyChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    public ChartViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new ChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
    }

    public void bindHolder(final ChartViewHolder holder, int position) {
        StringBuilder minText = new StringBuilder(), maxText = new StringBuilder();
        minText.append(" ").append(items.get(position).min);
        maxText.append(" ").append(items.get(position).max);
        // The suffix character is added only on API 21 and newer. Older versions show the bare
        // number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minText.append("\u1d52");
            maxText.append("\u1d52");
        }
        // Trimming removes the leading space, so a min of 12 is shown as 12 followed by the
        // suffix, if one was added.
        holder.minTemp.setText(minText.toString().trim());
        holder.maxTemp.setText(maxText.toString().trim());
        setBarHeight(holder.chartImage, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Scales the bar to a 165dp maximum according to the item's progress.
    private void setBarHeight(final View chartImage, final BarChartItem barChartItem) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chartImage.getLayoutParams();
            // The height is an int, so the division truncates before the multiply. At density 2
            // the bar has 330 px, and with progressMax 7 and progress 3 that gives 330/7=47, then
            // 47*3=141. A progressMax of 0 or params that are not LinearLayout params throw, and
            // the catch logs the error and leaves the height unchanged.
            params.height = UtilsLib.convertDPtoPixel(context, 165) / barChartItem.progressMax * barChartItem.progress;
            chartImage.setLayoutParams(params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Looks up the two temperature views and the bar image once for each holder, so bindHolder
     * only sets their values.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public TextView maxTemp, minTemp;
        public ImageView chartImage;

        public ChartViewHolder(View itemView) {
            super(itemView);
            this.maxTemp = itemView.findViewById(R.id.tv_temp_max);
            this.minTemp = itemView.findViewById(R.id.tv_temp_min);
            this.chartImage = itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
