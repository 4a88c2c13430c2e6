/*
 * Shows image thumbnails in a GridView, loading each one with Glide. addImages turns
 * comma-separated names into file paths. onCreateView hands that same list to the adapter, so
 * paths added before the view is created appear in the grid.
 */
package com.dorvinia.photomixer;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.apps.tool.picmaker.photoseditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageGridFragment extends Fragment {

    ArrayList<String> imagePaths = new ArrayList<>();

    public void addImages(String imageNames, String thumbnailsPath) {
        // Example: "12,15" with path "/t/" adds "/t/12.jpg" and "/t/15.jpg"; an empty name string
        // adds one path ending in ".jpg", and trailing commas add nothing.
        String[] imageIds = imageNames.split(",");
        for (String imageId : imageIds)
            imagePaths.add(thumbnailsPath + imageId + ".jpg");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_grid, container, false);

        GridView gridView = (GridView)view.findViewById(R.id.gridView);
        gridView.setAdapter(new ImageGridAdapter(getContext(), imagePaths));

        return view;
    }

    public class ImageGridAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> paths;

        public ImageGridAdapter(Context context, ArrayList<String> paths){
            this.context = context;
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; a new ImageView is made for each position, and no_image
            // shows while loading or on error.
            ImageView imageView = new ImageView(context);
            Glide.with(ImageGridFragment.this).load(paths.get(position))
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(imageView);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            // Each cell is a square half the screen width, e.g. 540 by 540 pixels on a
            // 1080-pixel-wide screen.
            imageView.setLayoutParams(new GridView.LayoutParams(width / 2, width / 2));
            imageView.setPadding(5, 5, 5, 5);

            return imageView;
        }
    }
}
