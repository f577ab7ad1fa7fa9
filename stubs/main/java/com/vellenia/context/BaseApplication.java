// Stand-in for the maker's app framework (not available): the application base class the app extends.
package com.vellenia.context;

import android.app.Activity;
import android.app.Application;

import com.vellenia.net.NetInterface;

public abstract class BaseApplication extends Application {

    protected abstract Class<? extends Activity> getLoginActivity();

    protected abstract NetInterface.IRelogin getRelogin();

    protected abstract String getProductId();
}
