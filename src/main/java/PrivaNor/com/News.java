/*
 * Holds one feed entry's date, title and text, fixed by the constructor since nothing else writes
 * them; toString's "date - title" is the text each list row shows.
 */
package PrivaNor.com;

public class News {
    private String date;
    private String title;
    private String link;

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getNews() {
        return link;
    }

    public News(final String colId, final String colTitl, final String colLn) {
        date = colId;
        title = colTitl;
        link = colLn;
    }

    @Override
    public String toString() {
        return date + " - " + title;
    }

}
