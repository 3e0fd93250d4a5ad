package PrivaNor.com;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ListItemreserve implements AdapterView.OnItemClickListener {

	reser reservation;
	ListView listView;
	ReservationActivity reservationActivity;
	
	public ListItemreserve(ListView listView, ReservationActivity r) {
		super();
		this.listView = listView;
		this.reservationActivity=r;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes reservationActivity.reservations, so the adapter must list reservations in
		// that order, or the wrong one is shown.
		reservation = reservationActivity.reservations.get(position);
		reservationActivity.showAlertconsult(reservation.gettime(), reservation.getbap(), reservation.gethum(), reservation.getcomm());
}

}
