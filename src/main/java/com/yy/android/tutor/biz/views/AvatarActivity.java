/*
 * Shows the image files from the app's "avatar" asset folder in a square grid and returns the
 * tapped file name to the calling activity. The adapter lists the asset names once when it is
 * built, then decodes a bitmap each time a cell is bound. AvatarImageView forces each cell to be
 * square. A tap puts the bare file name, without the folder, in the "result" extra with RESULT_OK
 * and finishes. The title bar's left button finishes without setting a result.
 */
package com.yy.android.tutor.biz.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.edu.base.edubase.BaseActivity;
import com.yy.android.tutor.common.views.controls.TitleBar;
import com.yy.android.tutor.stuonetoone.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class AvatarActivity extends BaseActivity {

    private GridView mGridView;
    private RecyclerView mRecylerView;
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_activity);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(getString(R.string.avatar_title));
        mTitleBar.setLeftOnClickListener(new CloseListener(this));
        mGridView = (GridView) findViewById(R.id.avatar_grid);
        mGridView.setAdapter(new GridAdatper(this));
        mGridView.setOnItemClickListener(mOnItemClickListener);
    }


    public class AvatarImageView extends ImageView {
        public AvatarImageView(Context context) {
            super(context);
        }

        public AvatarImageView(Context context, AttributeSet attrs){
            super(context, attrs);
        }

        public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        // Forces a square view whose side is the measured width
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize returns the spec's size for EXACTLY and AT_MOST and returns 0 for
            // UNSPECIFIED.
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0,heightMeasureSpec);
            setMeasuredDimension(width, height);
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            // Both dimensions are remeasured with an exact spec of the measured width, so a cell
            // offered 240 wide by 300 high ends up 240 by 240.
            int finallySize = MeasureSpec.makeMeasureSpec(
                    measuredWidth, MeasureSpec.EXACTLY);
            super.onMeasure(finallySize, finallySize);
        }
    }

    public class GridAdatper extends BaseAdapter {

        private Context context;
        private AssetManager assets;
        private ArrayList<String> avatarNames = null;

        public GridAdatper(Context context) {
            this.context = context;
            // Assets come from the enclosing activity, not the passed context. This is why the
            // adapter is an inner class and not a static one.
            assets = AvatarActivity.this.getAssets();

            avatarNames = loadAvatarNames();
        }

        /**
         * Returns the file names in "avatar" with no folder prefix. If listing throws an
         * IOException, the trace is printed and the return in finally yields null.
         */
        private ArrayList<String> loadAvatarNames() {
            ArrayList<String> avatar = null;
            try {
                String[] filenames = assets.list("avatar");
                avatar = new ArrayList<String>(Arrays.asList(filenames));

            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                return avatar;
            }
        }

        /**
         * The name must include the folder, as getView adds "avatar/". It returns null if the
         * asset can't be opened or read.
         */
        private Bitmap loadAvatarBitmap(String fileName) {
            Bitmap result = null;
            try {
                InputStream input = assets.open(fileName);
                result = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            View cell = view;
            // New cells are created in code with MATCH_PARENT in both directions and FIT_XY
            // scaling, so the bitmap stretches to fill the square.
            if (view == null) {
                holder = new ViewHolder();
                holder.avatarImage = new AvatarImageView(context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT);
                holder.avatarImage.setLayoutParams(layoutParams);
                holder.avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
                cell =  holder.avatarImage;
                cell.setTag(holder);


            } else {
                // Recycled cells carry their holder in the tag, so the image view is reached
                // without a lookup.
                holder = (ViewHolder) view.getTag();
            }

            String fileName = getItem(position);
            // The bitmap is decoded again on every bind; nothing caches it between scrolls.
            Bitmap bitmapAvatar = loadAvatarBitmap("avatar/" + fileName);
            holder.avatarImage.setImageBitmap(bitmapAvatar);

            return cell;
        }

        @Override
        public int getCount() {
            return avatarNames.size();
        }

        @Override
        public String getItem(int position) {
            return avatarNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The ID is the position, since the list of names has no other stable key.
            return position;
        }

        public class ViewHolder {
            public AvatarImageView avatarImage;
        }
    }

    private GridView.OnItemClickListener mOnItemClickListener = new GridView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The adapter item is the bare file name, so the caller receives a name like "x.png"
            // rather than the asset path.
            String result = (String) adapterView.getAdapter().getItem(position);
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK,intent);
            finish();
        }
    };

    /**
     * Static and holds the activity explicitly, so the listener keeps no implicit outer reference.
     */
    private static class CloseListener implements View.OnClickListener {

        final AvatarActivity activity;

        CloseListener(AvatarActivity avatarActivity) {
            activity = avatarActivity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }
}
