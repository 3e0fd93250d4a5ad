/*
 * Tests ReductionActivity, opened from the main menu after registering a card. They cover the
 * discount percentages, the card number, the free-pint count, the screen when the server knows no
 * card, taking a free pint at a chosen pub, a pint request that fails, and the card info screen
 * infodiscActivity.
 */
package PrivaNor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DiscountTest extends AppTest {
	ReductionActivity discount() throws Exception {
		ReductionActivity screen = fromMenu(R.id.menu_sale, ReductionActivity.class);
		// The loading dialog can close before the last task has posted its results, so awaitTasks
		// follows.
		idleUntil(() -> !screen.dialog.isShowing());
		awaitTasks();
		return screen;
	}

	static String text(ReductionActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void discountShowsPercentagesCardAndFreePints() throws Exception {
		registerWithCard("916", "1000001");
		ReductionActivity screen = discount();
		assertEquals("10 % ", text(screen, R.id.textView3));
		assertEquals("5 % ", text(screen, R.id.textView7));
		// The screen must show the same card text that registerWithCard stored locally.
		assertEquals(card().getcart_reduction(), text(screen, R.id.textView5));
		assertEquals("2", text(screen, R.id.button2));
	}

	@Test
	public void withoutACardOnTheServerItSaysSoAndHidesInfo() throws Exception {
		registerWithCard("916", "5000001");
		StubServer.restart(); // the stand-in keeps no state: now it knows no card for this phone
		ReductionActivity screen = discount();
		assertEquals("У\u00a0вас\u00a0нет\u00a0дисконтной\u00a0карты", text(screen, R.id.textView5));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void freePintIsTakenAtTheChosenPub() throws Exception {
		registerWithCard("916", "1000003");
		ReductionActivity screen = discount();
		screen.findViewById(R.id.button2).performClick();
		AlertDialog pubs = dialog();
		// Pub names are list items, so index 1 is the second pub, which the server log below
		// records as pub 2.
		assertEquals("Паб на Покровке", pubs.getListView().getAdapter().getItem(1));
		shadowOf(pubs.getListView()).performItemClick(1);
		AlertDialog hurray = awaitDialog();
		assertEquals("УРА!", title(hurray));
		// StubServer.LOG is read as a file; the line must name the stored user id and the chosen
		// pub.
		assertTrue(Files.readString(StubServer.LOG.toPath()).contains("free pint: user " + card().getIduser() + " at pub 2"));
		ok(hurray);
		// Confirming moves on to principal; openNext also empties the queue of started intents
		// before the screen is opened again.
		openNext(screen, principal.class);

		ReductionActivity after = discount();
		// The count drops from 2 to 0 after the pint, and a tap at 0 opens no pub list.
		assertEquals("0", text(after, R.id.button2));
		after.findViewById(R.id.button2).performClick();
		assertNull(dialog());
	}

	@Test
	public void withTheServerGoneNoPintIsPromisedAndTheScreenStillOpens() throws Exception {
		registerWithCard("916", "1000001");
		ReductionActivity screen = discount();
		screen.findViewById(R.id.button2).performClick();
		AlertDialog pubs = dialog();
		// The server is stopped after the list is shown, so it is the pub choice that fails.
		StubServer.stop();
		shadowOf(pubs.getListView()).performItemClick(0);
		awaitTasks();
		assertNull(dialog());
		assertEquals("Пинта\u00a0не\u00a0получена", ShadowToast.getTextOfLatestToast());

		// A fresh open, with the server still stopped, shows 0 rather than the earlier 2.
		assertEquals("0", text(discount(), R.id.button2));
	}

	@Test
	public void cardInfoShowsInfoDiscountAndRank() throws Exception {
		registerWithCard("916", "1000001");
		ReductionActivity screen = discount();
		Button info = screen.findViewById(R.id.button1);
		assertEquals(View.VISIBLE, info.getVisibility());
		info.performClick();
		infodiscActivity card = openNext(screen, infodiscActivity.class);
		idleUntil(() -> !card.dialog.isShowing());
		assertEquals("Скидка 10% на всё меню, ещё 5% по будням до 18:00", ((TextView) card.findViewById(R.id.textView2)).getText().toString());
		assertEquals("10", ((TextView) card.findViewById(R.id.textView4)).getText().toString());
		assertEquals("Серебряный", ((TextView) card.findViewById(R.id.textView6)).getText().toString());
	}
}
