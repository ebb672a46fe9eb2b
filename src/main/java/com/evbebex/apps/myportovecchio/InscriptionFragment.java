/*
 * Collects name, first name, company, phone and email, and checks them. It then sends them as
 * URL-encoded query parameters to Config.IPMO_ENREGISTREMENT_URL from a background task. The host
 * activity must implement InscriptionEndedListener, which onAttach checks, because a reply whose
 * "valide" field is 1 is reported to it. A failed check and a reply that cannot be parsed each
 * show an alert. The two dialog helpers differ only in whether a cancel button also closes the
 * activity.
 */
package com.evbebex.apps.myportovecchio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InscriptionFragment extends Fragment {

	private EditText Name;
	private EditText Prenom;
	private EditText CompanyName;
	private EditText Phone;
	private EditText Email;
	private ImageButton SendButton;
	private ProgressDialog mProgressDialog;
	private String ServerResponce;

	/**
	 * Set in onAttach to the host activity and called from onPostExecute.
	 */
	public InscriptionEndedListener mInscriptionEndedListener;

	public interface InscriptionEndedListener {
		public void onInscriptionEnded();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast exception is rethrown with a clearer message, so a host without the interface
		// fails at attach time and not when registration ends.
		try {
			mInscriptionEndedListener = (InscriptionEndedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement InscriptionEndedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.inscription_fragment, null);

		Name = (EditText) root.findViewById(R.id.editText1);
		Prenom = (EditText) root.findViewById(R.id.editText5);
		CompanyName = (EditText) root.findViewById(R.id.editText2);
		Phone = (EditText) root.findViewById(R.id.editText3);
		Email = (EditText) root.findViewById(R.id.editText4);
		SendButton = (ImageButton) root.findViewById(R.id.Send);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");

		// The click only starts validation. Nothing is sent unless every check in StartInscription
		// passes.
		SendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StartInscription();

			}
		});
		return root;
	}

	/**
	 * Checks the fields in screen order and stops at the first empty one, focusing it. For
	 * example, with name and first name filled but company empty, CompanyName gets focus.
	 * Emptiness is tested by length, so a field holding only spaces passes. The email format is
	 * checked only after all five fields are non-empty.
	 */
	private void StartInscription() {

		if (Name.getText().toString().length() == 0) {
			Name.requestFocus();
			showIpmoDialog("Alerte", "Vous devez remplir les champs obligatoires");
		} else if (Prenom.getText().toString().length() == 0) {
			Prenom.requestFocus();
			showIpmoDialog("Alerte", "Vous devez remplir les champs obligatoires");
		} else if (CompanyName.getText().toString().length() == 0) {
			CompanyName.requestFocus();
			showIpmoDialog("Alerte", "Vous devez remplir les champs obligatoires");
		} else if (Phone.getText().toString().length() == 0) {
			Phone.requestFocus();
			showIpmoDialog("Alerte", "Vous devez remplir les champs obligatoires");
		} else if (Email.getText().toString().length() == 0) {
			Email.requestFocus();
			showIpmoDialog("Alerte", "Vous devez remplir les champs obligatoires");
		} else if (!ConnectivityUtils.isValidEmail(Email.getText().toString())) {
			showIpmoDialog("Alerte", "Format d'email est invalide");
		} else {

				// Each value is encoded before it is appended, so characters such as & or spaces
				// in a company name cannot split the query into wrong parameters.
				new InscriptionTask()
						.execute(Config.IPMO_ENREGISTREMENT_URL +
										"&nom=" + ConnectivityUtils.UrlEncoder(Name.getText().toString()) +
										"&prenom=" + ConnectivityUtils.UrlEncoder(Prenom.getText().toString()) +
										"&entreprise=" + ConnectivityUtils.UrlEncoder(CompanyName.getText().toString()) +
										"&tel=" + ConnectivityUtils.UrlEncoder(Phone.getText().toString()) + 
										"&email=" + ConnectivityUtils.UrlEncoder(Email.getText().toString()));

		}

	}

	/**
	 * Validation alert. Ok only closes it and leaves the form open for correction. Annuler also
	 * finishes the host activity, which abandons the registration.
	 */
	void showIpmoDialog(String Title, String Message) {

		// Building Dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// set title
		alertDialogBuilder.setTitle(Title);
		// set dialog message
		alertDialogBuilder
				.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

					}
				})
				.setNegativeButton("Annuler",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								getActivity().finish();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Server error alert with only an Ok button, so the form stays open for another try.
	 */
	void showIpmoErreurDialog(String Title, String Message) {

		// Building Dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// set title
		alertDialogBuilder.setTitle(Title);
		// set dialog message
		alertDialogBuilder
				.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Sends the registration and parses the reply. Valide and mErreur carry the outcome from the
	 * background thread to onPostExecute.
	 */
	private class InscriptionTask extends AsyncTask<String, Void, Void> {

		/**
		 * Stays 0 unless the reply parses with a "valide" value.
		 */
		int Valide = 0;
		Boolean mErreur = false;

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(String... args) {

			ServerResponce = ConnectivityUtils.readFromUrl(args[0], null);

			Log.v("Inscription data", ServerResponce);
			try {
				JSONObject mObject = new JSONObject(ServerResponce);
				// getInt throws JSONException when the key is missing or its value cannot be read
				// as a number, so those replies are also treated as errors.
				Valide = mObject.getInt("valide");
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// There are three outcomes. A parse failure shows the connection error. valide 1 moves
			// the activity on to validation. Any other value leaves the form as it is, with no
			// message.
			if (!mErreur) {
				if (Valide == 1) {
					mInscriptionEndedListener.onInscriptionEnded();
				}
			}else{
				showIpmoErreurDialog("Alerte", "Probléme de connexion au serveur");
			}

		}

	}

}
