/*
 * Shows the app name and version on an about screen and attaches an easter-egg handler to the
 * icon. BaseActivity drives the hooks below, and this screen registers no broadcast receiver.
 */
package com.valravia.education.ui.activitys.about;

import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.valravia.education.common.AppConfig;
import com.valravia.education.common.EasterEggHandler;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.common.lib.navigation.NavBarLayout;

public class AboutActivity extends BaseActivity {

    private TextView versionCodeView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {

        versionCodeView = (TextView) findViewById(R.id.layout_about_version_code);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        StringBuilder clientName = new StringBuilder();
        // Builds the label as the app name, a space, "v", then the version name; for example, name
        // "Demo" and version "2.0" give "Demo v2.0".
        clientName.append(getString(com.common.lib.R.string.app_name)).append(" ").append("v").append(AppConfig.APP_VERSION_NAME);
        versionCodeView.setText(clientName);
        EasterEggHandler easterEgg = new EasterEggHandler();
        // The handler takes the icon view, so it depends on that view from the layout.
        easterEgg.setView(findViewById(R.id.layout_about_icon));
    }

    @Override
    public void initTitle(NavBarLayout layout) {
        layout.setTitle(R.string.about);
        layout.setHomeAsUp(this);
        // The base call comes after the title and up button are set on the same layout.
        super.initTitle(layout);
    }

    @Override
    protected boolean registerReceiver() {
        // Returning false means setBroadcastFilter is not needed, so it is left empty.
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

}
