/*
 * Shows each string of a list as a row in a RecyclerView and reports a tapped row's string to an
 * OnTagClickListener. The adapter keeps the list reference it is given rather than a copy.
 * updateDataSource swaps in a new list and redraws all rows. Each bound row's click listener
 * captures that row's string at bind time.
 */
package com.zenvilin.doctormonster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.MyViewHolder> {

    /**
     * Read by getItemCount and onBindViewHolder; replacing it through updateDataSource keeps the
     * row count and the notification in step.
     */
    private ArrayList<String> mDataSource;
    private Context mContext;
    private OnTagClickListener mCallBack;

    public TagsAdapter(Context context, ArrayList<String> arrlist,OnTagClickListener callBack) {
        this.mDataSource = arrlist;
        this.mContext = context;
        this.mCallBack = callBack;
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets tag_item's layout params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item, parent, false);


        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Captured as final so the click reports the tag shown at bind time; when a recycled
        // holder is rebound, its listener is replaced.
        final String tagText = mDataSource.get(position);
        holder.tagText.setText(tagText);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.onTagClicked(tagText);
            }
        });

    }

    /**
     * Returns the live list, so changes made by a caller show up in the adapter without a
     * notification.
     */
    public ArrayList<String> getmDataSource(){
        return mDataSource;
    }

    public void updateDataSource(ArrayList<String> dataSource) {
        // update data source
        this.mDataSource = dataSource;

        // trigger the notifyDataSetChanged event so that the layout manager
        // knows that the data source has been changed and can reinitialize the
        // views layout
        notifyDataSetChanged();
    }
    /**
     * Looks up the row's TextView once per holder so binding does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tagText;

        public MyViewHolder(View view) {
            super(view);
            tagText = view.findViewById(R.id.tag_text);
        }
    }



}
