/*
 * Shows every file FileManager reports in a grid, with 3 columns normally and 5 when the display
 * is rotated 90 or 270 degrees. Thumbnails load through ImageLoader, and paths not ending in jpg
 * or png get a video icon and a duration read with one shared MediaMetadataRetriever. Tapping a
 * cell opens PhotoViewActivity with its position, using a shared-element transition named "photo"
 * from Android M. On return, onActivityReenter stores "newPosition" and scrolls there, and the
 * exit callback maps that cell once as the shared element. The first fully visible position is
 * kept across recreation, and onResume redraws after FileManager flags a deletion.
 */
package com.example.amir.ncmpav;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.amir.ncmpav.utils.FileManager;
import com.example.amir.ncmpav.utils.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {

    private GalleryAdapter adapter;
    /**
     * -1 stands for no saved position; it is also the fallback when the result lacks
     * "newPosition".
     */
    private int lastFirstVisiblePosition = -1;
    private static String LASTPOS = "lastPos";
    public int screenWidth;
    /**
     * Set in onActivityReenter, used once by onMapSharedElements, then reset to -1.
     */
    public int newSharedPos = -1;
    public GridLayoutManager manager;
    /**
     * One retriever serves every video cell bind and is released only in onDestroy.
     */
    public MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    public int spanCount = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        // screenWidth must be known before any view holder is built, since cell sizes come from
        // it.
        initScreenWidth();
        if (savedInstanceState != null) {
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
        }
        // ROTATION_0 and ROTATION_180 keep 3 columns.
        spanCount = 3;
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                spanCount = 5;
                break;
        }
        final RecyclerView recyclerView = findViewById(R.id.recView);
        recyclerView.setHasFixedSize(true);
        manager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(manager);
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration( new GridSpacingItemDecoration(spanCount,  10, false));
        manager.scrollToPosition(lastFirstVisiblePosition);
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names,
                                            Map<String, View> sharedElements) {
                if (newSharedPos > -1) {
                    View view = manager.findViewByPosition(newSharedPos);
                    sharedElements.put("photo", view);
                    newSharedPos = -1;
                }
            }
        });
    }



    private class RegularViewHolder extends RecyclerView.ViewHolder {

        ImageView img, iconVideo;
        TextView txtLength;

        RegularViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            iconVideo = itemView.findViewById(R.id.iconVideo);
            txtLength = itemView.findViewById(R.id.txtLength);
            // Cells are square, screenWidth/spanCount on each side, e.g. 1080/3 = 360 px or 1920/5
            // = 384 px.
            img.getLayoutParams().width = screenWidth/spanCount;
            img.getLayoutParams().height = img.getLayoutParams().width;

        }
    }


    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new RegularViewHolder(LayoutInflater
                    .from(viewGroup.getContext()).inflate(R.layout.item_gallery, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final RegularViewHolder holder = (RegularViewHolder) viewHolder;
            String filePath  = FileManager.getInstance().getUriForPosition(position);
            ImageLoader.getInstance().displayImage(filePath, holder.img);
            // The suffix test is case-sensitive, so "a.JPG" or "a.jpeg" is treated as a video.
            if (filePath.endsWith("jpg") || filePath.endsWith("png")) {
                holder.iconVideo.setVisibility(View.GONE);
                holder.txtLength.setVisibility(View.GONE);
            } else {
                holder.iconVideo.setVisibility(View.VISIBLE);
                holder.txtLength.setVisibility(View.VISIBLE);
                try {
                    retriever.setDataSource(NVApplication.getContext(), Uri.parse(filePath));
                    String mill = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Placeholder that stays if the duration is missing, since parseLong then
                    // throws.
                    holder.txtLength.setText("00:00");
                    // Example: 3725000 ms gives 3725 s, hr 1, min (3725-3600)/60 = 2, sec
                    // 3725-3660 = 5, so "01:02:05"; 65000 ms gives "01:05".
                    long millisecond = Long.parseLong(mill) ;
                    long seconds = millisecond / 1000;
                    long hr = seconds / 3600;
                    long min = (seconds - 3600 * hr) / 60;
                    long sec = seconds - (3600 * hr + 60 * min);
                    String minute;
                    String secondString;
                    if (min < 10) {
                        minute = String.format(Locale.US, "0%d", min);
                    } else {
                        minute = String.valueOf(min);
                    }

                    if (sec < 10 ) {
                        secondString = String.format(Locale.US, "0%d", sec);
                    } else {
                        secondString = String.valueOf(sec);
                    }
                    if (hr == 0) {
                        holder.txtLength.setText(minute + ":" + secondString);
                    } else {
                        holder.txtLength.setText("0" + hr + ":" + minute + ":" + secondString);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The tag carries the bound position so the click sends the current one as "pos".
            holder.img.setTag(position);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View imgv) {
                    Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                    intent.putExtra("pos", (Integer) imgv.getTag());
                    // From M the launch uses request code 100 with the transition; older versions
                    // start without either.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(GalleryActivity.this, imgv, "photo");
                        startActivityForResult(intent, 100, options.toBundle());
                    } else {
                        startActivity(intent);
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return FileManager.getInstance().getFilesCount();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing so one deletion causes one redraw.
        if (FileManager.getInstance().fileDeleted) {
            FileManager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The shared retriever is released with the screen that uses it.
        try {
            retriever.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        // Falls back to lastFirstVisiblePosition when the extra is absent.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    public void initScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This may be -1 when no item is fully visible.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        savedInstanceState.putInt(LASTPOS, lastFirstVisiblePosition);
    }

}
