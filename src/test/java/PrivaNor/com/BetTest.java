/*
 * Tests the betting screen parie after registering a user with a card. They cover the shown event,
 * sending a bet and its confirmation, the history screen historyparie, an event with no comment, a
 * closed event, and the chatservice timer. Tests that swap the server's events.tsv feed restart it
 * in finally, so later tests see the usual feed.
 */
package PrivaNor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BetTest extends AppTest {
	parie betScreen() throws Exception {
		parie bet = open(parie.class, new Intent(app, parie.class));
		// parie keeps its dialog up while it loads, so a closed dialog means the event fields are
		// filled.
		idleUntil(() -> !bet.dialog.isShowing());
		return bet;
	}

	/**
	 * Spinner positions are goal counts, since item 0 is "0"; positions 2 and 1 therefore give the
	 * "2" and "1" in the confirmation. Any older dialog is skipped by awaitDialog.
	 */
	AlertDialog bet(parie screen, int goals1, int goals2) throws Exception {
		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(goals1);
		((Spinner) screen.findViewById(R.id.spinner2)).setSelection(goals2);
		screen.findViewById(R.id.button2).performClick();
		return awaitDialog();
	}

	@Test
	public void lastEventIsShownAndABetIsSent() throws Exception {
		registerWithCard("916", "7000001");
		parie screen = betScreen();
		assertEquals("Зенит", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
		assertEquals("Локомотив", ((TextView) screen.findViewById(R.id.textView4)).getText().toString());
		assertEquals("Суббота, 20 декабря, 19:00", ((EditText) screen.findViewById(R.id.editText1)).getText().toString());
		Spinner goals = screen.findViewById(R.id.spinner1);
		assertEquals("0", goals.getAdapter().getItem(0).toString());
		AlertDialog sent = bet(screen, 2, 1);
		assertEquals("Ставка оформлена", title(sent));
		assertEquals("Зенит 2 <---> Локомотив 1", message(sent));

		sent.dismiss();
		// The first dialog was dismissed, so dialog() can return null only if the failed bet
		// showed no new one.
		StubServer.stop(); // the next bet does not reach the server
		screen.findViewById(R.id.button2).performClick();
		awaitTasks();
		assertNull(dialog());
		// The expected text uses non-breaking spaces, so it must match the app's string exactly.
		assertEquals("Ставка\u00a0не\u00a0оформлена", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyListsTheBetsWithTheirResult() throws Exception {
		registerWithCard("916", "7000002");
		parie screen = betScreen();
		bet(screen, 0, 3).dismiss();
		// Holds the history load so that the list can be checked before the load's results reach
		// the UI thread.
		CountDownLatch hold = holdTasks();
		screen.findViewById(R.id.button1).performClick();
		historyparie history = openNext(screen, historyparie.class);
		ListView list = history.findViewById(R.id.listView1);
		runHeldTasks(hold);
		// Run right after the release, this catches a load that changed the adapter's data from
		// the worker thread.
		assertListInStep(list);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Зенит  0  Локомотив 3\nСуббота, 20 декабря, 19:00\nМатч не сыгран ", list.getAdapter().getItem(0).toString());
	}

	@Test
	public void aBetOnAnEventWithoutACommentIsTakenAndKeptInTheHistory() throws Exception {
		// A one-event feed whose fourth field is empty, which is why the history line asserted
		// below has an empty middle line.
		StubServer.restartWith("events.tsv", "3\tДинамо\tРубин\t\tYes\t\t\n");
		try {
			registerWithCard("916", "7000004");
			parie screen = betScreen();
			assertEquals(View.VISIBLE, screen.findViewById(R.id.button2).getVisibility());
			assertEquals("Ставка оформлена", title(bet(screen, 1, 1)));
			screen.findViewById(R.id.button1).performClick();
			historyparie history = openNext(screen, historyparie.class);
			idleUntil(() -> !history.dialog.isShowing());
			ListView list = history.findViewById(R.id.listView1);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("Динамо  1  Рубин 1\n\nМатч не сыгран ", list.getAdapter().getItem(0).toString());
		} finally {
			StubServer.restart();
		}
	}

	@Test
	public void closedEventHidesTheBettingControls() throws Exception {
		registerWithCard("916", "7000003");
		// The feed is swapped only after registering, so only parie's own load sees the closed
		// event.
		StubServer.restartWith("events.tsv", "1\tСпартак\tЦСКА\tДерби\tNo\t2\t1\n");
		try {
			parie screen = betScreen();
			// Every betting control must be hidden, while the history button stays reachable.
			for (int id : new int[] { R.id.spinner1, R.id.spinner2, R.id.button2, R.id.editText1, R.id.textView2 }) {
				assertEquals(View.INVISIBLE, screen.findViewById(id).getVisibility());
			}
			assertEquals(View.VISIBLE, screen.findViewById(R.id.button1).getVisibility());
		} finally {
			StubServer.restart();
		}
	}

	@Test
	public void chatserviceLogsOnItsTimerAndStopsTestservice() throws Exception {
		ServiceController<chatservice> service = Robolectric.buildService(chatservice.class, new Intent(app, chatservice.class))
				.create().startCommand(0, 1);
		// startCommand ran onStartCommand once, and by then testservice must already have been
		// asked to stop.
		assertEquals(testservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The timer's log line may arrive only after a delay, hence the polling.
		idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> "Service working".equals(log.msg)));
		service.destroy();
		// destroy must log before it returns, so no wait is needed here.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "Service destroying".equals(log.msg)));
	}
}
