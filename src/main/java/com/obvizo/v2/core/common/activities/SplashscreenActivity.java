/*
 * Opens the app on the navbar of one section. The section comes from the link in the intent, or
 * else it is the first section of the settings. When a new link arrives while the screen is
 * running, the navbar is drawn again for it.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

/**
 * The app's start. It shows the navbar of the section that its link names
 * ("scheme#!section=ID&item=ID"), or of the settings' first section when it has no link.
 */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSection();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent and showSection would
        // read the old link.
        setIntent(intent);
        showSection();
    }

    private void showSection() {
        String sectionId = Settings.getFirstSectionId();
        final Uri link = getIntent().getData();
        if (link != null && link.getFragment() != null) {
            final String linked = Uri.parse("?" + link.getFragment().substring(1)).getQueryParameter("section");
            // A missing or blank section keeps the first section id.
            if (Utils.isStringValid(linked)) {
                sectionId = linked;
            }
        }
        // Each call builds a fresh navbar and replaces the whole content view with it.
        final NavbarBig navbar = new NavbarBig(this);
        navbar.initNavbar(sectionId, -1);
        setContentView(navbar, navbar.getLayoutParams());
    }
}
