package com;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the camera screen: a FragmentActivity, so it can show dialog fragments.
 */
public class BaseCameraActivity extends FragmentActivity {
}
