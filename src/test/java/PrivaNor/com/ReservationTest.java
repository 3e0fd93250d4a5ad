/*
 * Exercises the reservation list, the booking form reserv_obriens and the read-only view
 * consult_reservActivity against the server, for a user who already holds a card. reservations()
 * opens the list and waits for its loading dialog to close, and reserve() goes on from there
 * through the form to the answer dialog. The server allows three reservations per phone and stores
 * each date as noon UTC of the chosen day, which the list then shows as day-month-year.
 */
package PrivaNor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReservationTest extends AppTest {
	/**
	 * The form that the last reserve call opened, kept so that a test can press its button a
	 * second time.
	 */
	reserv_obriens form;

	ReservationActivity reservations() throws Exception {
		ReservationActivity list = fromMenu(R.id.menu_reservation, ReservationActivity.class);
		// Waits for the list's loading dialog to close before the list is handed back to the
		// caller.
		idleUntil(() -> !list.dialog.isShowing());
		return list;
	}

	/** Books a table through the list's button and returns the answer's dialog. */
	AlertDialog reserve(int pub, int persons, int day, String comment) throws Exception {
		ReservationActivity list = reservations();
		list.findViewById(R.id.button1).performClick();
		form = openNext(list, reserv_obriens.class);
		Spinner pubs = form.findViewById(R.id.spinner1);
		// Pub names arrive only after the form opens; selecting by index before all three are in
		// would pick from a shorter list.
		idleUntil(() -> pubs.getAdapter().getCount() == 3);
		Spinner people = form.findViewById(R.id.spinner2);
		assertEquals("1", people.getAdapter().getItem(0).toString());
		pubs.setSelection(pub);
		// The persons spinner starts at "1", so n persons sit at index n-1 (6 persons select index
		// 5). DatePicker months count from 0, so 11 is December, shown as Dec in the list and as
		// 12 in the answer.
		people.setSelection(persons - 1);
		((DatePicker) form.findViewById(R.id.datePicker1)).updateDate(2026, 11, day);
		((EditText) form.findViewById(R.id.editText1)).setText(comment);
		form.findViewById(R.id.button1).performClick();
		return awaitDialog();
	}

	@Test
	public void reservationsListWithPubNamesAndATapShowsOne() throws Exception {
		registerWithCard("916", "4000001");
		reserve(2, 6, 30, "день рождения").dismiss();
		CountDownLatch hold = holdTasks();
		ReservationActivity list = fromMenu(R.id.menu_reservation, ReservationActivity.class);
		ListView view = list.findViewById(R.id.listView1);
		runHeldTasks(hold);
		assertListInStep(view);
		idleUntil(() -> !list.dialog.isShowing());
		assertEquals(1, view.getAdapter().getCount());
		// Pub index 2 from reserve comes back under its name, after the date formatted as
		// day-month-year.
		assertEquals("30-Dec-2026 Паб на Тверской", view.getAdapter().getItem(0).toString());
		shadowOf(view).performItemClick(0);
		assertEquals("Дата резерва :30-Dec-2026", title(dialog()));
		assertEquals("Паб: Паб на Тверской\nКоличество человек: 6\nКомментарий: день рождения", message(dialog()));
	}

	@Test
	public void newReservationIsSentAndAppearsInTheList() throws Exception {
		registerWithCard("916", "4000002");
		AlertDialog answer = reserve(1, 4, 24, "у окна");
		assertEquals("Заказ оформлен", title(answer));
		// The answer writes the date as day/month/year with month 12, not the DatePicker's 11.
		assertEquals("С вами свяжутся через 5 минут. Спасибо.. Дата заказа : 24/12/2026", message(answer));
		ListView view = reservations().findViewById(R.id.listView1);
		assertEquals("24-Dec-2026 Паб на Покровке", view.getAdapter().getItem(0).toString());
	}

	@Test
	public void reservationPastTheLimitIsRefused() throws Exception {
		registerWithCard("916", "4000003");
		// Days 20, 21 and 22 use up the server's limit of three reservations per phone, so the
		// fourth, on day 23, must be refused.
		for (int day = 20; day < 23; day++) {
			assertEquals("Заказ оформлен", title(reserve(0, 2, day, "")));
		}
		AlertDialog refused = reserve(0, 2, 23, "");
		assertEquals("Заказ не оформлен", title(refused));
		assertEquals("Лимит\u00a0резервов\u00a0исчерпан.", message(refused));
	}

	@Test
	public void aFailedRequestAfterAReservationIsNotShownAsMade() throws Exception {
		registerWithCard("916", "4000004");
		AlertDialog made = reserve(0, 2, 26, "");
		assertEquals("Заказ оформлен", title(made));
		made.dismiss();
		// With the server stopped, pressing the same form's button again must fail with only a
		// toast, and no dialog may report the order as made.
		StubServer.stop();
		form.findViewById(R.id.button1).performClick();
		awaitTasks();
		assertNull(dialog());
		assertEquals("Заказ\u00a0не\u00a0оформлен", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the view straight from extras, with no server involved, and checks that each extra
	 * lands in its widget and that the date can't be changed.
	 */
	@Test
	public void reservationViewShowsItsExtrasReadOnly() {
		Intent intent = new Intent(app, consult_reservActivity.class).putExtra("obriens", "Паб на Арбате")
				.putExtra("date", "24-Dec-2026").putExtra("humain", "4").putExtra("commentaire", "у окна");
		consult_reservActivity view = open(consult_reservActivity.class, intent);
		assertEquals("Паб на Арбате", ((Spinner) view.findViewById(R.id.spinner1)).getSelectedItem());
		assertEquals("4", ((Spinner) view.findViewById(R.id.spinner2)).getSelectedItem());
		DatePicker date = view.findViewById(R.id.datePicker1);
		assertEquals(2026, date.getYear());
		assertEquals(11, date.getMonth());
		assertEquals(24, date.getDayOfMonth());
		assertFalse(date.isEnabled());
		assertEquals("у окна", ((EditText) view.findViewById(R.id.editText1)).getText().toString());
	}
}
