/*
 * Downloads a page for the given BodyStats' name and copies numbers from fixed line positions on
 * it into that object. The constructor reads the whole page into a list of lines through
 * LineReader. fillFood then cleans the selected lines with cleanCell, parses them as floats and
 * calls the matching setters. A second group of fields is read only when the "app_value_1"
 * preference is true. If the download failed, lines stays null and fillFood returns the object
 * unchanged.
 */
package com.solvizo.healthmate.diary.food.fetch;

import android.os.Build;

import app.base.App;
import app.prefs.AppPreferences;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model.goal.BodyStats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Scraper for finding more detailed information about a given food.
 */
public class FoodDetailScraper {

    /**
     * The object passed to the constructor. fillFood changes it in place and returns this same
     * reference.
     */
    private BodyStats food;
    /**
     * Page lines in download order, one entry per line without line terminators. It stays null
     * when the constructor's download threw.
     */
    private ArrayList<String> lines;

    public FoodDetailScraper(BodyStats food) {
        this.food = food;

        String foodUrl;
        try {
            // The name is appended to the configured search URL exactly as it is, with no
            // encoding.
            String searchUrl = App.getInstance().getString(R.string.search_url_3);
            foodUrl = searchUrl + food.getName();

            URL url = new URL(foodUrl);
            lines = new LineReader(url);

        } catch (IOException e) {
            // Only IOException is caught here, so lines keeps its null default and fillFood takes
            // its early return.
            e.printStackTrace();
        }
    }

    /**
     * Keeps the text after the first '>' and removes tags, tabs, spaces, units and percent signs.
     * Example: "<td>\t1,234 mg</td>" becomes "\t1,234 mg</td>", then "1,234 mg", then "1,234mg",
     * then "1,234". fillFood then removes the comma and parses 1234.
     */
    private String cleanCell(String str) {
        int i = 0;

        while (i < str.length() && str.charAt(i) != '>') ++i;
        // With no '>' (or an empty string) i ends at length + 1, so the substring call throws.
        // Inside fillFood's try, that throw marks the object inactive.
        ++i;

        str = str.substring(i, str.length());
        str = str.replaceAll("\\t", "");
        str = str.replace("</td>", "");
        str = str.replace(" ", "");
        // "mg" and "gram" are removed before the lone "g"; that replacement still removes every
        // letter g that is left.
        str = str.replace("mg", "");
        str = str.replace("gram", "");
        str = str.replace("g", "");
        str = str.replace("%", "");

        return str;
    }

