package org.apache.cordova.plugin.updatapsd;

import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.WebRegisterActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Returns to the register page after the password was recovered.
 */
public class Updatapsd extends CordovaPlugin {
    public final String ACTION_UPDATAPSD = "action_updatapsd";

    public Updatapsd() {
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Always true.
     */

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // The action is never checked, and args are only logged. Every call returns true.
        Utils.print("=====找回密码后跳转");
        Utils.print("===" + args);
        // Passes an empty type, whereas Serverurl forwards its first argument to the same method.
        WebRegisterActivity.backToLogin("");
        return true;
    }
}
