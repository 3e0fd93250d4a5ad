package PrivaNor.com;

import android.view.View;
import android.widget.ListView;

// Click listener that asks the activity to show an alert for the list's selected news item
public class ListClick implements View.OnClickListener {

	News newsItem;
	ListView listView;
	NewsActivity activity;
	public ListClick(ListView listView, NewsActivity nv) {
		super();
		this.listView = listView;
		this.activity=nv;
	}
	public ListClick(ListView listView) {
		super();
		this.listView = listView;		
	}

@Override
	public void onClick(View v) {
		newsItem = (News) listView.getSelectedItem();
		if (newsItem == null) { // nothing is selected in touch mode
			return;
		}
		System.out.println(newsItem.getNews());

	// Uses the activity from the two-argument constructor. The one-argument constructor leaves it
	// null.
	activity.showAlert(newsItem.getNews(), newsItem.getDate());

	}

}
