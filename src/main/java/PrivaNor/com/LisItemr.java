/*
 * Item-click listener that looks up the tapped row's reservation in the owning ReservationActivity
 * and keeps it in selected; the tap shows nothing and starts nothing.
 */
package PrivaNor.com;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Only records the tapped reservation. position indexes activity.reservations directly.
 */
public class LisItemr implements AdapterView.OnItemClickListener {
	ListView listView;
	reser selected;
	ReservationActivity activity;

	public LisItemr(ListView listView, ReservationActivity a) {
		super();
		this.listView = listView;
		this.activity=a;
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selected = activity.reservations.get(position);
		
}
}
