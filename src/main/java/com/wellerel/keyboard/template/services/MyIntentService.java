package com.wellerel.keyboard.template.services;

import android.app.IntentService;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.wellerel.keyboard.template.activities.Main;

/**
 * Started by Main's enable step: while the user is in the system input settings, it watches for
 * this package's keyboard to be enabled and then brings Main back to the front.
 */
public class MyIntentService extends IntentService {

    /**
     * Names the worker thread that runs onHandleIntent.
     */
    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Main clears the request when it comes back to the front, which also ends the watch.
        while (Main.EnableKeyboardRequest) {
            if (isKeyboardEnabled()) {
                Intent main = new Intent(this, Main.class);
                // NEW_TASK is needed to start an activity from a service. REORDER_TO_FRONT brings
                // the existing Main forward rather than stacking another.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(main);
                return;
            }
            try {
                // Polls twice a second on the worker thread until the flag is cleared or the
                // keyboard is found.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt ends the watch without reopening Main.
                return;
            }
        }
    }

    private boolean isKeyboardEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            // Any enabled input method from this package counts.
            if (imi.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
