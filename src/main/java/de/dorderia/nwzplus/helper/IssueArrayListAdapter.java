/*
 * Feeds Issue objects to a list view, filling each issue_list_view_item row with the title, the
 * reformatted date and the thumbnail. The adapter keeps the caller's list object, and
 * updateIssueList replaces its contents in place before telling the view to redraw.
 */
package de.dorderia.nwzplus.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorderia.nwzplus.R;
import de.dorderia.nwzplus.model.Issue;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class IssueArrayListAdapter extends BaseAdapter {

  /**
   * The list handed to the constructor is kept itself, so updateIssueList also clears and refills
   * the caller's list.
   */
  private final java.util.ArrayList mData;

  public IssueArrayListAdapter(ArrayList<Issue> list) {
    mData = list;

  }

  @Override
  public int getCount() {
    return mData.size();
  }

  @Override
  public Issue getItem(int position) {
    return (Issue) mData.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so ids cannot tell issues apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final View result;

    // A recycled row is reused as it is; a new one is inflated only when the list view has none to
    // offer.
    if (convertView == null) {
      result = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_list_view_item, parent, false);
    } else {
      result = convertView;
    }

    Issue item = getItem(position);

    //Issue Title Line
    ((TextView) result.findViewById(R.id.issue_title_line)).setText(item.getTitle());

    //Issue Date Line
    ((TextView) result.findViewById(R.id.issue_date_line)).setText(formatDate(item.getDate()));

    //Issue Img
    ((ImageView) result.findViewById(R.id.issue_img)).setImageBitmap(item.getThumb());

    return result;
  }

  /**
   * Passing the same list the adapter already holds would leave it empty, because clear runs
   * before addAll.
   */
  public void updateIssueList(ArrayList issues) {
    mData.clear();
    mData.addAll(issues);
    notifyDataSetChanged();

  }

  /**
   * Rewrites a year-month-day date joined by hyphens into day.month.year with dots; text that does
   * not parse is returned unchanged.
   */
  private String formatDate(String date) {

    SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy", new DateFormatSymbols(Locale.GERMANY));

    try {
      // Parsing starts at the first character and stops after the day, so any text after the date
      // is ignored.
      Date parsedDate = sourceFormat.parse(date);
      date = targetFormat.format(parsedDate.getTime());

    } catch (ParseException e) {
      e.printStackTrace();
    }

    return date;

  }

}
