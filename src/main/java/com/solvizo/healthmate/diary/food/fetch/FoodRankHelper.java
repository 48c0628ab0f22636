package com.solvizo.healthmate.diary.food.fetch;

import android.os.AsyncTask;

import app.base.BaseActivity;
import app.dialog.DialogBuilder;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model.goal.Account;
import com.solvizo.healthmate.model.goal.BodyStats;
import com.solvizo.healthmate.model2.DetailedRecord;

/**
 * Food rank: a grade from 'A' (best) to 'E' kept in the rank Account's gender char, with its
 * badge. The grade is the share of a food's macro calories that comes from protein, less the
 * share from sugar when the details are known.
 */
public class FoodRankHelper {

    public interface FoodRankListener {
        void showFoodRank(Account rank);
    }

    public static int getRankDrawable(char rank) {
        switch (rank) {
            case 'A':
                return R.drawable.ic_mood_great;
            case 'B':
                return R.drawable.ic_mood_good;
            case 'C':
                return R.drawable.ic_mood_okay;
            case 'D':
                return R.drawable.ic_mood_bad;
            case 'E':
                return R.drawable.ic_mood_terrible;
            default:
                return R.drawable.ic_question_mark;
        }
    }

    /**
     * The record keeps fat in calories, carbs in speed and protein in pace.
     */
    public static int getRankDrawable(DetailedRecord food) {
        return getRankDrawable(getRank(food.getPace(), food.getSpeed(), food.getCalories(), 0));
    }

    /**
     * Grade by the protein share of the macro calories (4, 4 and 9 kcal per gram), less the sugar
     * share. No macros at all gives no grade.
     */
    static char getRank(float protein, float carbs, float fat, float sugar) {
        float total = protein * 4 + carbs * 4 + fat * 9;
        if (total <= 0) {
            return '\0';
        }
        float score = (protein * 4 - sugar * 4) / total;
        if (score >= 0.3f) return 'A';
        if (score >= 0.2f) return 'B';
        if (score >= 0.1f) return 'C';
        if (score >= 0.0f) return 'D';
        return 'E';
    }

    public static void showRankInfo(BaseActivity host) {
        DialogBuilder.showMessage(host, host.getString(R.string.info_pro_food_rank));
    }

    /**
     * Reads the food's details from the food site (FoodDetailScraper, by the rank's id) and grades
     * them. The rank becomes active once graded; on a failed read it stays inactive with no grade.
     */
    public static class FoodRankLoadTask extends AsyncTask<Void, Void, Account> {

        Account rank;
        FoodRankListener listener;

        public FoodRankLoadTask(Account rank, FoodRankListener listener) {
            this.rank = rank;
            this.listener = listener;
        }

        @Override
        protected Account doInBackground(Void... voids) {
            BodyStats stats = new BodyStats();
            stats.setName(rank.getId());
            stats.setCountry(rank.getName());
            stats.setCity(rank.getEmail());
            stats = new FoodDetailScraper(stats).fillFood();
            if (stats.isActive()) {
                // Protein in height, carbs in weight, fat in chest and sugar in calf.
                rank.setGender(getRank(stats.getHeight(), stats.getWeight(), stats.getChest(), stats.getCalf()));
                rank.setActive(true);
            }
            return rank;
        }

        @Override
        protected void onPostExecute(Account account) {
            listener.showFoodRank(account);
        }
    }
}
