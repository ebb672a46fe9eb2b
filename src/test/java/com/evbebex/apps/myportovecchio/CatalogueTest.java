/*
 * Robolectric tests that drive the catalogue, place, product, zoom, scan and new-product screens
 * through AppHost and check the results in three places: the local models (CartModel,
 * ProductModel, GalleryModel), the "MyPrefsFile" preferences and the request log of the test
 * server. The static helpers set the current list, seed or read cart rows and count server calls
 * by script, and EventsTest and ListsTest import them. A test often counts calls before and after
 * a second start of a screen, which shows whether its data came from the local store or from a new
 * request.
 */
package com.evbebex.apps.myportovecchio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.GalleryModel;
import com.evbebex.apps.myportovecchio.DataBase.ProductModel;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.recent.MyProductDetails;
import com.evbebex.apps.myportovecchio.recent.MyProductPromo;
import com.evbebex.apps.myportovecchio.user.CatalogueActivity;
import com.evbebex.apps.myportovecchio.user.DetailScanActivity;
import com.evbebex.apps.myportovecchio.user.NewsDetailActivity;
import com.evbebex.apps.myportovecchio.user.NouveautyActivity;
import com.evbebex.apps.myportovecchio.user.PreListProducts;
import com.evbebex.apps.myportovecchio.user.ProduitCategory;
import com.evbebex.apps.myportovecchio.user.ProduitDetailsActivity;
import com.evbebex.apps.myportovecchio.user.ScanActivity;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4 to 11: catalogue, places, place and product details, zoom, scan, new products. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	/**
	 * Application context from Robolectric, so the models opened here are the same databases the
	 * activities under test write to.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * JUnit runs this after every test, including one that failed, so AppHost.drain is reached
	 * each time.
	 */
	@org.junit.After
	public void drain() {
		AppHost.drain();
	}

	/**
	 * Counts the logged requests whose text starts with the script name followed by "?". For
	 * example, "ws_category.php?x=1" counts for "ws_category.php", while a request with no query
	 * string, or one to a longer script name that starts the same way, does not.
	 */
	static int calls(String script) throws Exception {
		int n = 0;
		for (String c : AppHost.server().calls) {
			n += c.startsWith(script + "?") ? 1 : 0;
		}
		return n;
	}

	/**
	 * Makes a list current by writing its id and the name "Liste <id>" (id "10" gives "Liste 10");
	 * commit writes synchronously, so the next activity started reads the new values.
	 */
	static void currentList(String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
				.putString("PreList_Id", id).putString("PreList_Name", "Liste " + id).commit();
	}

	/**
	 * Returns -1 when the list has no row for the product, and otherwise the parsed qty column.
	 * That lets tests tell a removed product (-1) from one added with quantity 0 (0).
	 */
	static int cartQty(String product, String list) {
		CartModel cart = new CartModel(RuntimeEnvironment.getApplication());
		cart.open();
		Cursor c = cart.getProduct(product, list);
		// Integer.parseInt throws if the stored qty is not a whole number, so a text value in the
		// column fails the test here rather than passing silently.
		int qty = c.getCount() == 0 ? -1 : Integer.parseInt(c.getString(c.getColumnIndex("qty")));
		cart.close();
		return qty;
	}

	/**
	 * The helper takes the product before the list, but insertProduct takes the list first; the
	 * title "t" and last argument "s" are fixed filler values.
	 */
	static void inCart(String product, String list, String qty, String price) {
		CartModel cart = new CartModel(RuntimeEnvironment.getApplication());
		cart.open();
		cart.insertProduct(list, product, qty, price, "t", "s");
		cart.close();
	}

	/** Picks 0 in the quantity picker, which removes the product, then adds it again. */
	static void removeWithThePickerAndAddAgain(AppHost host) {
		host.click("ScrollButton");
		((android.app.AlertDialog) host.dialog()).getListView().performItemClick(null, 0, 0);
		// Settling lets the removal finish before the add, so the add starts from no row and the
		// callers then expect quantity 1.
		host.settle();
		host.click("addbutton");
	}

	@Test
	public void categoriesComeFromTheMenuAreCachedAndRefreshed() throws Exception {
		AppHost host = new AppHost();
		host.start(UserMenuActivity.class);
		// Taken after the menu has started, so the assertions below count only the requests made
		// by opening the catalogue.
		int before = calls("ws_category.php");
		host.row(0);
		assertTrue(host.current() instanceof CatalogueActivity);
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("Restaurants", "Plages", "Commerces")));
		new AppHost().start(CatalogueActivity.class);
		// The catalogue is opened twice, once from the menu and once on a fresh host, and together
		// those two opens make exactly one categories request; the other open is served without
		// one.
		assertEquals(before + 1, calls("ws_category.php"));
		// Refresh always goes back to the server, adding exactly one more request.
		host.click("refresh");
		assertEquals(before + 2, calls("ws_category.php"));
		host.row(0);
		host.row(1);
		assertTrue(host.current() instanceof ProduitCategory);
		// The category screen gets its id as a String extra, which the place list uses for its own
		// request.
		assertEquals("20", host.current().getIntent().getStringExtra("id"));
		assertTrue(host.texts().contains("Pizzerias"));
	}

	@Test
	public void placesOfACategoryAreCachedCallAndOpenTheirDetails() throws Exception {
		// Seeds list 10 with product 101 at quantity 3, so the first row should show 3 before any
		// tap.
		currentList("10");
		app.getSharedPreferences("MyPrefsFile", 0).edit().putString("User_Id", "1").commit();
		inCart("101", "10", "3", "9.50");
		AppHost host = new AppHost();
		host.start(ProduitCategory.class, "id", "20", "name", "Pizzerias");
		assertTrue(host.texts().contains("Pizzeria du Port \u2605\u2605\u2605\u2605"));
		assertEquals(View.INVISIBLE, host.inRow(1, "button").getVisibility());
		ProductModel products = new ProductModel(app);
		products.open();
		// The first place fetch fills the local store: 2 places for category 20 and 2 gallery
		// images for product 101.
		assertEquals(2, products.getCategoryItems("20").getCount());
		products.close();
		GalleryModel gallery = new GalleryModel(app);
		gallery.open();
		assertEquals(2, gallery.getAllItems("101").getCount());
		gallery.close();
		int before = calls("ws_product_category.php");
		new AppHost().start(ProduitCategory.class, "id", "20", "name", "Pizzerias");
		// A second start of the same category makes no request, so its rows come from the store.
		assertEquals(before, calls("ws_product_category.php"));
		// Added to the cart after loading, with quantity 6; the rows only reflect it after the
		// refresh below.
		inCart("102", "10", "6", "14.00");
		host.click("refresh");
		assertEquals(before + 1, calls("ws_product_category.php"));
		assertEquals("3", ((TextView) ((android.widget.ListView) host.view("list")).getChildAt(0).findViewById(R.id.Quanity)).getText().toString());
		// "+" on one row and "-" on the next, both before the first change is written.
		host.whileTasksWait(() -> {
			host.inRow(0, "DecrementButton").performClick();
			host.inRow(1, "IncrementButton").performClick();
		});
		// Going by the code, the Decrement button raises the quantity and the Increment button
		// lowers it. Row 0 goes 3 to 4 and row 1 goes 6 to 5, and each row writes its own quantity
		// even though both taps ran before either write.
		assertEquals(4, cartQty("101", "10"));
		assertEquals(5, cartQty("102", "10"));
		// The total stays empty on this screen after quantity changes.
		assertEquals("", ((TextView) host.view("total")).getText().toString());
		host.click("ght");
		assertTrue(host.current() instanceof PreListProducts);
		host.current().finish();
		host.settle();

		// On this row the add button starts a phone call rather than adding to the cart;
		// host.outside records intents sent outside the app.
		host.clickInRow(0, "addbutton");
		assertEquals("tel:0495700001", host.outside.get(0).getData().toString());
		// Row 1 opens plain details and row 0 opens the promotion screen, which is the distinction
		// the rebuilt rows must keep.
		host.row(1);
		assertTrue(host.current() instanceof MyProductDetails);
		host.current().finish();
		host.settle();
		// A product put in a list from the list picker rebuilds the rows; the promoted one still
		// opens its promotion.
		org.robolectric.Shadows.shadowOf(host.current()).callOnActivityResult(0, android.app.Activity.RESULT_OK,
				new Intent().putExtra("PreListAdded", "102").putExtra("ItemPosition", 1));
		// Lets the rebuild from the list-picker result run before row 0 is tapped.
		host.settle();
		host.row(0);
		assertTrue(host.current() instanceof MyProductPromo);
	}

	@Test
	public void placeDetailsShowGalleryMapContactsAndAddToTheList() throws Exception {
		currentList("5");
		AppHost host = new AppHost();
		host.start(ProduitCategory.class, "id", "21", "name", "Poissons");
		host.row(0);
		assertTrue(host.texts().contains("La Marée"));
		// Two pager pages, matching the two gallery images the server sends for this place.
		assertEquals(2, ((ViewPager) host.view("pager")).getAdapter().getCount());
		assertEquals(41.5899, ((MapView) host.view("map")).getMap().markers.get(0).position.latitude, 1e-9);
		host.click("phonebtn");
		assertEquals("tel:0495700003", host.outside.get(0).getData().toString());
		host.click("emailbtn");
		// The email button wraps its send intent in a chooser, so the address is read from the
		// chooser's EXTRA_INTENT.
		assertEquals("maree@example.org", host.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		host.click("favorisbtn");
		assertTrue(host.texts().contains("Article ajouté à vos favoris"));
		// Adding through the favourites button stores the product at quantity 0, which is why 0
		// rather than -1 is expected.
		assertEquals(0, cartQty("103", "5"));
	}

	@Test
	public void promotedPlaceDetailsShowTheirTimeAndAddToTheList() throws Exception {
		currentList("6");
		AppHost host = new AppHost();
		host.start(ProduitCategory.class, "id", "20", "name", "Pizzerias");
		host.row(0);
		assertTrue(host.current() instanceof MyProductPromo);
		// The promotion screen shows the time left in days, hours and minutes.
		assertTrue(host.texts().contains("Reste : 3j 04hrs 30min"));
		assertEquals(9.2795, ((MapView) host.view("map")).getMap().markers.get(0).position.longitude, 1e-9);
		host.click("websitebtn");
		assertEquals("http://www.pizzeria-du-port.example", host.outside.get(0).getData().toString());
		host.click("favorisbtn");
		// As on plain details, the favourites button puts the promoted place in list 6 at quantity
		// 0.
		assertEquals(0, cartQty("101", "6"));
	}

	@Test
	public void productDetailsCartControlsChangeTheQuantityTotalAndBadge() throws Exception {
		currentList("7");
		app.getSharedPreferences("MyPrefsFile", 0).edit().putString("User_Id", "1").commit();
		// A row for the same product in another list, which is used at the end to show that
		// changes stay in list 7.
		inCart("105", "other", "4", "7.90");
		AppHost host = new AppHost();
		// Opening the category first loads its places, including product 105, into the store
		// before its details are started.
		host.start(ProduitCategory.class, "id", "23", "name", "Boutiques");
		host.start(ProduitDetailsActivity.class, "id", "105");
		host.click("addbutton");
		assertEquals(1, cartQty("105", "7"));
		host.click("DecrementButton");
		assertEquals(2, cartQty("105", "7"));
		// Two of product 105 at 7.90 gives the total 15.8€; the value is printed as a double, so
		// there is no trailing zero.
		assertEquals("15.8\u20ac", ((TextView) host.view("total")).getText().toString());
		host.click("IncrementButton");
		assertEquals(1, cartQty("105", "7"));
		// The badge shows the list's item count, which is back to 1 at this point.
		assertTrue(host.texts().contains("1"));
		host.click("DecrementButton");
		// The Decrement first takes the quantity to 2, so the picker removal starts from a real
		// row.
		removeWithThePickerAndAddAgain(host);
		assertEquals(1, cartQty("105", "7"));
		assertEquals("1", ((TextView) host.view("Quanity")).getText().toString());
		assertEquals(4, cartQty("105", "other"));
	}

	@Test
	public void zoomShowsTheImage() throws Exception {
		AppHost host = new AppHost();
		String url = "http://localhost:" + AppHost.server().port() + "/img/place3.png";
		host.start(UserImageZooming.class, "image", url);
		ImageView snoop = (ImageView) host.view("snoop");
		// The image loads asynchronously from the test server, so the loop settles up to 50 times
		// until a drawable appears, and the assertion below fails if none does.
		for (int i = 0; i < 50 && snoop.getDrawable() == null; i++) {
			host.settle();
		}
		assertNotNull(snoop.getDrawable());
		assertTrue(host.texts().contains("[image " + url + "]"));
	}

	/**
	 * Taps scan, types the code into the edit field and confirms with button1.
	 */
	private static void scan(AppHost host, String code) {
		host.click("scan");
		host.type("edit", code);
		host.click("button1");
	}

	@Test
	public void aScannedCodeOpensItsProductAndAnUnknownOneIsSaid() throws Exception {
		AppHost host = new AppHost();
		host.start(ScanActivity.class);
		scan(host, "3700000000103");
		assertTrue(host.current() instanceof DetailScanActivity);
		assertTrue(host.texts().contains("La Marée"));
		// Finishing the detail screen returns to the scanner for the second scan.
		host.current().finish();
		host.settle();
		// A code with no matching product keeps the scanner open and shows the not-found message.
		scan(host, "123");
		assertTrue(host.texts().contains("Ce produit n'existe pas"));
	}

	@Test
	public void newProductsAddToTheListWithTotalAndBadgeAndOpenTheirDetails() throws Exception {
		currentList("8");
		// Deleting NEWSDB makes this screen fetch from the server, which fills the store that the
		// reload after NewsDetailActivity reads.
		app.deleteDatabase("NEWSDB");
		AppHost host = new AppHost();
		host.start(NouveautyActivity.class);
		assertTrue(host.texts().contains("La Marée"));
		host.clickInRow(1, "addbutton");
		assertEquals(1, cartQty("103", "8"));
		// One of product 103 at 22.00 gives 22.0€.
		assertEquals("22.0\u20ac", ((TextView) host.view("total")).getText().toString());
		assertTrue(host.texts().contains("1"));
		// The picker sets the row it was opened on, though another row is drawn meanwhile; the
		// next product added goes in at 1.
		host.clickInRow(1, "ScrollButton");
		// Rebinding row 2 while the dialog is open checks that the chosen 5 goes to row 1, where
		// the picker was opened, and not to the last row drawn.
		host.redraw(2);
		((android.app.AlertDialog) host.dialog()).getListView().performItemClick(null, 5, 5);
		host.settle();
		assertEquals(5, cartQty("103", "8"));
		host.clickInRow(2, "addbutton");
		// The add uses 1, not the 5 just picked on the other row.
		assertEquals(1, cartQty("105", "8"));
		host.whileTasksWait(() -> {
			host.inRow(1, "DecrementButton").performClick();
			host.inRow(2, "DecrementButton").performClick();
		});
		// The concurrent taps move 103 from 5 to 6 and 105 from 1 to 2, and neither overwrites the
		// other.
		assertEquals(6, cartQty("103", "8"));
		assertEquals(2, cartQty("105", "8"));
		host.row(0);
		assertTrue(host.current() instanceof NewsDetailActivity);
		assertTrue(host.texts().contains("Pizzeria du Port"));
		host.click("addbutton");
		host.click("DecrementButton");
		removeWithThePickerAndAddAgain(host);
		// The sequence add, Decrement, picker 0 and add leaves product 101 at 1.
		assertEquals(1, cartQty("101", "8"));
		assertEquals("1", ((TextView) host.view("Quanity")).getText().toString());
		// This tap writes 2, which the reloaded list must show on row 0.
		host.click("DecrementButton");
		// Back on the list, which reloads from the store the first fetch filled.
		host.current().finish();
		host.settle();
		assertEquals("2", ((TextView) host.inRow(0, "Quanity")).getText().toString());
		// "Existing list?" picks a list for the row whose add was tapped.
		AccountUtils.setApplicationIsLeaft(host.current(), 1);
		host.clickInRow(2, "addbutton");
		host.redraw(1);
		host.dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
		// Even after row 1 is redrawn, the positive button opens the next screen for row 2's
		// product (105).
		assertEquals("105", host.current().getIntent().getStringExtra("id_product"));
		host.current().finish();
		host.settle();
	}

	@Test
	public void aNewProductChosenThroughTheListPickerIsTheOneAdded() throws Exception {
		AppHost host = new AppHost();
		host.start(NouveautyActivity.class);
		host.clickInRow(2, "addbutton");
		// Stands in for the list picker the add opened by returning list 9 and the row position
		// taken from the picker's own "position" extra, so the result is tied to row 2.
		host.current().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("PreListAdded", "9")
				.putExtra("ItemPosition", host.current().getIntent().getIntExtra("position", 0)));
		currentList("9");
		host.current().finish();
		host.settle();
		CartModel cart = new CartModel(app);
		cart.open();
		Cursor c = cart.getPreListProducts("9");
		// List 9 now holds row 2's product, which shows the position carried through the result
		// picks the product that gets added.
		assertEquals("Boutique Corsica", c.getString(c.getColumnIndex("titre")));
		cart.close();
	}
}
