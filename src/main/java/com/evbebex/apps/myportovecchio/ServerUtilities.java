package com.evbebex.apps.myportovecchio;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.google.android.gcm.GCMRegistrar;

/**
 * Sends the device's push registration id to the shop server.
 */
public final class ServerUtilities {

	/**
	 * Marks the device registered on the server when the server keeps the id (valide 1), so
	 * UserMenuActivity sends it only once.
	 */
	static void register(Context context, String regId) {
		String ServerResponce = ConnectivityUtils.readFromUrl(Config.IPMO_REGISTER_DEVICE_URL
				+ "&regId=" + ConnectivityUtils.UrlEncoder(regId), null);
		Log.v("Register data", ServerResponce);
		try {
			if (new JSONObject(ServerResponce).getInt("valide") == 1) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
