/*
 * Lists sleep records from SessionProgress, each showing a score out of 100, sleep debt, time
 * slept, a date, a mood icon and a row of small tag icons. The constructor builds one LayoutParams
 * object that every tag icon reuses, 12dp square with 4dp side margins and 8dp vertical margins.
 * During binding the tag row is rebuilt from the record's ChipItem list. Tags with negative ids
 * each get their own icon, and all other tags together add a single generic icon.
 */
package com.solvizo.healthmate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.base.model.ChipItem;
import app.core.text.ChartFormatter;
import app.core.text.DensityUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.SessionProgress;

import java.util.List;

public class SleepTrackerAdapter extends RecyclerView.Adapter<SleepTrackerAdapter.SleepTrackerViewHolder> {

    private List<SessionProgress> sleepRecords;
    private Context context;
    /**
     * Shared by every tag ImageView this adapter creates, so changing it changes the size of all
     * tag icons.
     */
    private LinearLayout.LayoutParams itemParams;

    public SleepTrackerAdapter(Context context, List<SessionProgress> sleepRecords) {
        this.context = context;
        this.sleepRecords = sleepRecords;
        int margin = DensityUtils.dpToPx(4f, context.getResources());
        int size = DensityUtils.dpToPx(12f, context.getResources());
        itemParams = new LinearLayout.LayoutParams(size, size);
        // The vertical margins are double the side margin, so 4dp becomes 8dp above and below.
        itemParams.setMargins(margin, margin * 2, margin, margin * 2);
        itemParams.gravity = Gravity.CENTER;
    }

    @Override
    public SleepTrackerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sleep_tracker_item, parent, false);
        return new SleepTrackerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SleepTrackerViewHolder holder, int position) {
        SessionProgress record = sleepRecords.get(position);
        // The progress value is cast to int, which truncates it, so 87.9 shows as "87 / 100".
        holder.sleepScore.setText((int) record.getProgress() + " / 100");
        // Sleep debt comes from getPausedAt, time slept from getResumedAt and the date from
        // getEndedAt.
        holder.sleepDebt.setText(ChartFormatter.formatDuration(record.getPausedAt()));
        holder.dateTime.setText(ChartFormatter.formatDate(record.getEndedAt()));
        holder.timeSlept.setText(ChartFormatter.formatDuration(record.getResumedAt()));

        // Holders are recycled, so old tag icons must be removed first, or icons from an earlier
        // record would pile up.
        holder.tagContainer.removeAllViews();
        if (record.getSessions() != null) {
            // Tags with a negative id get their own icon; all others share one generic tag icon
            for (ChipItem tag : record.getSessions()) {
                // The child count is checked before each add, so the loop stops after four icons.
                // After the fourth add the count is 4, which is greater than 3.
                if (holder.tagContainer.getChildCount() > 3) {
                    break;
                }
                if (tag.getId() < 0) {
                    ImageView tagView = new ImageView(context);
                    // getIdentifier looks up a drawable by the tag's icon name in this package and
                    // returns 0 when no drawable has that name.
                    tagView.setImageResource(context.getResources().getIdentifier(tag.getIconName(), "drawable", context.getPackageName()));
                    holder.tagContainer.addView(tagView, itemParams);
                }
            }
            // A second pass looks only for a non-negative id. One match is enough, and the generic
            // icon is added once after the count limit above, so the row can hold up to five
            // icons.
            boolean hasTags = false;
            for (ChipItem tag : record.getSessions()) {
                if (tag.getId() >= 0) {
                    hasTags = true;
                    break;
                }
            }
            if (hasTags) {
                ImageView tagView = new ImageView(context);
                tagView.setImageResource(R.drawable.ic_tag);
                holder.tagContainer.addView(tagView, itemParams);
            }
        }
        // Scores 1 to 5 map from terrible to great. Any other score, including 0, shows the "good"
        // icon.
        switch (record.getScore()) {
            case 1:
                holder.smileyRating.setImageResource(R.drawable.ic_mood_terrible);
                break;
            case 2:
                holder.smileyRating.setImageResource(R.drawable.ic_mood_bad);
                break;
            case 3:
                holder.smileyRating.setImageResource(R.drawable.ic_mood_okay);
                break;
            case 4:
                holder.smileyRating.setImageResource(R.drawable.ic_mood_good);
                break;
            case 5:
                holder.smileyRating.setImageResource(R.drawable.ic_mood_great);
                break;
            default:
                holder.smileyRating.setImageResource(R.drawable.ic_mood_good);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return sleepRecords.size();
    }

    static class SleepTrackerViewHolder extends RecyclerView.ViewHolder {
        TitleView timeSlept;
        LabelInputView sleepScore, sleepDebt;
        LinearLayout tagContainer;
        ImageView smileyRating;
        LabelView dateTime;

        @SuppressLint("WrongViewCast")
        SleepTrackerViewHolder(View itemView) {
            super(itemView);
            timeSlept = (TitleView) itemView.findViewById(R.id.time_slept);
            sleepScore = (LabelInputView) itemView.findViewById(R.id.sleep_score);
            sleepDebt = (LabelInputView) itemView.findViewById(R.id.sleep_debt);
            dateTime = (LabelView) itemView.findViewById(R.id.date_time);
            // The tag row must be a LinearLayout because the shared params are
            // LinearLayout.LayoutParams. The annotation above only silences the lint check on
            // these casts.
            tagContainer = (LinearLayout) itemView.findViewById(R.id.container1);
            smileyRating = (ImageView) itemView.findViewById(R.id.smiley_rating);
        }
    }
}
