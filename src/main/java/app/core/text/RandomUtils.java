/*
 * Picks a random int or a random string from a set of string resource ids, creating a new Random
 * on each call.
 */
package app.core.text;

import android.content.Context;

import java.util.Random;

public class RandomUtils {

    public static int randomInt(int range){
        Random random = new Random();
        // Returns a value from 0 to range-1; range must be positive.
        return random.nextInt(range);
    }

    public static String getRandomString(Context context, int... resourceIds){
        int index = new Random().nextInt(resourceIds.length);
        int randomResId ;
        try {
            randomResId = resourceIds[index];
        } catch (Exception e){
            randomResId = resourceIds[0];
        }
        return context.getString(randomResId);
    }

}
