package com.dravabex.security.privacy;

import com.dravabex.security.activity.BaseActivity;

/**
 * Base of the privacy and app-lock screens.
 */
public class PrivacyGuardActivity extends BaseActivity {
}
