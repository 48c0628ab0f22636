/*
 * Searches a page for foods and turns the results into DetailedRecord objects, using one of two
 * routes chosen in the constructor. It first fetches the page as one string and parses the JSON
 * between the "nutrition" key and the last "viewport" key into FoodSearchResult (mode 1). If that
 * throws or yields no items, it reloads the page as lines, trims them to the food list and keeps
 * them for HTML parsing (mode 2). getFoods reads mode to pick the matching conversion. Mode 1 also
 * hands the items to FoodUploadTask, and mode 2 splits the lines into <li> blocks parsed by
 * FoodItemParser and normalizeServing. Both routes shuffle the result when isUsLocale is true.
 */
package com.solvizo.healthmate.diary.food.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.core.text.TextInputUtils;
import app.ui.exception.UiException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.diary.food.model.FoodSearchResult;
import com.solvizo.healthmate.diary.food.model.FoodSearchResult.FoodItemWrapper;
import com.solvizo.healthmate.diary.food.model.FoodSearchResult.ServingSizeDto;
import com.solvizo.healthmate.model.goal.Account;
import com.solvizo.healthmate.model2.DetailedRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Search for a list of foods based on text.
 */
@SuppressWarnings("Duplicates")
public class FoodSearchParser {
    /**
     * Trimmed page lines used only in mode 2. The field stays null if loading in mode 2 throws.
     */
    private ArrayList<String> htmlLines;
    /**
     * Items parsed from the page JSON in mode 1.
     */
    ArrayList<FoodItemWrapper> foods;
    /**
     * 1 means the JSON route succeeded and 2 means the HTML lines are used. getFoods branches on
     * this value.
     */
    int mode = 1;

