package com.evbebex.apps.myportovecchio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import shopstub.ShopServer;

/**
 * Runs the app in the Robolectric host as Android would: starts activities, follows the ones they
 * start (delivering results back), runs the services they start, and idles the main looper until
 * the app's background work is done. Shared by the tests and the start command.
 */
public final class AppHost {

	private static ShopServer server;
	/** AsyncTasks run one after another, as on a device, on a thread that counts what is pending. */
	private static final java.util.concurrent.atomic.AtomicInteger PENDING = new java.util.concurrent.atomic.AtomicInteger();
	private static final java.util.concurrent.ExecutorService SERIAL = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AsyncTask");
		t.setDaemon(true);
		return t;
	});
	/** A task that threw, which on a device ends the app; drain() fails the test with it. */
	private static volatile RuntimeException crash;
	private static final java.util.concurrent.Executor TASKS = r -> {
		PENDING.incrementAndGet();
		SERIAL.execute(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				crash = e;
			} finally {
				PENDING.decrementAndGet();
			}
		});
	};
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Deque<Intent> startedFor = new ArrayDeque<>();
	/** Intents the app started that are not its own screens (dialer, mail, settings, share). */
	public final List<Intent> outside = new ArrayList<>();
	/** Called with the screen about to be left, before the host moves on. */
	public java.util.function.Consumer<AppHost> onLeave = h -> { };

	public static synchronized ShopServer server() throws Exception {
		if (server == null) {
			server = ShopServer.start();
		}
		return server;
	}

	public AppHost() throws Exception {
		server();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(TASKS);
		// The host is a phone with a rear camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
	}

	/** Starts a screen with string extras given as key, value pairs. */
	public Activity start(Class<? extends Activity> cls, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return start(i);
	}


	public Activity start(Intent intent) {
		push(intent, null);
		settle();
		return current();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, Intent forResult) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			stack.push(Robolectric.buildActivity(cls, intent).setup());
			startedFor.push(forResult == null ? new Intent() : forResult);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the looper until no app thread works and no started or finished screen is pending. */
	public void settle() {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (follow()) {
				continue;
			}
			if (!busy() && shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (!busy() && !follow()) {
					return;
				}
			}
			sleep(30);
		}
	}

	/** Lets the app's background work end, so that none of it runs into the next test. */
	public static void drain() {
		long end = System.currentTimeMillis() + 30000;
		while (busy() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(30);
		}
		RuntimeException e = crash;
		crash = null;
		if (e != null) {
			throw e;
		}
	}

	/** Opens a started screen, or goes back from a finished one; true when something moved. */
	private boolean follow() {
		Activity top = current();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			if (top != null) {
				onLeave.accept(this);
			}
			boolean forResult = false;
			if (top != null) {
				ShadowActivity.IntentForResult r = shadowOf(top).peekNextStartedActivityForResult();
				if (r != null && r.intent.filterEquals(next)) {
					shadowOf(top).getNextStartedActivityForResult();
					forResult = true;
				}
			}
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				push(next, forResult ? next : null);
			} else {
				outside.add(next);
			}
			return true;
		}
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			return true;
		}
		if (top != null && top.isFinishing() && UpNavigation.pending != null) {
			onLeave.accept(this);
			up(UpNavigation.pending);
			UpNavigation.pending = null;
			return true;
		}
		if (top != null && top.isFinishing()) {
			onLeave.accept(this);
			ActivityController<? extends Activity> done = stack.pop();
			Intent request = startedFor.pop();
			done.pause().stop().destroy();
			Activity below = current();
			if (below != null) {
				if (request.getComponent() != null) {
					shadowOf(below).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				}
				stack.peek().resume();
			}
			return true;
		}
		return false;
	}

	/**
	 * Up clears the screens above the parent; a singleTop parent gets the intent, any other is
	 * started anew, as with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void up(Intent parent) {
		String name = parent.getComponent().getClassName();
		while (!stack.isEmpty() && !current().getClass().getName().equals(name)) {
			startedFor.pop();
			stack.pop().pause().stop().destroy();
		}
		try {
			boolean singleTop = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(parent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
			if (!stack.isEmpty() && singleTop) {
				stack.peek().newIntent(parent).resume();
				return;
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (!stack.isEmpty()) {
			startedFor.pop();
			stack.pop().pause().stop().destroy();
		}
		push(parent, null);
	}

	private static boolean busy() {
		if (PENDING.get() > 0) {
			return true;
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement f : t.getValue()) {
				String c = f.getClassName();
				if (c.startsWith("com.evbebex.apps") || c.startsWith("com.androidquery")) {
					return true;
				}
			}
		}
		return false;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A view by its id name (the app's, else Android's), else by the label of a button. */
	public View view(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
		View v = current().findViewById(id != 0 ? id : RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android"));
		if (v == null) {
			ArrayList<View> found = new ArrayList<>();
			current().getWindow().getDecorView().findViewsWithText(found, idName, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			v = found.isEmpty() ? null : found.get(0);
		}
		return v;
	}

	public void click(String idName) {
		view(idName).performClick();
		settle();
	}

	public void type(String idName, String text) {
		((EditText) view(idName)).setText(text);
	}

	/** Taps row n of the first list on the screen. */
	public void row(int n) {
		AdapterView<?> list = firstList(current().getWindow().getDecorView());
		View row = rowView(list, n);
		// A header or footer with a click listener of its own takes the tap, as on a device.
		if (row != null && row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
		}
		settle();
	}

	/** Row n of a list, scrolled into view first when it is off screen. */
	private View rowView(AdapterView<?> list, int n) {
		if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
			list.setSelection(n);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	/** Taps the view with that id name inside row n of the first list on the screen. */
	public void clickInRow(int n, String idName) {
		inRow(n, idName).performClick();
		settle();
	}

	/** The view with that id name inside row n of the first list on the screen. */
	public View inRow(int n, String idName) {
		View row = rowView(firstList(current().getWindow().getDecorView()), n);
		return row.findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** Draws row n of the first list again, as a scroll or a refresh does, and returns it. */
	public View redraw(int n) {
		AdapterView<?> list = firstList(current().getWindow().getDecorView());
		return list.getAdapter().getView(n, null, list);
	}

	/** Keeps the tasks queued from now on waiting until the returned release runs. */
	public static Runnable holdTasks() {
		java.util.concurrent.CountDownLatch go = new java.util.concurrent.CountDownLatch(1);
		TASKS.execute(() -> {
			try {
				go.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return go::countDown;
	}

	/** Runs the taps while earlier tasks still wait for the task thread, then settles. */
	public void whileTasksWait(Runnable taps) {
		Runnable release = holdTasks();
		try {
			taps.run();
		} finally {
			release.run();
		}
		settle();
	}

	/** Runs the steps with the shop server out of reach, as when the network drops. */
	public static void serverDown(Runnable steps) {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	private static AdapterView<?> firstList(View v) {
		if (v instanceof AdapterView && v.isShown()) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = firstList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The current screen's dialog, if one shows. */
	public Dialog dialog() {
		List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
		java.util.Collections.reverse(shown);
		for (Dialog d : shown) {
			android.content.Context c = d.getContext();
			while (c instanceof android.content.ContextWrapper && c != current()) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == current()) {
				return d;
			}
		}
		return null;
	}

	public void dialogButton(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		settle();
	}

	/** The texts a person sees: the dialog's if one shows, else the screen's. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		if (current() == null) {
			return out;
		}
		Dialog d = dialog();
		collect(d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof android.widget.ImageView && v.getTag(com.androidquery.util.Constants.TAG_URL) != null) {
			out.add("[image " + v.getTag(com.androidquery.util.Constants.TAG_URL) + "]");
		} else if (v instanceof android.widget.ImageButton && v.getContentDescription() != null) {
			out.add("[" + v.getContentDescription() + "]");
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
