/*
 * Cordova plugin that, for the logout/exit action (matched case-insensitively), opens a modal
 * dialog on the host activity with cancel, log out and exit buttons. execute stores the activity
 * and callback context in fields that the inner dialog's click handlers read later, so JavaScript
 * gets its result only when a button is pressed: 0 for logout, 1 for exit, nothing for cancel.
 * Logout resets the stored login data, opens LoginActivity and finishes the current activity,
 * while exit finishes it and ends the process.
 */
package org.apache.cordova.logoutandexit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.xunjian.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows a dialog that lets the user log out or exit the app.
 */
public class LogoutAndExit extends CordovaPlugin {
    public final String ACTION_LOGOUT_EXIT = "action_logout_exit";
    private CallbackContext callbackContext;
    private Activity activity;

    public LogoutAndExit() {
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Both fields are overwritten on every call, and the dialog reads them at click time, so a
        // later call redirects the results of a dialog that is still open.
        this.activity = this.cordova.getActivity();
        this.callbackContext = callbackContext;
        try {
            if (action.equalsIgnoreCase(ACTION_LOGOUT_EXIT)) {
                // show returns at once, so true is returned with the JavaScript callback still
                // pending until a button is pressed.
                new LogoutAndExitDialog(this.activity).show();
                return true;
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog becomes an error result, and the
            // call reports failure.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "call phone an error"));
            return false;
        }
        // Unmatched actions return false, which Cordova treats as an invalid action.
        return false;
    }

    public class LogoutAndExitDialog extends Dialog {

        public LogoutAndExitDialog(Context context) {
            super(context, R.style.dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            System.out.println("启动退出页面");
            View contentView = getLayoutInflater().inflate(R.layout.dialog_logout_exit, null);
            setContentView(contentView);
            initView(contentView);
        }

        private void initView(View contentView) {
            Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            Button btnLogout = (Button) contentView.findViewById(R.id.btn_logout);
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User usr = new User();
                    // The new User carries only the saved user name and a false remember-password
                    // flag before it is stored.
                    usr.setUserName(PreferenceUtils.getUser().getUserName());
                    usr.setRemeberPassword(false);
                    PreferenceUtils.setUser(usr);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
                    PreferenceUtils.setTY(false);
                    // Reloads the API server address from preferences for the next login.
                    Config.URL_API_SERVER = PreferenceUtils.getServerURL();
                    //开启到登录页面
                    Intent mLogin = new Intent(
                            LogoutAndExit.this.activity,
                            LoginActivity.class);
                    mLogin.putExtra("logout", true);
                    LogoutAndExit.this.activity.startActivity(mLogin);
                    dismiss();
                    // Finishing after starting LoginActivity leaves the login screen in place of
                    // this one.
                    LogoutAndExit.this.activity.finish();
                }
            });

            Button btnExit = (Button) contentView.findViewById(R.id.btn_exit);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 1));
                    dismiss();
                    LogoutAndExit.this.activity.finish();
                    // Terminates the whole process with status 0 after the activity is finished.
                    System.exit(0);
                }
            });
        }
    }
}
