/*
 * Opens a screen with no title bar that loads the policy address from a string resource into a
 * WebView with JavaScript enabled.
 */
package com.Belsanix.speedtest;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class UserAgreementActivity extends Activity {

    WebView userAgreementWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects them after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_agreement);
        userAgreementWebView = (WebView) findViewById(R.id.user_agreement_webview);
        initUserAgreementWebView();
    }

    private void initUserAgreementWebView(){
        userAgreementWebView.getSettings().setJavaScriptEnabled(true);

        String policyLink = getString(R.string.uag_policy_link);
        userAgreementWebView.loadUrl(policyLink);
    }

}
