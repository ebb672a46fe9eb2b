package com.evbebex.apps.myportovecchio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown by InscriptionActivity once the registration request is kept; its button calls the
 * activity's ShutDown.
 */
public class ValidationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.validation_fragment, container, false);
	}
}
