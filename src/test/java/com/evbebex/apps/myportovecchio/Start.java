package com.evbebex.apps.myportovecchio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app in the Robolectric host against the stub shop
 * server, from the launcher activity or the one named first in -Dstart, applies the taps named
 * after it, prints each screen's activity and visible texts, and writes target/screen.png.
 * Taps: row:N (list row N), click:ID (a view by its id name or a button's label), type:ID=TEXT, ok and cancel (the
 * dialog's buttons); extra:KEY=VALUE gives the activity named before it an extra, and a later
 * activity name opens that screen on top, as am start does. user:ID, given first, stands in for
 * the sign-in this program does not contain: it stores ID as User_Id in MyPrefsFile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		// Native graphics set up their JNI class table on first use: done here, on the main
		// thread, before image loads on background threads need it.
		byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/ic_launcher.png"));
		Bitmap warm = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
		warm.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(warm.getByteCount()));
		String[] args = System.getProperty("start", "").trim().split("\\s+");
		AppHost host = new AppHost();
		host.onLeave = Start::print;
		Intent intent = null;
		int i = 0;
		if (args[0].startsWith("user:")) {
			// Stands in for the sign-in this program does not contain: the customer id is stored
			// where the screens read it, as that sign-in would leave it.
			RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
					.putString("User_Id", args[0].substring(5)).commit();
			i = 1;
		}
		if (i == args.length || args[i].isEmpty()) {
			intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
			i = args.length;
		}
		for (; i <= args.length; i++) {
			String a = i < args.length ? args[i] : "";
			if (a.startsWith("extra:")) {
				String[] kv = a.substring(6).split("=", 2);
				intent.putExtra(kv[0], kv[1]);
				continue;
			}
			if (intent != null) {
				host.start(intent);
				print(host);
				intent = null;
			}
			if (i == args.length) {
				break;
			}
			if (!a.matches("(row|click|type):.*|ok|cancel")) {
				intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity(a.replaceFirst("^open:", "")));
				continue;
			}
			System.out.println("-- " + a);
			if (a.startsWith("row:")) {
				host.row(Integer.parseInt(a.substring(4)));
			} else if (a.startsWith("click:")) {
				host.click(a.substring(6));
			} else if (a.startsWith("type:")) {
				String[] kv = a.substring(5).split("=", 2);
				host.type(kv[0], kv[1]);
			} else {
				host.dialogButton(a.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			}
			print(host);
		}
		if (host.current() == null) {
			System.out.println("no screen left to draw");
			return;
		}
		View root = host.dialog() != null ? host.dialog().getWindow().getDecorView() : host.current().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}

	private static String activity(String name) {
		String base = Start.class.getPackage().getName();
		for (String pkg : new String[] { "", "user.", "recent." }) {
			try {
				Class.forName(base + "." + pkg + name);
				return base + "." + pkg + name;
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		return name;
	}

	private static void print(AppHost host) {
		Activity a = host.current();
		System.out.println("== " + (a == null ? "(no screen)" : a.getClass().getSimpleName()) + (host.dialog() != null ? " (dialog)" : ""));
		for (Intent i : host.outside) {
			System.out.println("   -> " + i.getAction() + (i.getData() != null ? " " + i.getData() : ""));
		}
		host.outside.clear();
		for (String t : host.texts()) {
			System.out.println("   " + t.replace('\n', ' '));
		}
	}
}
