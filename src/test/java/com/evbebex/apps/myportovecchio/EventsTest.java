/*
 * Robolectric tests for event categories and event lists, event details, the "Les petits plus"
 * items and the weather screen, using helpers imported from CatalogueTest. The private helpers tap
 * a row of the ribbon menu with raw touch events, count the rows of the event list, and set a date
 * field through its date picker dialog. Two tests make a second start of a screen and compare
 * server call counts to show that data was read from the local store.
 */
package com.evbebex.apps.myportovecchio;

import static com.evbebex.apps.myportovecchio.CatalogueTest.calls;
import static com.evbebex.apps.myportovecchio.CatalogueTest.cartQty;
import static com.evbebex.apps.myportovecchio.CatalogueTest.currentList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evbebex.apps.myportovecchio.recent.EventDetails;
import com.evbebex.apps.myportovecchio.recent.EventsCategories;
import com.evbebex.apps.myportovecchio.recent.EventsList;
import com.evbebex.apps.myportovecchio.recent.MeteoView;
import com.evbebex.apps.myportovecchio.recent.MyRecetteActivity;
import com.evbebex.apps.myportovecchio.user.NewAutreActivity;
import com.evbebex.apps.myportovecchio.user.RecetteActivity;
import com.google.android.gms.maps.MapView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 26 to 30: events, Les petits plus, item pages and the weather. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@org.junit.After
	public void drain() {
		// Runs after every test, failed or not.
		AppHost.drain();
	}

	/** Taps a row of the ribbon menu, which takes touches rather than item clicks. */
	private static void ribbon(AppHost host, int row) {
		// The ribbon list is looked up only after Shut has been tapped; getChildAt counts visible
		// children only, so the row must be on screen.
		host.click("Shut");
		ListView menu = (ListView) host.view("rbm_listview");
		View item = menu.getChildAt(row);
		// Touches land on the centre of the child view, in the list's own coordinates.
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// DOWN and then UP 50 ms later at the same point reads as a tap, which is what the ribbon
		// menu reacts to.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.settle();
	}

	private static int events(AppHost host) {
		// ListView.getCount counts adapter rows, including any header or footer views.
		return ((ListView) host.view("list")).getCount();
	}

	/** Picks a date in the dialog a DU or AU field opens, days from today. */
	private static void pick(AppHost host, String field, int days) {
		host.click(field);
		// Calendar.add carries over month and year ends, so for example 9 days from the 28th lands
		// in the next month. The month is 0-based in both Calendar and updateDate, so it is passed
		// through unchanged.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Takes the most recently shown dialog, which is the date picker the field tap just
		// opened.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void eventCategoriesFromTheMenuOpenTheirEvents() throws Exception {
		AppHost host = new AppHost();
		host.start(UserMenuActivity.class);
		host.row(2);
		assertTrue(host.current() instanceof EventsCategories);
		// Each category label ends with its event count in brackets.
		assertTrue(host.texts().contains("Concerts (3)"));
		host.row(0);
		assertTrue(host.current() instanceof EventsList);
		// The category's id is passed to the events screen as a String extra.
		assertEquals("1", host.current().getIntent().getStringExtra("id"));
		assertTrue(host.texts().contains("Jazz sur le port"));
	}

	@Test
	public void presetsAndADuAuRangeLoadTheirEventsAfterAFailedLoad() throws Exception {
		AppHost host = new AppHost();
		// The old proxy port is kept so the finally block can put it back even if the start
		// throws.
		String port = System.getProperty("http.proxyPort");
		// Pointing http.proxyPort at port 1 makes the first load fail, so the list starts empty.
		System.setProperty("http.proxyPort", "1");
		try {
			host.start(EventsList.class, "id", "1", "title", "Concerts");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// No rows after the failed load; the date range below has to load on its own.
		assertEquals(0, events(host));
		pick(host, "date1", 9);
		pick(host, "date2", 12);
		// Only one Concerts event falls between 9 and 12 days from today.
		assertEquals(1, events(host));
		assertTrue(host.texts().contains("Polyphonies corses"));

		host.start(EventsList.class, "id", "1", "title", "Concerts");
		// A fresh start with the network back shows all 3 Concerts events.
		assertEquals(3, events(host));
		// Ribbon row 5 is a preset range that leaves a single event.
		ribbon(host, 5);
		assertEquals(1, events(host));
		assertTrue(host.texts().contains("Festival d'été"));
	}

	@Test
	public void eventDetailsShowTitlePagerMapAndContacts() throws Exception {
		AppHost host = new AppHost();
		host.start(EventsList.class, "id", "1", "title", "Concerts");
		host.row(0);
		assertTrue(host.current() instanceof EventDetails);
		assertTrue(host.texts().contains("Jazz sur le port"));
		// The event title appears in textView1 as well as elsewhere on screen.
		assertEquals("Jazz sur le port", ((android.widget.TextView) host.view("textView1")).getText().toString());
		assertEquals(2, ((ViewPager) host.view("pager")).getAdapter().getCount());
		// The map marker is placed at the event's latitude.
		assertEquals(41.5915, ((MapView) host.view("map")).getMap().markers.get(0).position.latitude, 1e-9);
		host.click("phonebtn");
		assertEquals("tel:0495701001", host.outside.get(0).getData().toString());
	}

	@Test
	public void lesPetitsPlusAreCachedAndAnItemIsAddedToTheList() throws Exception {
		// List "R" is made current so the favourites tap below has a list to write into.
		currentList("R");
		AppHost host = new AppHost();
		host.start(UserMenuActivity.class);
		// Menu row 5 opens the "Les petits plus" screen.
		host.row(5);
		assertTrue(host.current() instanceof NewAutreActivity);
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("Spécialités", "Randonnées")));
		int before = calls("ws_recette.php");
		new AppHost().start(NewAutreActivity.class);
		// The second start makes no ws_recette.php request, so the items come from the store the
		// first start filled.
		assertEquals(before, calls("ws_recette.php"));
		host.row(1);
		// Row 1 and then row 2 reach item 32 on MyRecetteActivity.
		host.row(2);
		assertTrue(host.current() instanceof MyRecetteActivity);
		assertTrue(host.texts().contains("Gâteau au brocciu"));
		host.click("favorisbtn");
		assertTrue(host.texts().contains("Article ajouté à vos favoris"));
		// As with places, the favourites button stores the item at quantity 0.
		assertEquals(0, cartQty("32", "R"));
		// An item the server sends without its contacts leaves them disabled.
		host.start(MyRecetteActivity.class, "id", "39");
		// Item 39 is sent without contacts, so its phone button stays disabled.
		assertFalse(host.view("phonebtn").isEnabled());
	}

	@Test
	public void theOlderItemPageShowsItsImagesWithTheIndicator() throws Exception {
		AppHost host = new AppHost();
		host.start(RecetteActivity.class, "id", "32", "name", "Fiadone");
		assertTrue(host.texts().contains("Gâteau au brocciu"));
		ViewPager pager = (ViewPager) host.view("pager");
		// Two pager pages, one for each image of item 32.
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(host.view("indicator") instanceof CirclePageIndicator);
	}

	@Test
	public void meteoOpensFromTheLesPetitsPlusHeader() throws Exception {
		AppHost host = new AppHost();
		host.start(NewAutreActivity.class);
		// Row 0 of the items screen is the weather header, and it opens MeteoView.
		host.row(0);
		assertTrue(host.current() instanceof MeteoView);
		// The forecast list has five rows.
		assertEquals(5, ((ListView) host.view("list")).getCount());
		assertTrue(host.texts().contains("Ensoleillé  16° / 27°"));
	}
}
