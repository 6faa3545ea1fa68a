/*
 * RecyclerView adapter over a list of file paths. Each row shows the file name and a Glide
 * thumbnail, and is tinted light blue when its path is in MyWork.finalList. Taps and long presses
 * call Adapter_Module_List's static select, toggle and open, so both adapters share one selection
 * list and one way of opening files.
 */
package com.example.amir.ncmpav.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.amir.ncmpav.MyWork;
import com.example.amir.ncmpav.R;

import java.io.File;
import java.util.ArrayList;

/**
 * List of files (thumbnail and name) with the same select mode and opening as Adapter_Module_List.
 */
public class List_dataAdapter extends RecyclerView.Adapter<List_dataAdapter.Holder> {

    private Context context;
    /**
     * Kept by reference, so changes the owner makes to this list show up after a notify call.
     */
    private ArrayList<String> list;
    private boolean selected;

    public List_dataAdapter(Context context, ArrayList<String> list, String name) {
        this.context = context;
        this.list = list;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.list_file_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String path = list.get(position);
        holder.name.setText(new File(path).getName());
        Glide.with(context).load(new File(path)).into(holder.icon);
        // A colour of 0 is fully transparent, which clears a tint left over on a recycled row.
        holder.itemView.setBackgroundColor(MyWork.finalList.contains(path) ? 0xFF90CAF9 : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected) {
                    Adapter_Module_List.toggle(path);
                    notifyDataSetChanged();
                } else {
                    Adapter_Module_List.open(context, path);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected = true;
                Adapter_Module_List.select(path);
                // notifyDataSetChanged rebinds every row, so every tint follows the new selection,
                // not only the pressed row's.
                notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the icon and name views once per row view, so binding does not search the layout
     * each time.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.row_icon);
            name = itemView.findViewById(R.id.row_name);
        }
    }
}
