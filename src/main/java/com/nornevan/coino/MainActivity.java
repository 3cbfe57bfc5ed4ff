package com.nornevan.coino;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.nornevan.coino.game.GameFragment;
import com.nornevan.coino.webView.WebViewFragment;

/**
 * Hosts the landing page first; the page can swap in the game. The back key goes to whichever
 * of the two is shown.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, WebViewFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).onBackPressed();
        } else if (fragment instanceof GameFragment) {
            ((GameFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
