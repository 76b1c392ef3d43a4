/*
 * Binds a list of Driver entries to grid tiles, each showing the entry's caption and an image that
 * Picasso loads from the entry's image value. The adapter holds the caller's list by reference
 * rather than a copy.
 */
package com.galmevan.phpcabsdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VehicalDetailsAdapter extends RecyclerView.Adapter<VehicalDetailsAdapter.MyViewHolder> {

    private List<Driver> iconList;
    private Context ctx;
    String imgname, imgid, img_url;
    RecyclerView recyclerView;
    Float offset;
    Double price;
    ArrayList<Integer> alImage;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView img;
        public MyViewHolder(View view) {
            super(view);
            name=view.findViewById(R.id.name);
            img=view.findViewById(R.id.img);
        }
    }
    /**
     * This is the constructor the activity uses; because it stores the caller's list itself,
     * getItemCount reflects that list's current size.
     */
    public VehicalDetailsAdapter(Context ctx, List<Driver> iconList,ArrayList<Integer> alImage) {
        this.iconList = iconList;
        this.ctx = ctx;
        this.alImage=alImage;
    }
    public VehicalDetailsAdapter(Context ctx,RecyclerView recyclerView, List<Driver> iconList) {
        this.iconList = iconList;
        this.ctx = ctx;
        this.recyclerView = recyclerView;
    }
    @Override
    public VehicalDetailsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doucumets, parent, false);
        return new VehicalDetailsAdapter.MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // imgname and img_url are overwritten on every bind, so between binds they hold only the
        // values of the last row bound.
        Driver cab = iconList.get(position);
        imgname = cab.getImgname();
        img_url = cab.getImg();
        holder.name.setText(imgname);
        Picasso.with(ctx).load(img_url).into(holder.img);
    }
    @Override
    public int getItemCount() {
        return iconList.size();
    }
}
