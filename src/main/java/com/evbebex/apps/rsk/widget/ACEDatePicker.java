package com.evbebex.apps.rsk.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker dialog of the events range (DU / AU).
 */
public class ACEDatePicker extends DatePickerDialog {

	public ACEDatePicker(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle("Choisissez une date");
	}
}
