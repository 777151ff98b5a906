package com.evlevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlevan.model.DrugSearchModel;
import com.durgsearch.app.R;

import java.util.ArrayList;

/**
 * Class Representation : It is a Custom adapter class used to show the drug search results
 * such as , Brand name, Formulation, Packing, MRP, Company name and Group
 *
 */
public class CustomAdapterSearchResultListView extends BaseAdapter {

	//Declaration of Variables
	// Context use to get fragment usage for inflating layout
	Context context;
	// Model class use to set and get the member value
	private ArrayList<DrugSearchModel> drugModel;
	// ViewHolder pattern of declarations used to reuse the looked-up row views
	private ViewHolder viewHolder;
	/**
	 * Constructor to get Context and ArrayList object 
	 * @param context For Inflating layout
	 * @param drugModel list of search results shown in the list
	 */
	public CustomAdapterSearchResultListView(Context context,
			ArrayList<DrugSearchModel> drugModel) {
		// The list is held by reference, not copied, so changes to it appear only after
		// notifyDataSetChanged is called on this adapter.
		this.context = context;
		this.drugModel = drugModel;
	}

	@Override
	public int getCount() {
		return drugModel.size();
	}

	@Override
	public Object getItem(int position) {
		return drugModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed and are
		// not stable.
		return position;
	}

	/**
	 * Create a view for each item referenced by the adapter
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is a recycled row from the ListView. When it is non-null it already carries
		// a ViewHolder in its tag, so findViewById runs only once per inflated row.
		View itemView = convertView;
		// Check whether current itemView is already create or not
		if (itemView == null) {
			// Get the layout inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflate the layout from XML
			itemView = inflater.inflate(R.layout.search_result_adapter, parent, false);
			viewHolder= new ViewHolder();
			viewHolder.brandName= (TextView)itemView.findViewById(R.id.brandNameTextValue);
			viewHolder.formulationStrength= (TextView)itemView.findViewById(R.id.formulationTextvalue);
			viewHolder.packing= (TextView)itemView.findViewById(R.id.packingTextValue);
			viewHolder.mrp= (TextView)itemView.findViewById(R.id.mrpTextValue);
			viewHolder.companyName= (TextView)itemView.findViewById(R.id.companynameTextValue);
			viewHolder.group= (TextView)itemView.findViewById(R.id.groupnameTextValue);
			itemView.setTag(viewHolder);
		} 
		else 
		{
			// Any recycled row was inflated by this adapter, so its tag is always a ViewHolder.
			viewHolder=(ViewHolder) itemView.getTag();

		}
		// Set the value at specified position for the various TextView present in specified layout
		viewHolder.brandName.setText(drugModel.get(position).getBrandName());
		// Every field is rebound on each call so a recycled row never keeps text from its previous
		// position.
		viewHolder.formulationStrength.setText(drugModel.get(position).getFormulationStrength());
		viewHolder.packing.setText(drugModel.get(position).getPacking());
		viewHolder.mrp.setText(drugModel.get(position).getMrp());
		viewHolder.companyName.setText(drugModel.get(position).getCompanyName());
		viewHolder.group.setText(drugModel.get(position).getGroup());


		return itemView;

	}

	/**
	 * ViewHolder class is used to set memember of listview with the help of findViewById method
	 * */
	class ViewHolder{
		TextView brandName,formulationStrength,packing,mrp,companyName,group;

	}
}
