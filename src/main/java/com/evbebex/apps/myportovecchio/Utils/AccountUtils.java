/*
 * Static helpers around one shared-preferences file named by Config.PREFS_NAME. They get and set
 * the user ids, the current pre-list id and name and an isLeft flag, and a logout clears some of
 * those keys. One static progress dialog is shown by ShowDialog and dismissed by DissmissDialog.
 * The two totals read a pre-list's cart rows through CartModel, and a plain alert can be shown
 * with an Ok button.
 */
package com.evbebex.apps.myportovecchio.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.evbebex.apps.myportovecchio.DataBase.CartModel;

public class AccountUtils {
	
	/**
	 * Shared by all callers: each ShowDialog replaces it, so DissmissDialog closes only the most
	 * recently shown dialog and needs ShowDialog to have run first.
	 */
	static ProgressDialog mProgressDialog;
	
	public static String GetUserId(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
	    // Returns null when no user id has been stored.
	    String User_Id = settings.getString("User_Id", null);
	    return User_Id;
	}
	
	public static String GetUserId2(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
	    String User_Id2 = settings.getString("User_Id2", null);
	    return User_Id2;
	}
	
	public static String GetPreListId(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
	    // Unlike the other getters, this one defaults to an empty string, so after removePreListId
	    // callers get "" rather than null.
	    String PreList_Id = settings.getString("PreList_Id", "");
	    return PreList_Id;
	}
	
	public static String GetPreListName(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
	    String PreList_Name = settings.getString("PreList_Name", null);
	    return PreList_Name;
	}
	
	public static void setApplicationIsLeaft(Context mContext, Integer Value){
		SharedPreferences mPrefs = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
   	SharedPreferences.Editor editor = mPrefs.edit();
   	editor.putInt("isLeft", Value);
   	// commit writes synchronously and returns whether it succeeded; that result is ignored here
   	// and in the other setters.
   	editor.commit();
   }
	
	public static int GetApplicationIsLeaft(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
	    int isLeft = settings.getInt("isLeft", 0);
	    return isLeft;
	}
	
	public static void setPreListId(Context mContext, String PreList_Id){
		SharedPreferences mPrefs = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = mPrefs.edit();
    	editor.putString("PreList_Id", PreList_Id);
    	editor.commit();
	}
	
	public static void setPreListName(Context mContext, String PreList_Name){
		SharedPreferences mPrefs = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = mPrefs.edit();
    	editor.putString("PreList_Name", PreList_Name);
    	editor.commit();
	}
	
	public static void removePreListId(Context mContext){
		SharedPreferences mPrefs = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = mPrefs.edit();
    	// Putting null for a key removes it from the preferences, so the next GetPreListId returns
    	// its default.
    	editor.putString("PreList_Id", null);
    	editor.commit();
	}
	
	public static void LogOut(Context mContext){
		SharedPreferences mPrefs = mContext.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = mPrefs.edit();
    	// Only these three keys are cleared; User_Id, PreList_Name and isLeft keep their values.
    	editor.putString("PreList_Id", null);
    	editor.putString("User_Id2", null);
    	editor.putString("Remembered", null);
    	editor.commit();
	}
	
	public static void ShowDialog(final Context mContext){
		mProgressDialog = new ProgressDialog(mContext);
    	// Because it cannot be cancelled and has no progress bar, it stays up until DissmissDialog
    	// is called.
    	mProgressDialog.setCancelable(false);
    	mProgressDialog.setIndeterminate(true);
    	mProgressDialog.setMessage("Chargement en cours... ");
    	mProgressDialog.show();
    }
	
	public static void DissmissDialog(){
    	mProgressDialog.dismiss();
    }
	
	@SuppressWarnings("deprecation")
	public static String Total(Context mContext, String PreList_id){
		int total = 0;
		CartModel mCart = new CartModel(mContext);
		// The cart database is opened for this call only, and the finally block closes it even
		// when parsing fails.
		mCart.open();
		Cursor mCursor = mCart.getQuantities(PreList_id);
		try {
			mCursor.moveToFirst();
			
			while(!mCursor.isAfterLast()){
				
				// Each row's qty text is parsed as an integer, so rows "2" and "3" give "5". If a
				// row fails to parse, the exception is printed and the sum of the earlier rows is
				// returned.
				total += Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("qty")));
				mCursor.moveToNext();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			mCart.close();
		}
		return Integer.toString(total);
	}
	
	@SuppressWarnings("deprecation")
	public static String TotalPrice(Context mContext, String PreList_id){
		double total = 0;
		CartModel mCart = new CartModel(mContext);
		mCart.open();
		Cursor mCursor = mCart.getQuantities(PreList_id);
		try {
			mCursor.moveToFirst();
			
			while(!mCursor.isAfterLast()){
				
				// Adds qty times price for each row, both parsed from text: qty "3" with price
				// "1.99" adds about 5.97.
				total += Double.parseDouble(mCursor.getString(mCursor.getColumnIndex("qty"))) * Double.parseDouble(mCursor.getString(mCursor.getColumnIndex("price")));
				mCursor.moveToNext();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			mCart.close();
		}
		// Rounds to two decimals by scaling to hundredths. Double.toString does not pad, so a
		// total of 5 gives "5.0" while 5.97 stays "5.97".
		return Double.toString(Math.round(total*100.0)/100.0);
	}
	
	public static void showIpmoErreurDialog(final Context mContext, String Title, String Message){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		
		alertDialogBuilder.setTitle(Title);

			// set dialog message
			alertDialogBuilder
				.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Because the dialog cannot be cancelled, this button is the only way to
						// close it.
						dialog.dismiss();
					}

				}
			);
		

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

}
