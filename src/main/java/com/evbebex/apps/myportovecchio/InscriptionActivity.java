/*
 * Hosts the registration form. When the form reports success through InscriptionEndedListener, the
 * activity replaces it with a ValidationFragment in the same container.
 */
package com.evbebex.apps.myportovecchio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evbebex.apps.rsk.widget.TitleBar;

public class InscriptionActivity extends FragmentActivity implements
        InscriptionFragment.InscriptionEndedListener {
    private TitleBar mTitleBar;

    /**
     * Only the title bar home button is wired to this listener, and it closes the activity.
     */
    private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.Home:
                    finish();

                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);

        mTitleBar = new TitleBar(this);
        mTitleBar.showTitleBar(true);
        mTitleBar.showDefinitionBar(false);
        mTitleBar.setDefinationText("Inscription");
        mTitleBar.mBtnHome
                .setOnClickListener(mOnActionBarButtonClickListener);

        // replace leaves the form as the only fragment in the container when the activity is
        // created.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        Fragment newFragment = new InscriptionFragment();
        ft.replace(R.id.container, newFragment).commit();

    }

    /**
     * back and ShutDown each take a View, the signature an XML onClick handler needs, and both
     * simply close the activity.
     */
    public void back(View v) {
        finish();
    }

    public void ShutDown(View v) {
        finish();
    }

    /**
     * InscriptionFragment calls this after the server answers valide = 1. replace discards the
     * form fragment, so the entered values are not kept.
     */
    @Override
    public void onInscriptionEnded() {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        Fragment newFragment = new ValidationFragment();
        ft.replace(R.id.container, newFragment).commit();

    }
}
