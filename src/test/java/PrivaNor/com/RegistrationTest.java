/*
 * Drives phone registration end to end under Robolectric, against the HTTP server that StubServer
 * runs on port 80, and checks what the device keeps afterwards. A test opens the formular screen
 * through the menu or openFormular, fills it, types the code the server sent, then reads the
 * stored card row through card(). The code is read back from the server's log, so fill must come
 * before typeCode. Some tests stop the server on purpose to make a request fail.
 */
package PrivaNor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {
	/**
	 * The five menu entries, in the same order as the screens array in
	 * verifiedMenuOpensEachScreen, which indexes both together, so reordering one means reordering
	 * the other.
	 */
	static final int[] MENU = { R.id.menu_news, R.id.menu_carte, R.id.menu_reservation, R.id.menu_sale, R.id.menu_notes };

	@Test
	public void newUserMenuOpensFormular() {
		PrivanorActivity main = startApp();
		for (int item : MENU) {
			chooseMenu(main, item);
			// Before registration every entry leads to formular, whichever screen it names.
			assertEquals(formular.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void rightCodeStoresTheUserStartsTestserviceAndOpensPrincipal() throws Exception {
		formular form = openFormular();
		Spinner pubs = form.findViewById(R.id.spinner1);
		assertEquals(3, pubs.getAdapter().getCount());
		assertEquals("Паб на Арбате", pubs.getAdapter().getItem(0).toString());

		fill(form, "916", "2000001", "Иван");
		// PubServer prints the code it sends to the log that smsCode scans, and that code is the
		// new user's id, which is why the row's iduser must equal it below.
		String code = StubServer.smsCode("+79162000001");
		typeCode(dialog(), code);

		carte row = card();
		assertEquals("+79162000001", row.getPhone());
		assertEquals(Integer.parseInt(code), row.getIduser());
		// verif 1 marks a confirmed phone; the other tests expect 0 for an untouched row and -1
		// for a blocked one.
		assertEquals(1, row.getverif());
		assertEquals(testservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		AlertDialog done = dialog();
		assertEquals("Запрос на карту оформлен", title(done));
		ok(done);
		openNext(form, principal.class);
	}

	@Test
	public void threeWrongCodesBlockTheApp() throws Exception {
		formular form = openFormular();
		fill(form, "916", "2000002", "Пётр");
		// The server's codes are user ids of 1001 or more (1000 plus the user count plus one), so
		// "1" never matches; three misses in a row must set verif to -1.
		for (int attempt = 1; attempt <= 3; attempt++) {
			typeCode(dialog(), "1");
			AlertDialog wrong = dialog();
			assertEquals("неправильный код... !!!", title(wrong));
			ok(wrong);
		}
		assertEquals(-1, card().getverif());

		PrivanorActivity main = startApp();
		for (int item : MENU) {
			chooseMenu(main, item);
			// A blocked app starts no screen and shows its blocking dialog for each entry, which
			// is dismissed before the next entry is tried.
			assertNull(shadowOf(main).getNextStartedActivity());
			assertEquals("ПРИЛОЖЕНИЕ заблокирован", shadowOf(dialog()).getTitle().toString());
			dialog().dismiss();
		}
	}

	@Test
	public void phoneOfWrongLengthGivesToast() throws Exception {
		formular form = openFormular();
		// The number after the operator code needs seven digits, and 200000 has six, so the form
		// refuses it and the row's verif stays 0.
		fill(form, "916", "200000", "Иван");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Неверное число символов"));
		assertEquals(0, card().getverif());
	}

	@Test
	public void validPhoneWithoutNameRegistersNothingAndLeavesNoDialogOpen() throws Exception {
		formular form = openFormular();
		// An empty name with a valid phone must end at a toast, with no code dialog left showing.
		fill(form, "916", "2000005", "");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Регистрация\u00a0не\u00a0выполнена"));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
	}

	@Test
	public void laterEntriesAreCheckedAgainAndAFailedSmsAsksForNoCode() throws Exception {
		formular form = register("916", "2000006", "Вера");
		// A second entry on the same form is checked again: the six-digit number is refused just
		// as on a first try.
		fill(form, "916", "200000", "Вера");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Неверное число символов"));

		StubServer.stop(); // the SMS request fails
		// With nothing listening, the new phone can't register, so the form shows the failure
		// toast and opens no code dialog.
		fill(form, "916", "2000007", "Вера");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Регистрация\u00a0не\u00a0выполнена"));
		assertNull(dialog());
	}

	@Test
	public void verifiedMenuOpensEachScreen() throws Exception {
		// Once the phone is confirmed, each entry opens its own screen instead of formular.
		register("916", "2000003", "Анна");
		Class<?>[] screens = { principal.class, GoogleMapsActivity.class, ReservationActivity.class,
				ReductionActivity.class, NoteListeActivity.class };
		PrivanorActivity main = startApp();
		for (int i = 0; i < MENU.length; i++) {
			chooseMenu(main, MENU[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void cardArrivesAfterBootAndOpensGatedScreens() throws Exception {
		// Registration confirms the phone, but the card number is not on the device yet, so the
		// reservation screen first asks for a discount card.
		register("916", "2000004", "Олег");
		ReservationActivity before = fromMenu(R.id.menu_reservation, ReservationActivity.class);
		assertEquals("Необходимо\u00a0оформить\u00a0дисконтную\u00a0карту", message(dialog()));
		dialog().dismiss();

		// Cleared so that the next started service is the one the boot broadcast causes, not the
		// one registration started.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric only records started services, so the test builds testservice from the
		// captured intent and runs its start command itself.
		Robolectric.buildService(testservice.class, started).create().startCommand(0, 1);
		idleUntil(() -> !"0".equals(card().getcart_reduction()));

		// PubServer issues card 770000 plus the user id when a pub was chosen; for id 1004 that is
		// 771004. The service must store exactly that number, and testservice must be stopped
		// afterwards.
		assertEquals(String.valueOf(770000 + card().getIduser()), card().getcart_reduction());
		assertEquals(testservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		fromMenu(R.id.menu_reservation, ReservationActivity.class);
		// With the card stored, the reservation screen opens without the card dialog.
		assertNull(dialog());
	}
}
