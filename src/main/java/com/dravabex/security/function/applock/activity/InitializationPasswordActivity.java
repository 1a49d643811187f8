/*
 * Works in two modes chosen by whether the intent carries a package name. With none, the title
 * asks to set a password, and confirming stores it. With one, the title asks for the password, and
 * confirming checks it against the stored one. In both modes the confirm button drives the outcome
 * through onConfirm.
 */
package com.dravabex.security.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dravabex.security.R;
import com.dravabex.security.common.ui.BaseRightTitle;
import com.dravabex.security.privacy.PrivacyGuardActivity;

import unnamed.AppLockPasswordManager;

/**
 * Sets the app-lock password and returns RESULT_OK with intent_extra_has_password. Started with a
 * package to unlock, it is the lock screen: it asks for that password and then lets the package
 * open (for this app, the app-lock screen).
 */
public class InitializationPasswordActivity extends PrivacyGuardActivity {
    public static final String EXTRA_HAS_PASSWORD = "intent_extra_has_password";
    /**
     * Its presence switches the screen into unlock mode; when absent, getStringExtra returns null
     * and the screen sets a password instead.
     */
    private static final String EXTRA_UNLOCK_PACKAGE = "intent_extra_unlock_package";

    private EditText passwordView;
    private String unlockPackage;

    public static Intent newIntent(Context context) {
        return new Intent(context, InitializationPasswordActivity.class);
    }

    public static Intent newUnlockIntent(Context context, String packageName) {
        Intent intent = newIntent(context);
        intent.putExtra(EXTRA_UNLOCK_PACKAGE, packageName);
        // Only the unlock intent adds FLAG_ACTIVITY_NEW_TASK for a non-Activity context; newIntent
        // alone never adds it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_password);
        unlockPackage = getIntent().getStringExtra(EXTRA_UNLOCK_PACKAGE);

        BaseRightTitle titleBar = (BaseRightTitle) findViewById(R.id.applock_password_title);
        titleBar.setBackText(unlockPackage == null ? R.string.applock_password_set_title : R.string.applock_password_enter_title);
        titleBar.setBackgroundColor(getResources().getColor(R.color.menu_setting_title));
        titleBar.setOnBackClickListener(new BaseRightTitle.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        passwordView = (EditText) findViewById(R.id.applock_password_edit);
        findViewById(R.id.applock_password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    private void onConfirm() {
        String password = passwordView.getText().toString();
        // An empty entry shows an error on the field and keeps the screen open in both modes.
        if (password.length() == 0) {
            passwordView.setError(getString(R.string.applock_password_empty));
            return;
        }
        // Set mode: the new password is stored and the result intent marks that one now exists.
        if (unlockPackage == null) {
            AppLockPasswordManager.getInstance().setPassword(password);
            Intent data = new Intent();
            data.putExtra(EXTRA_HAS_PASSWORD, true);
            setResult(RESULT_OK, data);
        } else if (AppLockPasswordManager.getInstance().checkPassword(password)) {
            // On a correct password, only this app's own package opens the app-lock screen; for
            // any other package the screen simply closes.
            if (unlockPackage.equals(getPackageName())) {
                startActivity(AppLockActivity.newIntent(this, false, false));
            }
        } else {
            // Wrong password: the field is cleared and the early return keeps the screen open for
            // another try.
            passwordView.setText("");
            passwordView.setError(getString(R.string.applock_password_wrong));
            return;
        }
        // Reached only after storing a password or after a correct check; the result set above is
        // delivered when the activity finishes.
        finish();
    }
}