    public FoodSearchParser(Context context, URL url) {
        try {
            String html = fetchPage(context, url);

            // If either marker is missing, indexOf or lastIndexOf returns -1, substring throws,
            // and the catch below switches to mode 2.
            int startIndex = html.indexOf("\"nutrition\":");
            int endIndex = html.lastIndexOf(",\"viewport\":");

            mode = 1;

            // 12 is the length of "\"nutrition\":", so the slice starts at the value after that
            // key and ends before ",\"viewport\":". Example: {"nutrition":{...},"viewport":1}
            // leaves {...}.
            html = html.substring(startIndex + 12, endIndex);
            FoodSearchResult fsr = new Gson().fromJson(html, FoodSearchResult.class);
            foods = fsr.items;
            if (foods == null) {
                throw new RuntimeException("No foods found.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                // mode is set before loading, so getFoods uses the HTML branch even if loading
                // fails here.
                mode = 2;

                htmlLines = new SearchPageLoader(context, url);
                // Order matters: leading lines are removed first, then everything from the tag
                // cloud onward. The block between the two markers remains.
                htmlLines = skipToNewFoodList(htmlLines);
                htmlLines = skipToTagCloud(htmlLines);
                // An empty list is the case where no "new_food_list" line exists, because
                // skipToNewFoodList then removes every line.
                if (htmlLines.size() == 0) {
                    throw new RuntimeException("No foods found.");
                }
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Turns the serving text into a whole serving count. For a fraction "a/b", the macros are
     * multiplied by b/a and servings becomes a. Example: "1/2" gives servings 1 with calories
     * doubled, and "3/4" gives servings 3 with calories × 4 / 3. Other text is parsed as a number:
     * decimals below 1 become 1, other decimals are truncated ("2.5" gives 2), and whole numbers
     * are cast. Macros are left as they are in that case.
     */
    private FoodItemParser normalizeServing(FoodItemParser food) {
        String size = food.getServingSize();
        int servings;

        if (size.contains("/")) {
            float gcd = TextInputUtils.parseFloat(size.split("\\/")[1]);
            servings = (int) TextInputUtils.parseFloat((size.split("\\/")[0]));
            // The denominator is truncated to a whole number but kept as a float for the division.
            gcd = (int) gcd;
            food.setCalories((food.getCalories() * gcd) / servings);
            food.setCarbs((food.getCarbs() * gcd) / servings);
            food.setFat((food.getFat() * gcd) / servings);
            food.setProtein((food.getProtein() * gcd) / servings);
        } else {
            float fServings;
            boolean isDecimal = size.contains(".");
            fServings = TextInputUtils.parseFloat(size);

            if (isDecimal) {
                if (fServings < 1) {
                    servings = 1;
                } else {
                    servings = (int) fServings;
                }
            } else {
                servings = (int) fServings;
            }
        }
        food.setServings(servings);
        return food;
    }

    /**
     * Removes the first line containing "tag_cloud short" and every line after it. With no match,
     * i equals the size, count is 0, and nothing is removed.
     */
    private ArrayList<String> skipToTagCloud(ArrayList<String> lines) {
        Pattern pattern = Pattern.compile("\\Qtag_cloud short\\E");

        int i = 0;

        while (i < lines.size()) {
            String line = lines.get(i);
            if (pattern.matcher(line).find()) {
                break;
            }

            ++i;
        }

        // Removing at the same index count times deletes the tail, because each removal shifts the
        // next line into position i.
        int count = lines.size() - i;
        for (int j = 0; j < count; ++j) {
            lines.remove(i);
        }

        return lines;
    }

    /**
     * Removes every line before the first one containing "new_food_list", so that line becomes
     * index 0. With no match, every line is removed.
     */
    private ArrayList<String> skipToNewFoodList(ArrayList<String> lines) {
        Pattern pattern = Pattern.compile("\\Qnew_food_list\\E");

        int i = 0;
        while (i < lines.size()) {
            String line = lines.get(i);
            if (pattern.matcher(line).find()) {
                break;
            }

            ++i;
        }

        for (int j = 0; j < i; ++j) {
            lines.remove(0);
        }

        return lines;
    }

    /**
     * Returns true when the default locale's country is US. Otherwise it returns true for any
     * phone type other than GSM, whatever the country. For GSM phones, it compares the network
     * country ISO code with "us". Any exception gives false.
     */
    private boolean isUsLocale(Context context) {

        try {
            Locale locale = Locale.getDefault();
            if (locale.getCountry().equalsIgnoreCase("us")) {
                return true;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Read before the phone-type check, but used only on the GSM path.
            String countryCode = tm.getNetworkCountryIso();
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) {
                return true;
            }

            return countryCode.equalsIgnoreCase("us");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the response body with all lines joined and no separators between them. The JSON
     * markers can therefore be found across the page's line breaks.
     */
    public String fetchPage(Context context, URL url) throws IOException {

        StringBuilder response = new StringBuilder();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Before Lollipop, the Play Services security provider is updated first. A
                // repairable failure shows the user a notification, and other failures are only
                // logged. In every case the request still proceeds.
                ProviderInstaller.installIfNeeded(context);
            } catch (GooglePlayServicesRepairableException gpsae) {

                GoogleApiAvailability gpsa = GoogleApiAvailability.getInstance();
                gpsa.showErrorNotification(context, gpsae.getConnectionStatusCode());
                gpsae.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A TLSv1.2 context is then made the process-wide default for HttpsURLConnection.
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

        Scanner scanner = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            scanner = new Scanner(in);
            while (scanner.hasNextLine()) {
                response.append(scanner.nextLine());

            }
        } finally {
            if (scanner != null) {
                scanner.close();
            }
            // Runs even when reading throws, so the connection is released before the IOException
            // propagates.
            urlConnection.disconnect();
        }
        return response.toString();

    }

    /**
     * Parses one <li> block from the HTML list. The block is the lines from the opening tag up to,
     * but not including, the closing one. Every field comes from a fixed line offset: 3 for name
     * and link, 4 for brand, 7 for serving, 8 to 11 for calories, fat, carbs and protein. A short
     * block or an unparsable number throws, and getFoods then skips that block.
     */
    private class FoodItemParser {
        public String name;
        public String json;
        private String servingUnit;
        public String servingSize;
        private int servings;
        public String brand;
        private float calories;
        public float carbs;
        public float fat;
        public float protein;

        FoodItemParser(ArrayList<String> lines) {

            String foodLink = lines.get(3);
            name = cleanName(foodLink);
            // cleanName turns &#x27; into an apostrophe, and these calls then remove apostrophes
            // and double quotes from the result.
            name = name.replaceAll("'", "");
            name = name.replaceAll("'", "");
            name = name.replaceAll("\"", "");

            String brandLine = lines.get(4);
            brand = cleanBrand(brandLine);
            brand = brand.replaceAll("'", "");
            brand = brand.replaceAll("'", "");
            brand = brand.replaceAll("\"", "");

            String servingLine = lines.get(7);
            servingLine = servingLine.replace("<label>Serving Size: </label>\t", "");
            servingLine = servingLine.replace(",", "");
            servingLine = servingLine.replace("\t", "");
            servingLine = servingLine.replaceAll("\\t", "");
            servingLine = servingLine.replace("\t", "");

            // The first space-separated token is the size and the rest is the unit. "1 cup" gives
            // size "1" and unit " cup" with its leading space. replaceFirst reads the size as a
            // regular expression.
            String[] tokens = servingLine.split(" ");
            servingSize = tokens[0];
            servingUnit = servingLine.replaceFirst(servingSize, "");
            // Converted after the unit is split off, so "one cup" gives unit " cup" and size "1".
            servingSize = wordToDigit(servingSize);

            String caloriesLine = lines.get(8);
            caloriesLine = caloriesLine.replace("<label>Calories: </label> ", "");
            caloriesLine = caloriesLine.replace(" ", "");
            caloriesLine = caloriesLine.replace(",", "");
            caloriesLine = caloriesLine.replaceAll("\\t", "");
            calories = Float.parseFloat(caloriesLine);

            // Zero or NaN calories throws, and getFoods drops this item.
            if (Float.isNaN(calories) || calories == 0) {
                throw new UiException("Invalid Calories");
            }

            String fatLine = lines.get(9);
            fatLine = fatLine.replace("<label>Fat: </label> ", "");
            fatLine = fatLine.replace(" ", "");
            // Every letter g is removed, not only a trailing unit.
            fatLine = fatLine.replace("g", "");
            fatLine = fatLine.replaceAll("\\t", "");
            fatLine = fatLine.replace(",", "");
            fat = Float.parseFloat(fatLine);

            String carbsLine = lines.get(10);
            carbsLine = carbsLine.replace("<label>Carbs: </label> ", "");
            carbsLine = carbsLine.replace(" ", "");
            carbsLine = carbsLine.replace("g", "");
            carbsLine = carbsLine.replaceAll("\\t", "");
            carbsLine = carbsLine.replace(",", "");
            carbs = Float.parseFloat(carbsLine);

            String protLine = lines.get(11);
            protLine = protLine.replace("<label>Protein: </label> ", "");
            protLine = protLine.replace(" ", "");
            protLine = protLine.replace("g", "");
            protLine = protLine.replaceAll("\\t", "");
            protLine = protLine.replace(",", "");
            protein = Float.parseFloat(protLine);

            // The stored JSON carries the converted size, the unit text in the email field, the
            // link id and an inactive flag. getFoods copies it into the record's device field.
            String id = extractUrl(lines.get(3));
            Account account = new Account();
            account.setName(servingSize);
            account.setEmail(servingUnit);
            account.setId(id);
            account.setActive(false);
            Type type = new TypeToken<Account>() {
            }.getType();
            Gson gson = new Gson();
            json = gson.toJson(account, type);
        }

        public String getBrand() {
            return brand;
        }

        /**
         * Maps the words one to nine, in any case, to digits and returns any other text unchanged.
         */
        public String wordToDigit(String size) {
            String value = size;
            if (size.equalsIgnoreCase("one")) {
                value = "1";
            } else if (size.equalsIgnoreCase("two")) {
                value = "2";
            } else if (size.equalsIgnoreCase("three")) {
                value = "3";
            } else if (size.equalsIgnoreCase("four")) {
                value = "4";
            } else if (size.equalsIgnoreCase("five")) {
                value = "5";
            } else if (size.equalsIgnoreCase("six")) {
                value = "6";
            } else if (size.equalsIgnoreCase("seven")) {
                value = "7";
            } else if (size.equalsIgnoreCase("eight")) {
                value = "8";
            } else if (size.equalsIgnoreCase("nine")) {
                value = "9";
            }

            return value;
        }

        public void setCalories(float calories) {
            this.calories = calories;
        }

        public void setServings(int servings) {
            this.servings = servings;
        }

        public float getCalories() {
            return calories;
        }

        /**
         * Keeps the text after the first '>', then drops tags, parentheses and entities. Example:
         * "<a href=x>(Brand)</a>" gives "Brand". &#x27; is converted before the generic entity
         * removal so the apostrophe survives.
         */
        public String cleanBrand(String str) {
            int i = 0;
            while (i < str.length() && str.charAt(i) != '>') ++i;
            ++i;
            str = str.substring(i, str.length());
            str = str.replaceAll("\\t", "");
            str = str.replace("</a>", "");
            str = str.replaceAll("[()]", "");
            str = str.replaceAll("&#x27;", "'");
            str = str.replaceAll("\\<.*?>", "");
            str = str.replaceAll("\\&.*?;", "");
            str = str.replaceAll("'", "'");
            return str;
        }

        public void setCarbs(float carbs) {
            this.carbs = carbs;
        }

        public float getCarbs() {
            return carbs;
        }

        /**
         * Keeps the text before the first '>' and strips the anchor syntax and the
         * "/food/calories/" prefix. Example: <a href="/food/calories/abc-123">Apple</a> becomes
         * "abc-123".
         */
        public String extractUrl(String str) {
            int i = 0;
            while (i < str.length() && str.charAt(i) != '>') ++i;
            str = str.substring(0, i);
            str = str.replaceAll("\\t", "");
            str = str.replace("<a href=", "");
            str = str.replaceAll("\"", "");
            str = str.replaceAll("[()]", "");
            str = str.replaceAll("\\s+", "");
            str = str.replaceAll("&#x27;", "'");
            str = str.replaceAll("\\<.*?>", "");
            str = str.replaceAll("\\&.*?;", "");
            str = str.replace("/food/calories/", "");
            return str;
        }

        public void setFat(float fat) {
            this.fat = fat;
        }

        public float getFat() {
            return fat;
        }

        /**
         * Same steps as cleanBrand except that parentheses are kept.
         */
        public String cleanName(String str) {
            int i = 0;
            while (i < str.length() && str.charAt(i) != '>') ++i;
            ++i;
            str = str.substring(i, str.length());
            str = str.replaceAll("\\t", "");
            str = str.replace("</a>", "");
            str = str.replaceAll("&#x27;", "'");
            str = str.replaceAll("\\<.*?>", "");
            str = str.replaceAll("\\&.*?;", "");
            str = str.replaceAll("'", "'");
            return str;
        }

        public void setProtein(float protein) {
            this.protein = protein;
        }

        public String getName() {
            return name;
        }

        public String getJson() {
            return json;
        }

        public float getProtein() {
            return protein;
        }

        public String getServingSize() {
            return servingSize;
        }

        public int getServings() {
            return servings;
        }

        public String getServingUnit() {
            return servingUnit;
        }
    }

    /**
     * Downloads the page at construction and stores each line as an element of this list. The TLS
     * setup and connection handling match fetchPage.
     */
    private class SearchPageLoader extends ArrayList<String> {

        SearchPageLoader(Context context, URL url) throws IOException {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ProviderInstaller.installIfNeeded(context);
                } catch (GooglePlayServicesRepairableException gpsae) {

                    GoogleApiAvailability gpsa = GoogleApiAvailability.getInstance();
                    gpsa.showErrorNotification(context, gpsae.getConnectionStatusCode());
                    gpsae.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            Scanner scanner = null;
            try {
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
                // IOException reaches the constructor.
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Get the list of foods scraped from the url.
     *
     * @return the foods found, as records. When they were read from JSON,
     * they are also uploaded in the background.
     */
    public List<DetailedRecord> getFoods(Context context) {

        // Mode 1 throws when no items were parsed. Mode 2 returns an empty list when no block
        // parses.
        if (mode == 1) { // Reading JSON
            if (foods == null) {
                throw new RuntimeException("Unable to fetch foods");
            }

            // Every item is uploaded, including those skipped below for calories or missing
            // servings. The task runs on the thread-pool executor, so the list is returned without
            // waiting for the upload.
            if (foods.size() > 0) {
                FoodItemWrapper[] list = new FoodItemWrapper[foods.size()];
                foods.toArray(list);
                FoodUploadTask foodUploadTask = new FoodUploadTask();
                foodUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
            }
            List<DetailedRecord> foodList = new ArrayList<>();
            for (FoodItemWrapper item : foods) {
                // Items above 2000 kcal are left out of the results.
                if (item.item.nutrition.energy.kcal > 2000) {
                    continue;
                }
                DetailedRecord food = new DetailedRecord();

                food.setTitle(item.item.name);

                // Uses the first serving unless one has a multiplier of exactly 1.0. An item with
                // no servings is skipped.
                if (item.item.servings.isEmpty()) {
                    continue;
                }
                ServingSizeDto servingSizeDto = item.item.servings.get(0);
                for (ServingSizeDto servingSize : item.item.servings) {
                    if (servingSize.multiplier == 1.0f) {
                        servingSizeDto = servingSize;
                        break;
                    }

                }

                food.setSubtitle(item.item.brand);
                food.setNotes(servingSizeDto.unit);
                // Record fields carry nutrition as follows: weight holds the serving value,
                // duration the kcal, speed the carbohydrates, calories the fat and pace the
                // protein. The mode 2 branch uses the same mapping.
                food.setWeight(servingSizeDto.value);
                food.setDuration(item.item.nutrition.energy.kcal);
                food.setSpeed(item.item.nutrition.carbohydrates);
                food.setCalories(item.item.nutrition.fat);
                food.setPace(item.item.nutrition.protein);

                Account account = new Account();
                // The serving value is stored as its string form, so 100.0f becomes "100.0".
                account.setName(String.valueOf(food.weight));
                account.setEmail(food.notes);
                account.setId(item.item.id);
                account.setActive(false);
                Type type = new TypeToken<Account>() {
                }.getType();
                Gson gson = new Gson();
                String json = gson.toJson(account, type);
                food.setDevice(json);

                foodList.add(food);
            }

            if (isUsLocale(context)) {
                Collections.shuffle(foodList);
            }

            return foodList;
        } else {

            ArrayList<ArrayList<String>> foodItems = new ArrayList<>();
            Pattern fst_pattern = Pattern.compile("\\Q<li\\E");
            Pattern lst_pattern = Pattern.compile("\\Q</li\\E");
            boolean foundFood = false;

            // Split the HTML lines into individual foods.
            String line;
            int i = 0;
            ArrayList<String> currentFood;
            // Each line containing "<li" starts a block, and lines are collected until one
            // containing "</li". That closing line is excluded and is skipped by the ++i below.
            // Example: "<li>", "a", "</li>" yields the block ["<li>", "a"]. A "<li" with no later
            // "</li" line makes get run past the end and throw.
            while (i < htmlLines.size()) {
                line = htmlLines.get(i);

                if (fst_pattern.matcher(line).find()) {
                    foundFood = true;
                }

                if (foundFood) {
                    currentFood = new ArrayList<>();
                    // The start line is checked again here, so a line holding both tags produces
                    // an empty block.
                    while (!lst_pattern.matcher(htmlLines.get(i)).find()) {
                        currentFood.add(line);
                        ++i;
                        line = htmlLines.get(i);
                    }

                    foodItems.add(currentFood);
                    foundFood = false;
                }

                ++i;
            }
            List<DetailedRecord> foodList = new ArrayList<>();

            // Turn each food item into a record
            for (ArrayList<String> item : foodItems) {
                FoodItemParser itemWrapper;

                try {
                    itemWrapper = new FoodItemParser(item);
                    itemWrapper = normalizeServing(itemWrapper);
                } catch (Exception e) {
                    // Blocks that throw while parsing or normalizing are dropped without logging.
                    continue;
                }
                DetailedRecord food = new DetailedRecord();
                food.setTitle(itemWrapper.getName());
                food.setSubtitle(itemWrapper.getBrand());
                food.setNotes(itemWrapper.getServingUnit());
                // Here weight is the whole serving count from normalizeServing, not the serving
                // text.
                food.setWeight(itemWrapper.getServings());
                food.setDuration(itemWrapper.getCalories());
                food.setSpeed(itemWrapper.getCarbs());
                food.setCalories(itemWrapper.getFat());
                food.setPace(itemWrapper.getProtein());
                food.setDevice(itemWrapper.getJson());

                foodList.add(food);
            }

            if (isUsLocale(context)) {
                Collections.shuffle(foodList);
            }

            return foodList;
        }
    }
}
