// Stand-in for the distribution wrapper's MainApplication, which AnotherWorldApplication extends: a plain Application.
package com.buongiorno.wrapper;

import android.app.Application;

public class MainApplication extends Application {
}
