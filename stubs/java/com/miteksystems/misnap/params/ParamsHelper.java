// Stand-in for the MiSnap check capture SDK (com.miteksystems.misnap), which no registry serves:
// reads the capture settings that the app writes into a capture intent.
package com.miteksystems.misnap.params;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamsHelper {

    private ParamsHelper() {
    }

    /** Whether the intent's job settings ask for auto capture (MiSnapCaptureMode 2). */
    public static boolean isAutoCaptureMode(Intent intent) {
        String settings = intent.getStringExtra("misnap.miteksystems.com.JobSettings");
        if (settings == null) {
            return false;
        }
        try {
            return new JSONObject(settings).optInt("MiSnapCaptureMode") == 2;
        } catch (JSONException e) {
            return false;
        }
    }
}
