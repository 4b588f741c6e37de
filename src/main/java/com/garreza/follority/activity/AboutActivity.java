/*
 * Shows an about screen with the installed version name and a close button, and leaves through
 * either that button's AboutCloseListener or the ActionBar Up arrow. If the App singleton reports
 * it is not initialized, onCreate hands off to ReinitializeActivity and finishes instead of
 * building the layout.
 */
package com.garreza.follority.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.garreza.follority.App;
import com.garreza.follority.R;

public class AboutActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so an uninitialized app never inflates or wires this
        // screen.
        if (!App.getInstance().isInitialized()) {
            // restart
            Intent i = new Intent(this, ReinitializeActivity.class);
            startActivity(i);
            this.finish();
        } else {
            setContentView(R.layout.activity_about);

            setupViews();
        }
    }

    private void setupViews() {
        // enable the ActionBar home button
        android.support.v7.app.ActionBar acb = getSupportActionBar();
        if (acb != null) {
            acb.setDisplayHomeAsUpEnabled(true);
        }

        // show the version name
        try {
            // Flag 0 asks for no extra package details, since only versionName is read. If the
            // lookup throws, the version text stays as the layout provides it.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionTextView = (TextView) findViewById(R.id.version_textview);
            versionTextView.setText(pinfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
        }

        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new AboutCloseListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResu = false;
        switch (item.getItemId()) {
            // The Up arrow enabled in setupViews just finishes this screen rather than navigating
            // to a parent.
            case android.R.id.home:
                finish();
                bResu = true;
                break;
            default:
                bResu = super.onOptionsItemSelected(item);
                break;
        }
        return bResu;
    }
}
