/*
 * Turns the list of CourseAux items into rows for the course ListView. Every row comes from one
 * layout with three TextViews, and only the one that matches the item's type is shown. Rows are
 * recycled through a holder stored in each view's tag.
 */
package com.obtator.hybrazil.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CourseAux> itemList;
	
	/**
	 * Cached in the row's tag, so findViewById runs only once for each inflated row.
	 */
	private class ViewHolderString{
		public TextView textViewCourse;
		public TextView textViewTitle;
		public TextView textViewSubTitle;
	}	
	
	public CourseAdapter(Context context, List<CourseAux> courses){
		this.inflater = LayoutInflater.from(context);
		this.itemList = courses;
	}
	
	/**
	 * Replaces the list reference only; the ListView shows the new items once notifyDataSetChanged
	 * is called.
	 */
	public void setCourses(List<CourseAux> courses){
		this.itemList = courses;
	}	
	
	public List<CourseAux> getCourses(){
		return itemList;
	}		
	
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public CourseAux getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes if items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderString holder;
		
		if(convertView == null){
			// A null convertView means a new row, so its child views are found once and stored in
			// the holder.
			convertView = inflater.inflate(R.layout.fragment_course_row, null);
			
			holder = new ViewHolderString();
			holder.textViewCourse  = (TextView) convertView.findViewById(R.id.textViewCourse);
			holder.textViewTitle   = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.textViewSubTitle = (TextView) convertView.findViewById(R.id.textViewSubTitle);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderString) convertView.getTag();
		}
		
		CourseAux course = itemList.get(position);
		
		// Each case sets the visibility of all three views, because a recycled row keeps the state
		// of its last item. A type outside 0 to 2 matches no case and leaves the recycled row as
		// it was.
		switch (course.getType()) {
		case 0:
			holder.textViewCourse.setVisibility(View.GONE);
			holder.textViewSubTitle.setVisibility(View.GONE);
			holder.textViewTitle.setVisibility(View.VISIBLE);
			holder.textViewTitle.setText(course.getTitle() );
			break;
			
		case 1:
			holder.textViewCourse.setVisibility(View.GONE);
			holder.textViewSubTitle.setVisibility(View.VISIBLE);
			holder.textViewTitle.setVisibility(View.GONE);
			// Leading spaces give the indent: two for a subheading, and four plus a dash for a
			// course.
			holder.textViewSubTitle.setText("  " + course.getTitle() );
			break;		
			
		case 2:
			holder.textViewCourse.setVisibility(View.VISIBLE);
			holder.textViewSubTitle.setVisibility(View.GONE);
			holder.textViewTitle.setVisibility(View.GONE);
			holder.textViewCourse.setText("    - " + course.getTitle() );
			break;		
		}
		return convertView;
		
	}
	
}
