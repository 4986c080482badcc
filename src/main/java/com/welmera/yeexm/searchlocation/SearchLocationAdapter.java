/*
 * Shows a list of POI titles in a RecyclerView and reports taps to one OnItemClickListener.
 * onBindViewHolder stores the row's position in the holder and clears its highlight. The click
 * handler built in the holder constructor paints the tapped row with the selection colour and
 * passes the POI at that stored position to the listener. setOnItemClickListener must run before
 * rows are created, because each holder keeps the listener it was given.
 */
package com.welmera.yeexm.searchlocation;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.yeexm.R;

import java.util.List;

public class SearchLocationAdapter extends
		RecyclerView.Adapter<SearchLocationAdapter.ViewHolder> {
	private List<POI> pois;
	private Context context;
    private OnItemClickListener mListener;

	public SearchLocationAdapter(List<POI> pois,Context context) {
		this.pois = pois;
		this.context = context;
	}
	
	    public void setOnItemClickListener(OnItemClickListener listener) {
	        mListener = listener;
	    }

	    //创建新View，被LayoutManager所调用
	    @Override
	    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
	        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_searchlocation, null);
	        // The listener is captured here once per holder, so a later setOnItemClickListener
	        // call does not reach holders already created.
	        ViewHolder vh = new ViewHolder(view, mListener);
	        return vh;
	    }

	    //将数据与界面进行绑定的操作
	    @Override
	    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
	    	// The click handler reads this stored index rather than asking the holder for its
	    	// adapter position, so it must be refreshed on every bind.
	    	viewHolder.setPosition(position);
	    	final POI thisPoi = pois.get(position);
	        viewHolder.tv_title.setText(thisPoi.getTitle());
	        // only a tap marks a row, so a reused holder loses its mark
	        viewHolder.rl_main.setBackground(null);
	    }
	    
   
	    //获取数据的数量
	    @Override
	    public int getItemCount() {
	        return pois.size();
	    }

	    
	    
	    public interface OnItemClickListener {
	        void onItemClick(POI poi, int postion);
	    }

	    //自定义的ViewHolder，持有每个Item的的所有界面元素
	    public class ViewHolder extends RecyclerView.ViewHolder {
	    	public RelativeLayout rl_main;
	    	public TextView tv_title;
	        private int position;

	        public void setPosition(int position){
	            this.position = position;
	        }

	        public ViewHolder(View itemView, final OnItemClickListener listener) {
	            super(itemView);
	            rl_main  = (RelativeLayout) itemView.findViewById(R.id.rl_main);
	            tv_title =(TextView) itemView.findViewById(R.id.tv_title);
	            itemView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    // With no listener set, taps neither highlight the row nor report
	                    // anything.
	                    if (listener != null) {
	                    	ViewHolder.this.rl_main.setBackgroundColor(Color.parseColor(context.getString(R.color.color_selectbg)));
	                        listener.onItemClick(pois.get(position), position);
	                    }
	                }
	            });
	        }
	    }
	}
