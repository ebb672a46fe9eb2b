/*
 * Robolectric tests for making and choosing lists, editing a list's products, sending a list as an
 * order, favourites and order history, checked against the test server, the local models and
 * "MyPrefsFile". The server keeps lists, favourites and orders per customer, so @Before sets a
 * fresh User_Id for each test. newServerList and favourites build state by driving the real
 * screens rather than writing to the databases, so the server and the local store stay in step.
 * Several steps run inside AppHost.serverDown to check that failures leave the screens usable.
 */
package com.evbebex.apps.myportovecchio;

import static com.evbebex.apps.myportovecchio.CatalogueTest.calls;
import static com.evbebex.apps.myportovecchio.CatalogueTest.cartQty;
import static com.evbebex.apps.myportovecchio.CatalogueTest.currentList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.PreListModel;
import com.evbebex.apps.myportovecchio.user.AddWishListActivity;
import com.evbebex.apps.myportovecchio.user.AjoutPreListActivity;
import com.evbebex.apps.myportovecchio.user.FavorisActivity;
import com.evbebex.apps.myportovecchio.user.FavorisDetailActivity;
import com.evbebex.apps.myportovecchio.user.HistoriqueActivity;
import com.evbebex.apps.myportovecchio.user.HistoriqueDetailActivity;
import com.evbebex.apps.myportovecchio.user.ListActivity;
import com.evbebex.apps.myportovecchio.user.PreListProducts;
import com.evbebex.apps.myportovecchio.user.PreListesActivity;
import com.evbebex.apps.myportovecchio.user.SelectWishListActivity;
import com.evbebex.apps.myportovecchio.user.SendingCommand;
import com.evbebex.apps.myportovecchio.user.ValidationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 to 25: lists, a list's products, sending, favourites and order history. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Declared before prefs, and field initialisers run in order, so app is set when prefs is
	 * built.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@org.junit.After
	public void drain() {
		// Runs after every test, failed or not.
		AppHost.drain();
	}
	private final SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);

	/** The server keeps lists, favourites and orders per customer: each test is a customer of its own. */
	@org.junit.Before
	public void customer() {
		// System.nanoTime gives each test its own customer id, so lists made by earlier tests
		// don't show up on the server.
		prefs.edit().putString("User_Id", "client" + System.nanoTime()).commit();
	}

	/** Makes a list on the server through AjoutPreListActivity and returns its id. */
	private String newServerList(String name) throws Exception {
		AppHost host = new AppHost();
		host.start(AjoutPreListActivity.class);
		host.type("editText1", name);
		host.click("valider");
		return prefs.getString("PreList_Id", null);
	}

	private void inCart(String list, String product, String qty, String price, String titre) {
		CartModel cart = new CartModel(app);
		cart.open();
		// The argument order matches insertProduct (list, product, qty, price, title); the last
		// value is fixed at "s".
		cart.insertProduct(list, product, qty, price, titre, "s");
		cart.close();
	}

	private int localLists() {
		PreListModel model = new PreListModel(app);
		model.open();
		// Counts the lists in the local PreListModel store.
		int n = model.getAllWishLists().getCount();
		model.close();
		return n;
	}

	@Test
	public void aNewServerListIsMadeCurrent() throws Exception {
		String id = newServerList("Vacances");
		assertEquals("Vacances", prefs.getString("PreList_Name", null));
		// Server list ids are all digits.
		assertTrue(id.matches("\\d+"));
		assertEquals(1, localLists());
		AppHost host = new AppHost();
		host.start(AjoutPreListActivity.class);
		host.type("editText1", "Vacances");
		host.click("valider");
		// A second list with the same name is refused, and the refusal message is shown.
		assertTrue(host.texts().contains("Echec d'ajout de PreList."));
		// A name with "&" is stored whole, so it reaches the server intact.
		newServerList("Sel & poivre");
		assertEquals("Sel & poivre", prefs.getString("PreList_Name", null));
	}

	@Test
	public void mesAdressesChoosesOpensDeletesAndAddsALocalList() throws Exception {
		String first = newServerList("Plage");
		String second = newServerList("Courses");
		// Clearing the current list means only the row tap below can set it.
		prefs.edit().putString("PreList_Id", "").commit();
		AppHost host = new AppHost();
		host.start(UserMenuActivity.class);
		host.row(3);
		assertTrue(host.current() instanceof PreListesActivity);
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("Plage", "Courses")));
		// Tapping a row's image makes that list current without opening it.
		host.clickInRow(0, "image");
		assertEquals(first, prefs.getString("PreList_Id", null));
		// Tapping the row itself opens the list's products with its id as an extra.
		host.row(1);
		assertTrue(host.current() instanceof PreListProducts);
		assertEquals(second, host.current().getIntent().getStringExtra("id"));
		host.current().finish();
		host.settle();
		host.clickInRow(1, "DeleteButton");
		// Redrawing row 0 while the confirmation is open checks that the delete goes to row 1, the
		// row it was asked for.
		host.redraw(0);
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, localLists());
		assertTrue(AppHost.server().calls.get(AppHost.server().calls.size() - 1).startsWith("ws_delete_wishlist.php"));
		// The delete request names the second list's id as its last parameter.
		assertTrue(AppHost.server().calls.get(AppHost.server().calls.size() - 1).endsWith("&wishlist=" + second));
		host.start(SelectWishListActivity.class);
		assertEquals("1 list left on the server", 2, ((android.widget.ListView) host.view("list")).getCount() - 1);
		host.current().finish();
		host.settle();
		host.row(1);
		assertTrue(host.current() instanceof AddWishListActivity);
		host.type("editText1", "Ma liste locale");
		host.click("valider");
		assertTrue(host.current() instanceof PreListesActivity);
		assertTrue(host.texts().contains("Ma liste locale"));
		// A local list made through AddWishListActivity uses its name as its id.
		assertEquals("Ma liste locale", prefs.getString("PreList_Id", null));
	}

	@Test
	public void choosingAListWhenNoneIsStoredReadsTheServer() throws Exception {
		newServerList("Été");
		PreListModel model = new PreListModel(app);
		model.open();
		// The local lists are emptied, so the picker has to read the server.
		model.deleteData();
		model.close();
		prefs.edit().putString("PreList_Id", "").commit();
		AppHost host = new AppHost();
		Intent pick = new Intent(app, SelectWishListActivity.class).putExtra("id_product", "103");
		host.start(pick);
		assertTrue(host.texts().contains("Été"));
		// The list read from the server is saved locally.
		assertEquals(1, localLists());
		host.click("prelist");
		// Validating with no list chosen shows a warning instead of finishing.
		assertTrue(host.texts().contains("Vous devez choisir une liste avant de valider"));
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		host.clickInRow(1, "image");
		host.click("prelist");
		// Once a list is chosen, validating finishes the picker.
		assertTrue(host.current() == null || host.current().isFinishing());
	}

	@Test
	public void aListsProductsChangeDeleteAndSelectAllWithTotalAndBadge() throws Exception {
		inCart("L1", "101", "2", "9.50", "Pizzeria du Port");
		inCart("L1", "105", "1", "7.90", "Boutique Corsica");
		inCart("L2", "101", "5", "9.50", "Pizzeria du Port");
		AppHost host = new AppHost();
		host.start(PreListProducts.class, "id", "L1", "name", "Liste");
		// List L1 is 2 at 9.50 plus 1 at 7.90, which gives 26.9€; L2 is there to show that changes
		// stay in L1.
		assertEquals("26.9\u20ac", ((TextView) host.view("total")).getText().toString());
		host.clickInRow(0, "DecrementButton");
		assertEquals(3, cartQty("101", "L1"));
		// Decrement takes 101 from 2 to 3, giving 3 × 9.50 + 7.90 = 36.4€; the badge shows 4
		// items.
		assertEquals("36.4\u20ac", ((TextView) host.view("total")).getText().toString());
		assertTrue(host.texts().contains("4"));
		// Select all rebinds the rows: the row keeps the changed quantity and counts on from it.
		host.click("SelectAll");
		assertTrue(host.texts().contains("3"));
		host.clickInRow(0, "DecrementButton");
		assertEquals(4, cartQty("101", "L1"));
		// From the kept 3 the row goes to 4, giving 38.00 + 7.90 = 45.9€.
		assertEquals("45.9\u20ac", ((TextView) host.view("total")).getText().toString());
		host.clickInRow(1, "IncrementButton");
		// Increment at quantity 1 asks for confirmation, and confirming removes the product from
		// L1.
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, cartQty("105", "L1"));
		host.click("SelectAll");
		assertTrue(host.view("DeselectAll").isShown());
		host.click("Delete");
		// Deleting everything selected in L1 leaves the same product in L2 at 5.
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, cartQty("101", "L1"));
		assertEquals(5, cartQty("101", "L2"));
	}

	@Test
	public void aListIsSentAsAnOrderOrRefusedWhenTheServerDoesNotKnowIt() throws Exception {
		String id = newServerList("Commande");
		inCart(id, "103", "2", "22.00", "La Marée");
		AppHost host = new AppHost();
		host.start(PreListProducts.class, "id", id, "name", "Commande");
		host.click("prelist");
		assertTrue(host.current() instanceof SendingCommand);
		host.type("editText1", "Livraison & emballage");
		host.click("valider");
		assertTrue(host.current() instanceof ValidationActivity);
		String order = AppHost.server().calls.get(AppHost.server().calls.size() - 1);
		// Reads the msg parameter of the last request and URL-decodes it as UTF-8, which shows
		// that "&" in the message was encoded and not taken as a separator.
		assertEquals("Livraison & emballage", java.net.URLDecoder.decode(order.substring(order.indexOf("&msg=") + 5).split("&")[0], "UTF-8"));
		assertTrue(host.texts().contains("Commande"));
		host.start(HistoriqueActivity.class);
		// The history shows the order's total, 2 × 22.00 = 44.00€.
		assertTrue(host.texts().contains("44.00\u20ac"));

		inCart("locale", "103", "1", "22.00", "La Marée");
		// The server has never seen list "locale".
		host.start(SendingCommand.class, "id", "locale", "name", "locale");
		host.click("valider");
		assertTrue(host.current() instanceof SendingCommand);
		// Sending it fails without leaving the screen and without any dialog.
		assertEquals(null, host.dialog());
	}

	@Test
	public void listesMenuOpensItsFourScreens() throws Exception {
		AppHost host = new AppHost();
		host.start(ListActivity.class);
		Class<?>[] screens = { FavorisActivity.class, PreListesActivity.class, AddWishListActivity.class, HistoriqueActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Menu rows 0 to 3 open the screens in the order of the array; each one is finished
			// before the next row is tapped.
			host.row(i);
			assertEquals(screens[i], host.current().getClass());
			host.current().finish();
			host.settle();
		}
	}

	/** Sends a list holding these products, which makes them the customer's favourites. */
	private void favourites(String... products) throws Exception {
		// The list is named after the first product, so an empty call fails at products[0].
		String id = newServerList("Favoris " + products[0]);
		for (String p : products) {
			// Each product goes in at quantity 1 and price "1", with its id as title.
			inCart(id, p, "1", "1", p);
		}
		AppHost host = new AppHost();
		host.start(SendingCommand.class, "id", id, "name", "x");
		// Sending the list is what turns its products into the customer's favourites on the
		// server.
		host.click("valider");
	}

	@Test
	public void favouritesLoadDeleteOnTheServerAddToTheListAndOpenTheirDetails() throws Exception {
		favourites("101", "103");
		currentList("F");
		AppHost host = new AppHost();
		host.start(FavorisActivity.class);
		assertTrue(host.texts().contains("Pizzeria du Port"));
		host.clickInRow(1, "addbutton");
		assertEquals(1, cartQty("103", "F"));
		// One of product 103 at 22.00 gives 22.0€.
		assertEquals("22.0\u20ac", ((TextView) host.view("total")).getText().toString());
		// After the picker sets 5 on one row the next add is 1; then "+" on both rows at once.
		host.clickInRow(1, "ScrollButton");
		((AlertDialog) host.dialog()).getListView().performItemClick(null, 5, 5);
		host.settle();
		host.clickInRow(0, "addbutton");
		// The add uses 1, not the 5 just picked on the other row.
		assertEquals(1, cartQty("101", "F"));
		host.whileTasksWait(() -> {
			host.inRow(0, "DecrementButton").performClick();
			host.inRow(1, "DecrementButton").performClick();
		});
		// The concurrent taps move 101 from 1 to 2 and 103 from 5 to 6.
		assertEquals(2, cartQty("101", "F"));
		assertEquals(6, cartQty("103", "F"));
		host.row(0);
		assertTrue(host.current() instanceof FavorisDetailActivity);
		assertTrue(host.texts().contains("Pizzas au feu de bois"));
		host.current().finish();
		host.settle();
		// With the server out of reach a delete and a refresh fail; the rows stay usable, and the
		// next refresh that works shows no error.
		AppHost.serverDown(() -> {
			host.clickInRow(0, "check");
			host.click("Delete");
			host.dialogButton(AlertDialog.BUTTON_POSITIVE);
			// The delete fails with the server down, and the test answers two dialogs in turn.
			host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		});
		host.row(0);
		// After the failed delete, row 0 still opens its details.
		assertTrue(host.current() instanceof FavorisDetailActivity);
		host.current().finish();
		host.settle();
		AppHost.serverDown(() -> host.click("refresh"));
		int toasts = ShadowToast.shownToastCount();
		host.click("refresh");
		// A refresh that works after a failed one adds no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
		host.clickInRow(0, "check");
		host.click("Delete");
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// With the server back, the delete removes the checked favourite from the rows and leaves
		// the other one.
		assertFalse(host.texts().contains("Pizzeria du Port"));
		assertTrue(host.texts().contains("La Marée"));
		host.click("refresh");
		// A refresh from the server still leaves out the deleted favourite, so the delete reached
		// the server.
		assertFalse(host.texts().contains("Pizzeria du Port"));
	}

	@Test
	public void orderHistoryShowsLinesAndCancels() throws Exception {
		// Deleting HISTORIQUEDB means the history has no local rows to start from.
		app.deleteDatabase("HISTORIQUEDB");
		AppHost down = new AppHost();
		AppHost.serverDown(() -> {
			down.start(HistoriqueActivity.class);
			// Opening the history and tapping SelectAll with the server down and no rows must not
			// fail.
			down.click("SelectAll");
		});
		// Sending a list makes the order that the history will show.
		favourites("105");
		AppHost host = new AppHost();
		host.start(HistoriqueActivity.class);
		// A failed refresh keeps the rows already loaded, so row 0 still opens.
		AppHost.serverDown(() -> host.click("refresh"));
		host.row(0);
		assertTrue(host.current() instanceof HistoriqueDetailActivity);
		assertTrue(host.texts().contains("Boutique Corsica"));
		host.current().finish();
		host.settle();
		// The row image selects the order for the delete.
		host.clickInRow(0, "image");
		host.click("Delete");
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ((android.widget.ListView) host.view("list")).getCount());
		// The cancel is sent to the server as well as removing the row.
		assertTrue(calls("ws_cancel_order.php") > 0);
	}
}
