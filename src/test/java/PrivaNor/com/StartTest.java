/*
 * Checks the launch path: the launcher resolves to PrivanorActivity, starting the app twice leaves
 * one card row with verif 0, and the back key shows a dialog whose OK starts PrivanorActivity
 * again.
 */
package PrivaNor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void launcherOpensMainWithOneCardRowAndBackShowsItsDialog() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		assertEquals(PrivanorActivity.class.getName(), launcher.activityInfo.name);

		PrivanorActivity first = startApp();
		// A second start must not add a second row to CarteDB.
		startApp();
		CarteDB db = new CarteDB(app);
		assertEquals(1, db.nbre_saving());
		assertEquals(0, card().getverif());

		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog back = dialog();
		assertTrue(shadowOf(back).getMessage().toString().startsWith("Невозможно, чтобы вернуться"));
		ok(back);
		assertEquals(PrivanorActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}
}
