/*
 * Cordova plugin through which the web layer tells the hosting MainActivity to go back to the app.
 * execute acts only on "action_back_app", calling BackApp and returning true; other actions return
 * false. If BackApp throws, an error result goes to the callback.
 */
package org.apache.cordova.map;

import android.util.Log;

import com.bradatro.eforp.views.activity.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class MapFragment extends CordovaPlugin {
	public final String ACTION_BACK_APP = "action_back_app";
	private MainActivity activity;
	private CallbackContext callbackContext;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.i("backapp", action);
		// This cast sits outside the try, so a host that is not a MainActivity makes execute
		// throw.
		activity = (MainActivity) cordova.getActivity();
		this.callbackContext = callbackContext;
		try {
			if (action.equals(ACTION_BACK_APP)) {
				Log.i("backapp", "MainActivity");
				activity.BackApp();
				return true;
			}
		} catch (Exception e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
					"call phone an error"));
		}
		return false;
	}

}
