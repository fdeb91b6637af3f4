// Stand-in for the distribution wrapper's SuperStartActivity, which every screen extends: a plain Activity.
package com.buongiorno.wrapper;

import android.app.Activity;

public class SuperStartActivity extends Activity {
}
