/*
 * Item-click listener for the news list. The tapped position picks the matching News from the
 * activity's news list, and its text and date are shown through showAlert.
 */
package PrivaNor.com;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ListItem  implements AdapterView.OnItemClickListener {

	News newsItem;
	ListView listView;
	NewsActivity activity;
	public ListItem(ListView listView,
			NewsActivity nv) {
		super();
		this.listView = listView;
		this.activity=nv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		newsItem = activity.news.get(position);
		activity.showAlert(newsItem.getNews(), newsItem.getDate());
}

}