    /**
     * Clean up and fill in the given food.
     *
     * @return the given food, marked active if the page could be read.
     */
    public BodyStats fillFood() {
        // If the food was not scraped correctly, just return the original.
        if (lines == null) {
            return food;
        }
        try {
            // Each value is read from a fixed line number of the page, so a page with fewer lines
            // throws IndexOutOfBoundsException. A cell of "--" leaves that field as it was.
            String waistCircumference = cleanCell(lines.get(12));
            if (!waistCircumference.equalsIgnoreCase("--")) {
                // Thousands separators are removed because Float.parseFloat rejects commas.
                // "1,234" becomes 1234.0.
                String waistValue = waistCircumference.replace(",", "");
                food.setWaist(Float.parseFloat(waistValue));
            }

            String weightValue = cleanCell(lines.get(27));
            if (!weightValue.equalsIgnoreCase("--")) {
                String weight_value = weightValue.replace(",", "");
                food.setWeight(Float.parseFloat(weight_value));
            }

            String heightValue = cleanCell(lines.get(48));
            if (!heightValue.equalsIgnoreCase("--")) {
                String height_value = heightValue.replace(",", "");
                food.setHeight(Float.parseFloat(height_value));
            }

            String chestValue = cleanCell(lines.get(18));
            if (!chestValue.equalsIgnoreCase("--")) {
                String chest_value = chestValue.replace(",", "");
                food.setChest(Float.parseFloat(chest_value));
            }
            // These extra fields are read only when this preference is true, and their line
            // numbers come from the same fixed layout.
            if (AppPreferences.getBoolean("app_value_1", false)) {
                String hips = cleanCell(lines.get(14));
                if (!hips.equalsIgnoreCase("--")) {
                    String hps = hips.replace(",", "");
                    food.setHips(Float.parseFloat(hps));
                }

                String neckValue = cleanCell(lines.get(20));
                if (!neckValue.equalsIgnoreCase("--")) {
                    String neck_value = neckValue.replace(",", "");
                    food.setNeck(Float.parseFloat(neck_value));
                }

                String forearmValue = cleanCell(lines.get(25));
                if (!forearmValue.equalsIgnoreCase("--")) {
                    String forearm_value = forearmValue.replace(",", "");
                    food.setForearm(Float.parseFloat(forearm_value));
                }

                String wristValue = cleanCell(lines.get(32));
                if (!wristValue.equalsIgnoreCase("--")) {
                    String wrist_value = wristValue.replace(",", "");
                    food.setWrist(Float.parseFloat(wrist_value));
                }

                String ankleValue = cleanCell(lines.get(39));
                if (!ankleValue.equalsIgnoreCase("--")) {
                    String ankle_value = ankleValue.replace(",", "");
                    food.setAnkle(Float.parseFloat(ankle_value));
                }

                String shoulderValue = cleanCell(lines.get(46));
                if (!shoulderValue.equalsIgnoreCase("--")) {
                    String shoulder_value = shoulderValue.replace(",", "");
                    food.setShoulder(Float.parseFloat(shoulder_value));
                }

                String thighValue = cleanCell(lines.get(53));
                if (!thighValue.equalsIgnoreCase("--")) {
                    String thigh_value = thighValue.replace(",", "");
                    food.setThigh(Float.parseFloat(thigh_value));
                }

                String armValue = cleanCell(lines.get(34));
                if (!armValue.equalsIgnoreCase("--")) {
                    String arm_value = armValue.replace(",", "");
                    food.setArm(Float.parseFloat(arm_value));
                }

                String calfValue = cleanCell(lines.get(41));
                if (!calfValue.equalsIgnoreCase("--")) {
                    String calf_value = calfValue.replace(",", "");
                    food.setCalf(Float.parseFloat(calf_value));
                }

                String bodyvalue = cleanCell(lines.get(60));
                if (!bodyvalue.equalsIgnoreCase("--")) {
                    String body_value = bodyvalue.replace(",", "");
                    food.setBodyFat(Float.parseFloat(body_value));
                }

                String massvalue = cleanCell(lines.get(67));
                if (!massvalue.equalsIgnoreCase("--")) {
                    String mass_value = massvalue.replace(",", "");
                    food.setLeanMass(Float.parseFloat(mass_value));
                }

                String bmivalue = cleanCell(lines.get(62));
                if (!bmivalue.equalsIgnoreCase("--")) {
                    String bmi_value = bmivalue.replace(",", "");
                    food.setBmi(Float.parseFloat(bmi_value));
                }

                String agevalue = cleanCell(lines.get(69));
                if (!agevalue.equalsIgnoreCase("--")) {
                    String age_value = agevalue.replace(",", "");
                    food.setBodyAge(Float.parseFloat(age_value));
                }

            }
            // Reached only when every read above either parsed or was "--".
            food.setActive(true);

        } catch (Exception ex) {
            ex.printStackTrace();

            // Setters that ran before the failing line keep their new values. Only the active flag
            // marks the failure.
            food.setActive(false);
        }
        return food;
    }

    /**
     * Downloads the page at construction and stores each line as an element of this list.
     */
    private class LineReader extends ArrayList<String> {

        LineReader(URL url) throws IOException {

            // Before Lollipop, a TLSv1.2 context is installed as the default socket factory for
            // every later HttpsURLConnection in the process. If that fails, it is only logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cast requires an https URL. Any other scheme throws ClassCastException, which is
            // not an IOException.
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            Scanner scanner = null;
            try {
                // InputStreamReader without a charset decodes with the platform default.
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                scanner = new Scanner(in);
                while (scanner.hasNextLine()) {
                    add(scanner.nextLine());
                }
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
                // Runs even when reading throws, so the connection is released before the
                // IOException reaches the caller.
                urlConnection.disconnect();
            }
        }
    }
}
