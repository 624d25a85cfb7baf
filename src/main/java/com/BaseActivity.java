package com;

import android.app.Activity;

/**
 * Base of the app's plain screens (the text screen and My Creation).
 */
public class BaseActivity extends Activity {
}
