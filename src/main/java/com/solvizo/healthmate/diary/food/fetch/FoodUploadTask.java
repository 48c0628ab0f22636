/*
 * Sends food items in the background as one JSON POST. doInBackground resolves the endpoint and
 * key from App's static fields or, when the URL there is blank, from Firebase Remote Config. It
 * copies each item's nutrition and serving sizes into a NutriBaseModel, serializes it with Gson
 * and posts it with OkHttp. It returns true once the call completes, false with no request when no
 * URL is found, and false after cancelling itself when setup or the request throws.
 */
package com.solvizo.healthmate.diary.food.fetch;

import android.os.AsyncTask;

import app.base.App;
import app.core.text.TextInputUtils;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solvizo.healthmate.diary.food.model.FoodSearchResult.FoodItemWrapper;
import com.solvizo.healthmate.diary.food.model.FoodSearchResult.ServingSizeDto;
import com.solvizo.healthmate.diary.food.model.NutriBaseModel;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

/**
 * Posts the given foods as JSON to the configured nutrition API.
 */

public class FoodUploadTask extends AsyncTask<FoodItemWrapper, String, Boolean> {

    /**
     * The varargs are the items to upload, and all are sent together in one request.
     */
    @Override
    protected Boolean doInBackground(FoodItemWrapper... soundFiles) {

        try {
            String apiUrl = App.nutriBaseApiUrl;
            String apiKey = App.nutriBaseApiKey;
            // Remote Config is consulted only when the static URL is blank. Its key then replaces
            // the static key, even when the static key was set.
            if (TextInputUtils.isBlank(apiUrl)) {
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                // Tasks.await blocks until the fetch and the activation finish, so the values read
                // next are the activated ones. A failed fetch throws into the outer catch.
                Tasks.await(firebaseRemoteConfig.fetch());
                Tasks.await(firebaseRemoteConfig.activate());
                apiKey = firebaseRemoteConfig.getString("nutri_base_api_key_2");
                apiUrl = firebaseRemoteConfig.getString("nutri_base_api_url");
                if (TextInputUtils.isBlank(apiUrl)) {
                    return false;
                }
            }
            // Installs a process-wide default cookie handler that accepts all cookies, affecting
            // every later HTTP connection that uses CookieHandler.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            NutriBaseModel nutriBaseModel = new NutriBaseModel();
            nutriBaseModel.apiKey = apiKey;
            nutriBaseModel.foods = new ArrayList<>();
            // If building one item throws, the items added before it stay in the model, the
            // remaining ones are dropped, and the partial model is still posted.
            try {

                for (FoodItemWrapper foodItemWrapper : soundFiles) {
                    NutriBaseModel.NutriBaseFoodModel nutriBaseFoodModel = new NutriBaseModel.NutriBaseFoodModel();
                    nutriBaseFoodModel.foodId = foodItemWrapper.item.id;
                    nutriBaseFoodModel.foodName = foodItemWrapper.item.name;
                    nutriBaseFoodModel.brandName = foodItemWrapper.item.brand;
                    nutriBaseFoodModel.nutritionalContents.calories = foodItemWrapper.item.nutrition.energy.kcal;
                    nutriBaseFoodModel.nutritionalContents.protein = foodItemWrapper.item.nutrition.protein;
                    nutriBaseFoodModel.nutritionalContents.carbohydrates = foodItemWrapper.item.nutrition.carbohydrates;
                    nutriBaseFoodModel.nutritionalContents.sugar = foodItemWrapper.item.nutrition.sugar;
                    nutriBaseFoodModel.nutritionalContents.fiber = foodItemWrapper.item.nutrition.fiber;
                    nutriBaseFoodModel.nutritionalContents.fat = foodItemWrapper.item.nutrition.fat;
                    nutriBaseFoodModel.nutritionalContents.saturatedFat = foodItemWrapper.item.nutrition.saturatedFat;
                    nutriBaseFoodModel.nutritionalContents.monounsaturatedFat = foodItemWrapper.item.nutrition.monounsaturatedFat;
                    nutriBaseFoodModel.nutritionalContents.polyunsaturatedFat = foodItemWrapper.item.nutrition.polyunsaturatedFat;
                    nutriBaseFoodModel.nutritionalContents.transFat = foodItemWrapper.item.nutrition.transFat;
                    nutriBaseFoodModel.nutritionalContents.sodium = foodItemWrapper.item.nutrition.sodium;
                    nutriBaseFoodModel.nutritionalContents.potassium = foodItemWrapper.item.nutrition.potassium;
                    nutriBaseFoodModel.nutritionalContents.cholesterol = foodItemWrapper.item.nutrition.cholesterol;
                    nutriBaseFoodModel.nutritionalContents.vitaminA = foodItemWrapper.item.nutrition.vitaminA;
                    nutriBaseFoodModel.nutritionalContents.vitaminC = foodItemWrapper.item.nutrition.vitaminC;
                    nutriBaseFoodModel.nutritionalContents.iron = foodItemWrapper.item.nutrition.iron;
                    nutriBaseFoodModel.nutritionalContents.calcium = foodItemWrapper.item.nutrition.calcium;

                    nutriBaseFoodModel.servingSizes = new ArrayList<>();

                    // Every serving size is copied, unlike the list shown to the user, which keeps
                    // only one.
                    for (ServingSizeDto servingSizeDto : foodItemWrapper.item.servings) {
                        NutriBaseModel.ServingSize servingSize = new NutriBaseModel.ServingSize();
                        servingSize.multiplier = servingSizeDto.multiplier;
                        servingSize.unit = servingSizeDto.unit;
                        servingSize.value = servingSizeDto.value;
                        nutriBaseFoodModel.servingSizes.add(servingSize);
                    }

                    nutriBaseFoodModel.verified = foodItemWrapper.item.verified;
                    nutriBaseModel.foods.add(nutriBaseFoodModel);
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }

            Gson gson = new Gson();
            String jsonModel = gson.toJson(nutriBaseModel, NutriBaseModel.class);

            final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonModel);

            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder builder = new Request.Builder();

                builder.url(apiUrl);
                builder.post(body);

                // The response is closed without reading its status, so any completed call counts
                // as success.
                client.newCall(builder.build()).execute().close();

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // AsyncTask.cancel marks the task cancelled, so onCancelled runs instead of onPostExecute.
        cancel(true);
        return false;
    }
}
