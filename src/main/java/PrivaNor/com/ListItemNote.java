package PrivaNor.com;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ListItemNote  implements AdapterView.OnItemClickListener {

	notes noteItem;
	ListView listView;
	NotesActivity notesActivity;

	public ListItemNote(ListView listView, NotesActivity na) {
		super();
		this.listView = listView;
		this.notesActivity=na;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position indexes notesActivity.notes, so the adapter must list those notes in the same
		// order.
		noteItem= notesActivity.notes.get(position);
		notesActivity.notesaction(noteItem.getorder(), noteItem.getidbar());
	
	
	}

}
