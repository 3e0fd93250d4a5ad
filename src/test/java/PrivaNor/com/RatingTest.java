/*
 * Tests ratings. NoteListeActivity lists the ratings given, NotesActivity lists orders awaiting
 * one, and NotesClientsActivity sends kitchen and service stars with a comment. The helpers chain
 * menu, button and list taps the way a user moves between these screens. rateFirstOrder keeps the
 * rating screen in a field, so a test can follow where it leads after the answer. Other tests
 * cover a rating the server never receives and the no-network dialog for an empty pub feed or a
 * stopped server.
 */
package PrivaNor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RatingTest extends AppTest {
	/**
	 * Set whenever a rating screen is opened, so a test can later read the intents started from it
	 * with openNext.
	 */
	NotesClientsActivity rating;

	NoteListeActivity myRatings() throws Exception {
		NoteListeActivity screen = fromMenu(R.id.menu_notes, NoteListeActivity.class);
		idleUntil(() -> !screen.dialog.isShowing());
		return screen;
	}

	NotesActivity ordersToRate() throws Exception {
		NoteListeActivity ratings = myRatings();
		ratings.findViewById(R.id.button1).performClick();
		NotesActivity orders = openNext(ratings, NotesActivity.class);
		idleUntil(() -> !orders.dialog.isShowing());
		return orders;
	}

	/** Rates the first order awaiting a rating, returning the answer's dialog. */
	AlertDialog rateFirstOrder(float kitchen, float service, String comment) throws Exception {
		NotesActivity orders = ordersToRate();
		// Item 0 is the first order awaiting a rating, and tapping it opens NotesClientsActivity.
		shadowOf((ListView) orders.findViewById(R.id.listView1)).performItemClick(0);
		rating = openNext(orders, NotesClientsActivity.class);
		((RatingBar) rating.findViewById(R.id.ratingBar1)).setRating(kitchen);
		((RatingBar) rating.findViewById(R.id.ratingBar2)).setRating(service);
		((EditText) rating.findViewById(R.id.editText1)).setText(comment);
		// The star values set above come back in the list as floats, so 5 and 3 appear as 5.0 and
		// 3.0.
		rating.findViewById(R.id.button1).performClick();
		return awaitDialog();
	}

	@Test
	public void myRatingsListWithPubNamesAndATapShowsDetails() throws Exception {
		registerWithCard("916", "1000002");
		rateFirstOrder(5, 3, "Отличный стаут").dismiss();
		// The list load is held so that the list can be checked before the load's results reach
		// the UI thread.
		CountDownLatch hold = holdTasks();
		NoteListeActivity screen = fromMenu(R.id.menu_notes, NoteListeActivity.class);
		ListView list = screen.findViewById(R.id.listView1);
		runHeldTasks(hold);
		assertListInStep(list);
		idleUntil(() -> !screen.dialog.isShowing());
		assertEquals(1, list.getAdapter().getCount());
		// The item shows the pub by its name; the dialog for the tap below adds the comment to the
		// same text.
		assertTrue(list.getAdapter().getItem(0).toString().contains("Номер\u00a0заказа: C-310\nКухня: 5.0\nСервис: 3.0\nПаб: Паб на Тверской"));
		shadowOf(list).performItemClick(0);
		assertEquals("Номер\u00a0заказа: C-310\nКухня: 5.0\nСервис: 3.0\nПаб: Паб на Тверской\nКомментарий: Отличный стаут", message(dialog()));
	}

	@Test
	public void ordersAwaitingARatingListAndATapOpensTheRating() throws Exception {
		registerWithCard("916", "1000004");
		NoteListeActivity ratings = myRatings();
		CountDownLatch hold = holdTasks();
		ratings.findViewById(R.id.button1).performClick();
		NotesActivity orders = openNext(ratings, NotesActivity.class);
		ListView list = orders.findViewById(R.id.listView1);
		runHeldTasks(hold);
		assertListInStep(list);
		idleUntil(() -> !orders.dialog.isShowing());
		assertEquals(1, list.getAdapter().getCount());
		String order = list.getAdapter().getItem(0).toString();
		assertTrue(order, order.endsWith("Номер\u00a0заказа: D-404\nСумма\u00a0по\u00a0счету: 560.0\nПаб: Паб на Арбате"));
		shadowOf(list).performItemClick(0);
		Intent rate = openNext(orders, NotesClientsActivity.class).getIntent();
		assertEquals("D-404", rate.getStringExtra("order"));
		// The rating screen receives the order number and the pub id "1" as extras.
		assertEquals("1", rate.getStringExtra("bar"));
	}

	@Test
	public void ratingIsSentThenShownAndTheOrderLeavesTheList() throws Exception {
		registerWithCard("916", "1000001");
		AlertDialog thanks = rateFirstOrder(4, 5, "");
		assertEquals("Оценка\u00a0Выставлена.. Спасибо.", message(thanks));
		ok(thanks);
		// OK on the thanks dialog leads back to NoteListeActivity.
		NoteListeActivity ratings = openNext(rating, NoteListeActivity.class);
		idleUntil(() -> !ratings.dialog.isShowing());
		ListAdapter given = ((ListView) ratings.findViewById(R.id.listView1)).getAdapter();
		assertEquals(1, given.getCount());
		assertTrue(given.getItem(0).toString().contains("A-101\nКухня: 4.0\nСервис: 5.0"));
		// A new visit to the orders list leaves one order, and not A-101, so a rated order drops
		// out.
		ListAdapter left = ((ListView) ordersToRate().findViewById(R.id.listView1)).getAdapter();
		assertEquals(1, left.getCount());
		assertFalse(left.getItem(0).toString().contains("A-101"));
	}

	@Test
	public void aRatingIsConfirmedOnlyOnceTheServerHasIt() throws Exception {
		registerWithCard("916", "1000004");
		NotesActivity orders = ordersToRate();
		shadowOf((ListView) orders.findViewById(R.id.listView1)).performItemClick(0);
		rating = openNext(orders, NotesClientsActivity.class);
		// The hold keeps the send queued until the server is stopped, so the request is sure to
		// fail; no dialog may appear either before or after it.
		CountDownLatch hold = holdTasks();
		rating.findViewById(R.id.button1).performClick();
		assertNull(dialog());
		StubServer.stop(); // the rating does not reach the server
		hold.countDown();
		awaitTasks();
		assertNull(dialog());
		assertEquals("Оценка\u00a0не\u00a0выставлена", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noPubsInTheFeedOrNoServerShowsTheNoNetworkDialog() throws Exception {
		registerWithCard("916", "6000001");
		// An empty pub feed on its own must raise the no-network dialog, just as a stopped server
		// does.
		StubServer.restartWith("pubs.tsv", "");
		try {
			fromMenu(R.id.menu_notes, NoteListeActivity.class);
			assertEquals("Нет\u00a0подключения\u00a0к\u00a0сети", title(awaitDialog()));
			// Dismissed so that the second awaitDialog cannot return this dialog.
			dialog().dismiss();
			StubServer.stop();
			fromMenu(R.id.menu_notes, NoteListeActivity.class);
			assertEquals("Нет\u00a0подключения\u00a0к\u00a0сети", title(awaitDialog()));
		} finally {
			StubServer.restart();
		}
	}
}
