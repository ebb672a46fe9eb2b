/*
 * Robolectric tests that drive the visitor home, the member promotions list, the promotion and
 * promoted-product detail screens, the infos screens and the registration form through AppHost,
 * against the stub shop server. The CatalogueTest helpers choose the current list, put products in
 * the cart and read quantities back, so each test can check what a tap wrote. Several tests pause
 * or release background tasks, or take the server down, to check that answers arriving late,
 * together or not at all still leave the screen and the cart consistent. AppHost.drain is called
 * after every test.
 */
package com.evbebex.apps.myportovecchio;

import static com.evbebex.apps.myportovecchio.CatalogueTest.calls;
import static com.evbebex.apps.myportovecchio.CatalogueTest.cartQty;
import static com.evbebex.apps.myportovecchio.CatalogueTest.currentList;
import static com.evbebex.apps.myportovecchio.CatalogueTest.inCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.recent.MyPromoDetails;
import com.evbebex.apps.myportovecchio.user.CatalogueActivity;
import com.evbebex.apps.myportovecchio.user.PreListProducts;
import com.evbebex.apps.myportovecchio.user.ProduitCategory;
import com.evbebex.apps.myportovecchio.user.PromoProduitActivity;
import com.evbebex.apps.myportovecchio.user.PromotionActivity;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;
import com.evbebex.apps.myportovecchio.user.UserInfoActivity;
import com.evbebex.apps.myportovecchio.user.UserPromoDetails;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3 and 12 to 17: visitor home, promotions, infos and registration. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

	/**
	 * Application context, used to open ModelPromo directly and to edit the "MyPrefsFile"
	 * preferences that the screens read.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@org.junit.After
	public void drain() {
		AppHost.drain();
	}

	@Test
	public void visitorHomeRowsOpenTheirScreensWithThePromoBadge() throws Exception {
		AppHost host = new AppHost();
		host.start(VisitorActivity.class);
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("Catalogue", "Promotions", "Contact", "Inscription")));
		assertTrue(calls("ws_haspromo.php") > 0);
		// The order matches the home list: row i must open screens[i].
		Class<?>[] screens = { CatalogueActivity.class, VPromoActivity.class, InfoActivity.class, InscriptionActivity.class };
		for (int i = 0; i < screens.length; i++) {
			host.row(i);
			assertEquals(screens[i], host.current().getClass());
			// Finishing and settling returns to the home screen, so the next row(i) taps the home
			// list again.
			host.current().finish();
			host.settle();
		}
		// The haspromo URL is pointed at the info endpoint so both screens get an answer of
		// another shape. No assertion follows: the block passes if starting both screens and
		// draining does not throw. The finally restores the URL so later tests reach the real
		// endpoint.
		String haspromo = Config.IPMO_HASPROMO_URL;
		Config.IPMO_HASPROMO_URL = Config.IPMO_INFO_URL;
		try {
			new AppHost().start(VisitorActivity.class);
			new AppHost().start(UserMenuActivity.class);
			AppHost.drain();
		} finally {
			Config.IPMO_HASPROMO_URL = haspromo;
		}
	}

	@Test
	public void bonsPlansListRefreshQuantityTotalBadgeAndDetails() throws Exception {
		currentList("3");
		inCart("101", "3", "2", "9.50");
		AppHost host = new AppHost();
		host.start(UserMenuActivity.class);
		host.row(1);
		assertTrue(host.current() instanceof PromotionActivity);
		assertTrue(host.texts().contains("Pizzeria du Port \u2605\u2605\u2605\u2605"));
		ModelPromo promos = new ModelPromo(app);
		promos.open();
		// Opening the promotions screen stored both of the server's promotions in the local
		// PROMOTIONS table.
		assertEquals(2, promos.getAllItems().getCount());
		promos.close();
		int before = calls("ws_promo.php");
		host.click("refresh");
		// Exactly one more request shows the refresh asked the server once.
		assertEquals(before + 1, calls("ws_promo.php"));
		// In this app DecrementButton adds one: the quantity of 101 goes from 2 to 3, and the
		// total is 3 × 9.50 = 28.5€.
		host.clickInRow(0, "DecrementButton");
		assertEquals(3, cartQty("101", "3"));
		assertEquals("28.5\u20ac", ((TextView) host.view("total")).getText().toString());
		assertTrue(host.texts().contains("3"));
		// The control on row 1 stays hidden.
		assertEquals(View.INVISIBLE, host.inRow(1, "button").getVisibility());
		inCart("105", "3", "6", "7.90");
		host.click("refresh");
		// "+" on one row and "-" on the next, both before the first change is written.
		host.whileTasksWait(() -> {
			host.inRow(0, "DecrementButton").performClick();
			host.inRow(1, "IncrementButton").performClick();
		});
		// Both taps were kept: 101 rose from 3 to 4 and 105 fell from 6 to 5, so neither write
		// overwrote the other.
		assertEquals(4, cartQty("101", "3"));
		assertEquals(5, cartQty("105", "3"));
		// "ght" opens the selected list, and the list id "3" is passed as the "id" extra.
		host.click("ght");
		assertTrue(host.current() instanceof PreListProducts);
		assertEquals("3", host.current().getIntent().getStringExtra("id"));
		host.current().finish();
		host.settle();
		// After a refresh that fails, a tap still picks the row on screen.
		AppHost.serverDown(() -> host.click("refresh"));
		// Row 0 still holds promotion 101 after the failed refresh, so the started activity gets
		// "101" as its id.
		android.widget.ListView list = (android.widget.ListView) host.view("list");
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("101", org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("id"));
		host.click("refresh");
		host.row(1);
		assertTrue(host.current() instanceof MyPromoDetails);
		// The detail screen's map puts its first marker at the promotion's latitude, checked to
		// within 1e-9.
		assertEquals(41.5930, ((MapView) host.view("map")).getMap().markers.get(0).position.latitude, 1e-9);
		host.click("phonebtn");
		// The phone button leaves the app with a tel: intent, recorded in host.outside.
		assertEquals("tel:0495700005", host.outside.get(0).getData().toString());
		// With no PreList_Id stored, "ght" shows a message instead of opening a list.
		app.getSharedPreferences("MyPrefsFile", 0).edit().remove("PreList_Id").commit();
		host.start(PromotionActivity.class);
		host.click("ght");
		assertTrue(host.texts().contains("Aucune liste selectionn\u00e9e"));
	}

	/**
	 * Checks that a recycled row view is redrawn for its own promotion and does not keep values
	 * left by the previous one.
	 */
	@Test
	public void aBonsPlansRowDrawnAgainShowsItsOwnPriceAndControls() throws Exception {
		currentList("2");
		inCart("101", "2", "2", "9.50");
		ModelPromo promos = new ModelPromo(app);
		promos.open();
		// Promotion 101 has prices 9.50 and 12.00, while promotion 104 leaves both of those fields
		// empty.
		promos.insertItem("101", "5", "1j02:03", "", "", "Pizzeria", "d", "s", "9.50", "12.00", "", "", "", "", "0", "0");
		promos.insertItem("104", "5", "1j02:03", "", "", "Palombaggia", "d", "s", "", "", "", "", "", "", "0", "0");
		promos.close();
		AppHost host = new AppHost();
		host.start(PromotionActivity.class);
		android.widget.ListView list = (android.widget.ListView) host.view("list");
		// Passing row 0's view as the convertView makes the adapter reuse it for position 1, so
		// the empty price_origin and the hidden button prove that the values drawn for 101 were
		// reset.
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertEquals("", ((TextView) row.findViewById(R.id.price_origin)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.button).getVisibility());
	}

	@Test
	public void promoDetailsAndPromotedProductCartControls() throws Exception {
		currentList("4");
		// A User_Id is stored because these screens read the customer id from preferences.
		app.getSharedPreferences("MyPrefsFile", 0).edit().putString("User_Id", "1").commit();
		AppHost host = new AppHost();
		host.start(PromotionActivity.class);
		host.start(UserPromoDetails.class, "id", "105");
		host.click("addbutton");
		host.click("DecrementButton");
		assertEquals(2, cartQty("105", "4"));
		// 15.8€ is 2 × 7.90 for product 105 in list 4.
		assertEquals("15.8\u20ac", ((TextView) host.view("total")).getText().toString());
		CatalogueTest.removeWithThePickerAndAddAgain(host);
		assertEquals(1, cartQty("105", "4"));
		assertEquals("1", ((TextView) host.view("Quanity")).getText().toString());
		// This DecrementButton tap raises product 105 back to 2.
		host.click("DecrementButton");
		host.start(ProduitCategory.class, "id", "20", "name", "Pizzerias");
		host.start(PromoProduitActivity.class, "id", "101");
		host.click("addbutton");
		host.click("DecrementButton");
		host.click("IncrementButton");
		assertEquals(1, cartQty("101", "4"));
		// The total covers the whole list: 2 × 7.90 for 105 plus 1 × 9.50 for 101 gives 25.3€.
		assertEquals("25.3\u20ac", ((TextView) host.view("total")).getText().toString());
		host.click("DecrementButton");
		CatalogueTest.removeWithThePickerAndAddAgain(host);
		assertEquals(1, cartQty("101", "4"));
		assertEquals("1", ((TextView) host.view("Quanity")).getText().toString());
	}

	@Test
	public void visitorPromotionsAreKeptForTheirDetailsZoomAndContactOffer() throws Exception {
		AppHost host = new AppHost();
		host.start(VPromoActivity.class);
		host.click("refresh");
		assertTrue(host.texts().contains("Pizzeria du Port"));
		host.row(0);
		assertTrue(host.current() instanceof PromoDetails);
		assertTrue(host.texts().contains("Pizzas au feu de bois"));
		// Tapping the image opens the zoom screen, and finishing it returns to the details, where
		// addbutton opens a dialog whose positive button leads to registration.
		host.click("promotion_image");
		assertTrue(host.current() instanceof UserImageZooming);
		host.current().finish();
		host.settle();
		host.click("addbutton");
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.current() instanceof InscriptionActivity);
	}

	@Test
	public void infosShowPresentationAndContactForVisitorAndMember() throws Exception {
		AppHost host = new AppHost();
		host.start(InfoActivity.class);
		assertTrue(host.texts().contains("Office de commerce de Porto-Vecchio"));
		host.click("Contact");
		assertTrue(host.texts().contains("04 95 70 09 58"));
		host.start(UserMenuActivity.class);
		host.row(4);
		assertTrue(host.current() instanceof UserInfoActivity);
		assertTrue(host.texts().contains("Le guide de la cité du sel"));
		host.click("Contact");
		host.click("Contact");
		assertTrue(host.texts().contains("contact@porto-vecchio.example"));
		// Tapping Contact twice still leaves a single child in the container, so the second tap
		// does not stack another view.
		assertEquals(1, ((android.view.ViewGroup) host.view("container")).getChildCount());
		// The infos arrive after the screen was left.
		app.getSharedPreferences("MyPrefsFile", 0).edit().remove("CompanyInfos").commit();
		// Tasks are held while the screen is set up, paused, saved and stopped, and only released
		// afterwards, so the infos answer arrives on a stopped activity. The test passes if
		// draining and idling the main looper throw nothing.
		Runnable release = AppHost.holdTasks();
		org.robolectric.Robolectric.buildActivity(UserInfoActivity.class).setup().pause().saveInstanceState(new android.os.Bundle()).stop();
		release.run();
		AppHost.drain();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Fills the five fields with the given name and email plus fixed values, then taps Send.
	 */
	private static void form(AppHost host, String nom, String email) {
		host.type("editText1", nom);
		host.type("editText5", "Marie");
		host.type("editText2", "Corsica SARL");
		host.type("editText3", "0600000000");
		host.type("editText4", email);
		host.click("Send");
	}

	@Test
	public void registrationIsSentAndConfirmed() throws Exception {
		AppHost host = new AppHost();
		host.start(InscriptionActivity.class);
		form(host, "Santoni", "marie@example.org");
		assertTrue(host.texts().contains("Votre demande d'inscription a bien été envoyée. Nous vous contacterons prochainement."));
		// The last registration the stub server received carries the typed company.
		assertEquals("Corsica SARL", AppHost.server().registrations.get(AppHost.server().registrations.size() - 1).get("entreprise"));
		host.click("Fermer");
		// After "Fermer" there is no screen left, or the current one is finishing.
		assertTrue(host.current() == null || host.current().isFinishing());
	}

	@Test
	public void registrationRefusesEmptyFieldsBadEmailAndAKnownEmail() throws Exception {
		AppHost host = new AppHost();
		host.start(InscriptionActivity.class);
		form(host, "", "a@example.org");
		assertTrue(host.texts().contains("Vous devez remplir les champs obligatoires"));
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		form(host, "Santoni", "pas-un-email");
		assertTrue(host.texts().contains("Format d'email est invalide"));
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// This form is valid and is sent, so its email becomes known to the server.
		form(host, "Santoni", "deux@example.org");
		int kept = AppHost.server().registrations.size();
		AppHost again = new AppHost();
		again.start(InscriptionActivity.class);
		form(again, "Autre", "deux@example.org");
		// A second form with the same email adds no registration on the server, and the first
		// screen still shows its texts.
		assertEquals(kept, AppHost.server().registrations.size());
		assertFalse(host.texts().isEmpty());
	}
}
