/*
 * Turns a list of Failure entries into grid cells, each showing the picture's thumbnail. Universal
 * Image Loader loads the image from the file's URI. A null list counts as empty.
 */
package com.bravimex.camera.core;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FailureAdapter extends BaseAdapter {

    private Context c;
    private ArrayList<Failure> data;

    public FailureAdapter(Context context, ArrayList<Failure> failures){
        this.c=context;
        this.data=failures;
    }

    @Override
    public int getCount() {
        // the list is null when the pictures directory could not be created
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // This assumes a non-null list; the grid asks for items only below getCount, which is 0
        // for null.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new cell is inflated for every position; convertView is not reused.
        View view = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.failed_item, null);
        Failure f=data.get(position);

        ImageView ivPicThumb=(ImageView)view.findViewById(R.id.selfie_thumbnail);
        if (f.getFile() != null) {
            String imageUri = Uri.fromFile(f.getFile()).toString();
            // The file URI is decoded before it is passed to the loader. An entry with no file
            // leaves the thumbnail at its layout default.
            String decodedImage = Uri.decode(imageUri);
            ImageLoader.getInstance().displayImage(decodedImage, ivPicThumb);
        }

        return view;
    }
}
