/*
 * Lets the user scan a barcode and look the code up on the server. The scan button starts
 * ZBarScannerActivity for a result when the device reports a camera. onActivityResult sends the
 * scanned text, URL-encoded, to ScannerTask. ScannerTask stores the server reply in ServerResponce
 * and then, on the main thread, either shows a not-found dialog when the reply is "0" or opens
 * DetailScanActivity with the raw reply as the "data" extra. One click listener serves both the
 * scan button and the title bar Home button, dispatching on view id.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

public class ScanActivity extends Activity  {

	/**
	 * Passed to startActivityForResult; onActivityResult does not check it because this is the
	 * only request the screen makes.
	 */
	private final static int ZBAR_SCANNER_REQUEST = 0;
	private TextView mText;
	private TitleBar mTitleBar;
	private ProgressDialog mProgressDialog;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in order, so the
	 * read sees the value written.
	 */
	private String ServerResponce;
	private ImageButton ScanButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_code);
		ScanButton=(ImageButton)findViewById(R.id.scan);
		mTitleBar=new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Scan code");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		ScanButton.setOnClickListener(mOnActionBarButtonClickListener);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		mText=(TextView)findViewById(R.id.textscan);


	}
	/**
	 * FEATURE_CAMERA means a rear-facing camera, which matches the toast shown when it is absent.
	 */
	public boolean isCameraAvailable() {
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}
	public void back(View v){
		finish();
	}
	private View.OnClickListener mOnActionBarButtonClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.scan: 

				if (isCameraAvailable()) {
					Intent intent = new Intent(ScanActivity.this,
							ZBarScannerActivity.class);
					startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
				} else {
					Toast.makeText(ScanActivity.this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(ScanActivity.this);
				break;

			default:
				break;

			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

			if (resultCode == RESULT_OK) {
				// Uri.encode escapes the scanned value so spaces or "&" cannot break the query,
				// e.g. "A B&C" is sent as "A%20B%26C".
				new ScannerTask().execute(Config.IPMO_SCAN_URL+"&reference="+Uri.encode(data.getStringExtra("SCAN_RESULT")));
				mText.setText(data.getStringExtra("SCAN_RESULT"));
			} else if (resultCode == RESULT_CANCELED) {
				// Any cancel from the scanner lands here, including the user backing out of it.
				Toast.makeText(ScanActivity.this, "Camera Introuvable", Toast.LENGTH_SHORT).show();
			}

	}
	
	private class ScannerTask extends AsyncTask<String,Void,Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			ServerResponce=ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Inscription data", ServerResponce);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// The literal "0" is the server's not-found reply; any other body is passed on to the
			// detail screen unparsed.
			if(ServerResponce.equals("0")){
				showIpmoErreurDialog("", "Ce produit n'existe pas");
			}else{
				Intent intent1=new Intent();
				intent1.putExtra("data", ServerResponce);
				intent1.setClass(ScanActivity.this, DetailScanActivity.class);
				startActivity(intent1);
			}
		}

	}

	/**
	 * Builds a dialog the user can only leave by pressing Ok, since it is not cancelable.
	 */
	void showIpmoErreurDialog(String Title,String Message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setTitle(Title);
		alertDialogBuilder
		.setMessage(Message)
		.setCancelable(false)
		.setPositiveButton("Ok",new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog,int id) {

				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
}
