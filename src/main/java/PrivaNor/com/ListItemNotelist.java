package PrivaNor.com;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ListItemNotelist  implements AdapterView.OnItemClickListener {

	notelis noteItem;
	ListView listView;
	NoteListeActivity noteListActivity;

	public ListItemNotelist(ListView listView, NoteListeActivity na) {
		super();
		this.listView = listView;
		this.noteListActivity=na;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position indexes noteListActivity.notes, so the adapter must show that list in the same
		// order, or another note's details appear.
		noteItem= noteListActivity.notes.get(position);
		noteListActivity.showAlertnote(noteItem.gettime(), noteItem.getbap(), noteItem.getcook(), noteItem.getserv(),noteItem.getorde(), noteItem.getcomm());
	
	
	}

}
