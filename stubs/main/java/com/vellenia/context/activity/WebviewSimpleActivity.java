// Stand-in for the maker's app framework (not available): shows the user agreement (type 1) or privacy policy (type 2) from the app's assets.
package com.vellenia.context.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Starts cls with a type extra; onCreate loads asset page 1 or 2 into a WebView, otherwise leaves
 * it empty.
 */
public class WebviewSimpleActivity extends Activity {

    private static final String EXTRA_TYPE = "type";
    private static final String USER_AGREEMENT_URL = "file:///android_asset/user_agreement.html";
    private static final String PRIVACY_POLICY_URL = "file:///android_asset/privacy_policy.html";

    public static void goWebAvtivity(Activity activity, int type, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (type == 1) {
            webView.loadUrl(USER_AGREEMENT_URL);
        } else if (type == 2) {
            webView.loadUrl(PRIVACY_POLICY_URL);
        }
    }
}
