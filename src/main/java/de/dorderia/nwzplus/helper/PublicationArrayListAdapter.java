/*
 * Feeds Publication objects to a list view, filling each pub_list_item row with the title, the
 * issue count and the thumbnail. In two-pane layouts the active publication's row gets the list_bg
 * background, while in single-pane mode no row is highlighted. updatePublicationList replaces the
 * contents of the held list and redraws.
 */
package de.dorderia.nwzplus.helper;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorderia.nwzplus.R;
import de.dorderia.nwzplus.model.Publication;

import java.util.ArrayList;
import java.util.Iterator;

public class PublicationArrayListAdapter extends BaseAdapter {

	/**
	 * The constructor's list is kept itself, so updatePublicationList clears and refills the
	 * caller's list, and passing that same list back would leave it empty.
	 */
	private java.util.ArrayList mData;
	private Boolean singlePaneMode =  false;
    
	public PublicationArrayListAdapter(ArrayList<Publication> list, Boolean singlePaneMode) {
		mData = list;
        this.singlePaneMode = singlePaneMode;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Publication getItem(int position) {
		return (Publication) mData.get(position);
	}

	/**
	 * Using the publication id keeps a publication's item id the same even when its position
	 * changes after a reload.
	 */
	@Override
	public long getItemId(int position) {
		return ((Publication) mData.get(position)).getPublicationId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View result;

		Log.v("NWZPlus", "PublicationArrayListAdapter getView: " + position);

		if (convertView == null) {

			result = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.pub_list_view_item, parent, false);

		} else {
			result = convertView;
		}

		Publication pub = getItem(position);

        Boolean active = pub.getActive();            
        
		// Publication Title Line
		((TextView) result.findViewById(R.id.pub_title_line)).setText(pub
				.getTitle());		
        

		// Publication Count Line
		((TextView) result.findViewById(R.id.pub_issuescount_line))
				.setText(pub.getIssuesCountAsText());
		
		// Publication Img
		ImageView imgView = (ImageView) result.findViewById(R.id.pub_img);
		Bitmap thumb = pub.getThumb();
		// getThumb must return a bitmap here, since its byte count is read before the image is
		// set.
		Log.v("NWZPlus", "Image Bytes: " + thumb.getByteCount());

		imgView.setImageBitmap(thumb);
		imgView.requestLayout();
        
        // Both branches set the background because rows are recycled; otherwise a reused row could
        // keep the highlight of the publication it showed before, and resource 0 removes it.
        if(active && !singlePaneMode) {
      	   result.findViewById(R.id.pub_list_item_linear_layout).setBackgroundResource(R.drawable.list_bg);
        } else {
           result.findViewById(R.id.pub_list_item_linear_layout).setBackgroundResource(0);
        }        

		return result;
	}

	public void updatePublicationList(ArrayList pubList) {
		Log.v("NWZPlus", "PublicationArrayListAdapter updatePublicationList "
				+ pubList.toString());

		mData.clear();
		// Observers are first told that the old data is no longer valid, and after the refill they
		// are told to redraw with the new contents.
		notifyDataSetInvalidated();
		mData.addAll(pubList);
        
        // This loop only logs each publication now held.
        for (Iterator it = mData.iterator(); it.hasNext(); ) {
            Publication p = (Publication) it.next();
            Log.v("NWZplus", p.toString());
        }

		notifyDataSetChanged();

	}

}
