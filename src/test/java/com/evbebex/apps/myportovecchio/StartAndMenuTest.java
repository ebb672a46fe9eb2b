/*
 * Robolectric tests for the splash screen and the member menu. The splash tests cover the server's
 * ad image, the no-network dialog, and how cached promotions and an unreadable server answer
 * decide between the member menu and the visitor home. Other tests check that an old database is
 * rebuilt by each model, that each menu row starts its screen, logout, the push registration
 * handshake with the GCMRegistrar class, a push broadcast shown as a toast, and that leaving the
 * menu empties the promotion cache. AppHost.drain runs after every test.
 */
package com.evbebex.apps.myportovecchio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ListView;

import com.androidquery.util.Constants;
import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.recent.EventsCategories;
import com.evbebex.apps.myportovecchio.user.CatalogueActivity;
import com.evbebex.apps.myportovecchio.user.NewAutreActivity;
import com.evbebex.apps.myportovecchio.user.PreListesActivity;
import com.evbebex.apps.myportovecchio.user.PromotionActivity;
import com.evbebex.apps.myportovecchio.user.UserInfoActivity;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the splash and the member menu. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@org.junit.After
	public void drain() {
		AppHost.drain();
	}

	/**
	 * One row in PROMOTIONS is enough for the splash to treat promotions as cached.
	 */
	private void cachePromotion() {
		ModelPromo promos = new ModelPromo(app);
		promos.open();
		promos.insertItem("101", "1", "", "", "", "t", "d", "s", "1", "2", "", "", "", "", "0", "0");
		promos.close();
	}

	/**
	 * With no active network info, the app's connectivity check sees no network.
	 */
	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void splashShowsTheServersAdThenOpensTheMemberMenu() throws Exception {
		AppHost host = new AppHost();
		String[] ad = new String[1];
		// The image's URL tag is read in onLeave, while the splash is still the current screen,
		// because the splash moves on to the menu before start returns.
		host.onLeave = h -> ad[0] = (String) h.current().findViewById(R.id.imageView).getTag(Constants.TAG_URL);
		host.start(SplashActivity.class);
		// The server serves either ad1 or ad2, so the pattern accepts both, on the stub server's
		// port.
		assertTrue(ad[0], ad[0].matches("http://localhost:" + AppHost.server().port() + "/img/ad[12]\\.png"));
		assertTrue(host.current() instanceof UserMenuActivity);
	}

	@Test
	public void offlineWithNothingCachedAsksForWifi() throws Exception {
		offline();
		AppHost host = new AppHost();
		host.start(SplashActivity.class);
		assertTrue(host.texts().contains("La connexion au r\u00c8seau n'est pas disponible"));
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// The dialog's positive button sends the user to the Wi-Fi settings, recorded as the first
		// outside intent.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, host.outside.get(0).getAction());
	}

	@Test
	public void offlineWithCachedPromotionsOpensTheMenu() throws Exception {
		cachePromotion();
		offline();
		assertTrue(new AppHost().start(SplashActivity.class) instanceof UserMenuActivity);
	}

	/**
	 * Order matters: the first splash runs with an empty cache and opens the menu, then a
	 * promotion is cached, and the second splash, still with the server down, opens the visitor
	 * home.
	 */
	@Test
	public void unreadableAnswerOpensTheMenuOrWithCacheTheVisitorHome() throws Exception {
		AppHost host = new AppHost();
		AppHost second = new AppHost();
		AppHost.serverDown(() -> {
			assertTrue(host.start(SplashActivity.class) instanceof UserMenuActivity);
			cachePromotion();
			assertTrue(second.start(SplashActivity.class) instanceof VisitorActivity);
		});
	}

	@Test
	public void anUpgradedInstallGetsEachTableAnew() throws Exception {
		String[][] models = { { "AlarmModel", "ALARMS", "ALARMSDB" }, { "CartModel", "CART", "CARTDB" },
				{ "CatalogueModel", "CATALOGUE", "CATALOGUEDB" }, { "FavorisModel", "FAVORIS", "FAVORISDB" },
				{ "GalleryModel", "GALLERY", "GALLERYDB" }, { "HistoriqueModel", "HISTORIQUE", "HISTORIQUEDB" },
				{ "ModelPromo", "PROMOTIONS", "IPMODB" }, { "NewsModel", "NEWS", "NEWSDB" }, { "OrderModel", "ORDERS", "ORDERDB" } };
		// For each model, a version-1 database is created whose table has only an "old" column.
		// Opening the model must recreate the table: the select succeeds because the table exists,
		// and the -1 column index proves "old" is gone. The model name is the assertion message.
		for (String[] m : models) {
			app.deleteDatabase(m[2]);
			java.io.File file = app.getDatabasePath(m[2]);
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
			db.execSQL("create table " + m[1] + " (old text)");
			db.setVersion(1);
			db.close();
			Object model = Class.forName("com.evbebex.apps.myportovecchio.DataBase." + m[0]).getConstructor(Context.class).newInstance(app);
			model.getClass().getMethod("open").invoke(model);
			model.getClass().getMethod("close").invoke(model);
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			Cursor c = db.rawQuery("select * from " + m[1], null);
			assertEquals(m[0], -1, c.getColumnIndex("old"));
			c.close();
			db.close();
		}
	}

	@Test
	public void eachMenuRowStartsItsScreen() throws Exception {
		AppHost.server();
		// The menu is built straight with Robolectric rather than AppHost, so started screens stay
		// queued and can be read with getNextStartedActivity.
		Activity menu = Robolectric.buildActivity(UserMenuActivity.class).setup().get();
		ListView list = menu.findViewById(R.id.list);
		Class<?>[] screens = { CatalogueActivity.class, PromotionActivity.class, EventsCategories.class,
				PreListesActivity.class, UserInfoActivity.class, NewAutreActivity.class };
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logoutClearsTheSessionAndGoesUpToTheVisitorHome() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);
		// Three session keys are set so the test can check that logout removes each of them.
		prefs.edit().putString("PreList_Id", "7").putString("User_Id2", "u").putString("Remembered", "1").commit();
		AppHost host = new AppHost();
		host.start(UserMenuActivity.class);
		host.click("LogOut");
		assertNull(prefs.getString("PreList_Id", null));
		assertNull(prefs.getString("User_Id2", null));
		assertNull(prefs.getString("Remembered", null));
		assertTrue(host.current() instanceof VisitorActivity);
	}

	@Test
	public void pushRegistrationIsSentToTheShopServerOnce() throws Exception {
		AppHost host = new AppHost();
		host.start(UserMenuActivity.class);
		// On the first start the device gets an id but is not yet marked as registered on the
		// server. The second start sends it, after which the flag is set and the server lists the
		// id.
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		new AppHost().start(UserMenuActivity.class);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(AppHost.server().devices().contains(regId));
	}

	@Test
	public void aPushMessageIsShown() throws Exception {
		new AppHost().start(UserMenuActivity.class);
		// The action is spelled "dispaly" here, and the toast shows "New Message: " with nothing
		// after the colon.
		app.sendBroadcast(new Intent("dispaly"));
		new AppHost().settle();
		assertEquals("New Message: ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheMenuWipesTheCaches() throws Exception {
		AppHost.server();
		cachePromotion();
		ActivityController<UserMenuActivity> menu = Robolectric.buildActivity(UserMenuActivity.class).setup();
		// Destroying the menu empties the cached promotions, so a fresh ModelPromo finds none.
		menu.pause().stop().destroy();
		ModelPromo promos = new ModelPromo(app);
		promos.open();
		assertEquals(0, promos.getAllItems().getCount());
		promos.close();
	}
}
