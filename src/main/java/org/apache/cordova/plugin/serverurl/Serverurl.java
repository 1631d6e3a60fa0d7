package org.apache.cordova.plugin.serverurl;

import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.WebRegisterActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Passes the result of registration back to the register page.
 */
public class Serverurl extends CordovaPlugin {
    public final String ACTION_UPDATAPSD = "action_updatapsd";

    public Serverurl() {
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
        // The action is never checked. Every call is treated as a registration result and returns
        // true.
        Utils.print("=====注册后跳转");
        Utils.print("===" + args);
        // Throws JSONException when args has no first element. That string is then handed on to
        // WebRegisterActivity.backToLogin.
        String typelogin = args.getString(0);
        WebRegisterActivity.backToLogin(typelogin);
        return true;
    }
}
