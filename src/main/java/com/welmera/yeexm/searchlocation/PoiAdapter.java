/*
 * Backs a RecyclerView list of POI rows and keeps track of which one the user has picked.
 * onBindViewHolder gives the first row a current-location label and highlights the row equal to
 * selectedPoi. Each ViewHolder stores its bound position, so a row tap sends the POI currently at
 * that index to the click listener. The owner calls selectPOI or clearSelectedPOI to change the
 * highlight; both notify the list so that the affected rows are redrawn.
 */
package com.welmera.yeexm.searchlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.yeexm.R;

import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.ViewHolder>
{

	/**
	 * The list is used as given, so changes the owner makes to it show after a notify call.
	 */
	private List<POI> pois;
	private Context context;
	private POI selectedPoi;//点击选中的poi,而不是定位到本地的POI
	
	public PoiAdapter(Context context,List<POI> pois)
	{
		this.pois = pois;
		this.context = context;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Set on each bind and read on each tap, so a recycled holder reports its current row
		 * rather than the one it was created for.
		 */
		private int position;
		public RelativeLayout rl_main;
		public TextView tv_title;
		public ImageView iv_isselected;
		public void setPosition(int newPosition)
		{
			position = newPosition;
		}
		
		public ViewHolder(View itemView,final OnPOIOnClickListener poiOnClickListener)
		{
			super(itemView);
			
			rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			iv_isselected = (ImageView) itemView.findViewById(R.id.iv_isselected);
			iv_isselected.setVisibility(View.GONE);
			
			rl_main.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(poiOnClickListener != null)
					{
						// Looks the POI up at tap time, so the listener gets whatever the list
						// holds at that index now.
						poiOnClickListener.onPOIClick(pois.get(position),position);
					}
				}
			});
		}
		
	}
	
	@Override
	public int getItemCount()
	{
		return pois.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		holder.setPosition(position);
		POI poi = pois.get(position);
		// Row 0 gets the bracketed location_current string and a line break before its title, so a
		// title "X" shows as that label over "X".
		if(position ==0)
			holder.tv_title.setText("[" + context.getString(R.string.location_current) + "]\n" + poi.getTitle());//本地位置
		else
			holder.tv_title.setText(poi.getTitle());
		// Any row that is not the selected one is reset to no tick and no background, which a
		// recycled holder needs after showing a highlight.
		if(selectedPoi != null)
		{
			// Uses POI.equals, so a different object that compares equal to the picked one is
			// highlighted too.
			if(selectedPoi.equals(poi))
			{
				holder.iv_isselected.setVisibility(View.VISIBLE);
				// The color resource is read as text and parsed into a color.
				holder.rl_main.setBackgroundColor(Color.parseColor(context.getString(R.color.color_selectbg)));
			}
			else
			{
				holder.iv_isselected.setVisibility(View.GONE);
				holder.rl_main.setBackground(null);
			}
		}
		else
		{
			holder.iv_isselected.setVisibility(View.GONE);
			holder.rl_main.setBackground(null);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_poi, null);
		// The listener is captured when the holder is made, so setOnPOIonClickListener has to be
		// called before the list first lays out rows; holders made earlier keep the earlier
		// listener.
		ViewHolder viewHolder = new ViewHolder(view,listener);
		return viewHolder;
	}
	
	private OnPOIOnClickListener listener;

	public void setOnPOIonClickListener(OnPOIOnClickListener mListener)
	{
		listener = mListener;
	}
  	  
	public interface OnPOIOnClickListener
	{
		void onPOIClick(POI poi,int position);
	}

	public POI getSelectedPOI()
	{
		return selectedPoi;
	}
	/**
	 * For a list emptied by a lookup that found nothing: nothing is picked, and the list is redrawn.
	 */
	public void clearSelectedPOI()
	{
		selectedPoi = null;
		notifyDataSetChanged();
	}
	/**
	 * The first pick only has to redraw its own row, because no other row is highlighted yet. A
	 * later pick redraws every row so that the old highlight is removed. An index outside the list
	 * makes List.get throw.
	 */
	public void selectPOI(int position)
	{
		if(selectedPoi == null)//第一次选中
		{
			selectedPoi = pois.get(position);
			Log.e("选择poi", selectedPoi.getTitle());
			notifyItemChanged(position);
		}
		else//选择了之后再重新选择
		{
			selectedPoi = null;
			selectedPoi = pois.get(position);
			notifyDataSetChanged();
		}
	}

}
