/*
 * Feeds a horizontal list of share contents to HorzListView, laid out with negative spacing so
 * tiles overlap. Position 0 is an invisible narrow spacer, position 1 is a fixed decorative tile,
 * and from position 2 on each ShareContent is drawn as a file or folder tile with a thumbnail, an
 * unread dot and a name that scrolls while focused. The hosting context must be a
 * FirstPagectivity, because both the screen width and the left panel width are read from it.
 * appendList swaps in new data and triggers a redraw.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evlalio.android.view.HorzListView;
import com.lantaria.homeshare.utils.DensityUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.ShareContent;

import java.util.ArrayList;

public class LastestAdapter extends BaseAdapter {
    private Context mcontext;
    /**
     * Cached child views of one inflated tile, stored in the view's tag so recycled views skip
     * findViewById.
     */
    private static class LatestViewHolder {
        ImageView imageView;
        ImageView imageView1;
        ImageView imageView2;
        TextView textView;
        RelativeLayout mRelativeLayout;
    }
    private final LayoutInflater mInflater;
    private String TAG = "LastestAdapter";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ArrayList<ShareContent> getviewUrlArrayList = new ArrayList<ShareContent>();
    private HorzListView horzListView;
    /**
     * Tile size base in dp; square tiles use this plus 10, so 184 + 10 = 194 dp on each side.
     */
    private int left_layout_height = 184;

    /**
     * Negative spacing of -30 dp, converted to pixels in the constructor, makes neighbouring tiles
     * overlap in the list.
     */
    private int spacing_in_dp = -30;
    private int spacing_in_px = 0;

    private int width = 0;
    private int width_in_px = 0;
    /**
     * Shared field overwritten on every getView call; the focus listener reads the holder from the
     * view's tag instead, so it always gets its own tile.
     */
    private LatestViewHolder viewHolder;

    /**
     * Casts the context to FirstPagectivity to read display metrics, so any other context type
     * throws ClassCastException. It applies the converted spacing to the list once.
     */
    public LastestAdapter(Context c, HorzListView hlv) {
        mcontext = c;
        horzListView = hlv;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        ((FirstPagectivity)mcontext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        HomeShareConfig.debug(TAG, "width----------" + width);
        int width_in_dp = 20;
        width_in_px = DensityUtil.dip2px(mcontext,width_in_dp);
        spacing_in_px = DensityUtil.dip2px(mcontext,spacing_in_dp);
        HomeShareConfig.debug(TAG, "spacing_in_px----------" + spacing_in_px);
        HomeShareConfig.debug(TAG, "width_in_px----------" + width_in_px);
        horzListView.setSpacing(spacing_in_px);
    }

    /**
     * Builds image options whose stub, empty and failure image depends on the content type: 0, 1,
     * 2 and 5 each have their own placeholder. Any other type leaves the field as it was,
     * returning the options from the previous call, or null if none has been built yet.
     */
    public DisplayImageOptions getOptions(int content_type){
        switch (content_type) {
            case 0:
                options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.default_thumbnail)
                        .showImageForEmptyUri(R.drawable.default_thumbnail)
                        .showImageOnFail(R.drawable.default_thumbnail).cacheInMemory(true)
                        .cacheOnDisc(true).resetViewBeforeLoading(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                break;
            case 1:
                options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.movie_live)
                        .showImageForEmptyUri(R.drawable.movie_live)
                        .showImageOnFail(R.drawable.movie_live).cacheInMemory(true)
                        .cacheOnDisc(true).resetViewBeforeLoading(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                break;
            case 2:
                options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.music_photoplay_b)
                        .showImageForEmptyUri(R.drawable.music_photoplay_b)
                        .showImageOnFail(R.drawable.music_photoplay_b).cacheInMemory(true)
                        .cacheOnDisc(true).resetViewBeforeLoading(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                break;

            case 5:
                options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.audio_photo)
                        .showImageForEmptyUri(R.drawable.audio_photo)
                        .showImageOnFail(R.drawable.audio_photo).cacheInMemory(true)
                        .cacheOnDisc(true).resetViewBeforeLoading(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                break;

        }

        return options;
    }

    /** 
     * The number of items in the list is determined by the number of share
     * contents in our array.
     * 
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        // The count includes positions 0 and 1, which are drawn without their data, so the list
        // supplied must carry two leading entries before the real contents.
        if(getviewUrlArrayList != null){
            HomeShareConfig.debug(TAG, "the getviewUrlArrayList size is " + getviewUrlArrayList.size());
            return getviewUrlArrayList.size();
        }
        return 0;
    }

    /**
     * Replaces the current data with a new list holding the given items, and does not add to it;
     * null leaves the adapter empty, and the list is redrawn either way.
     */
    public void appendList(ArrayList<ShareContent> moreArrayList){
        getviewUrlArrayList = new ArrayList<ShareContent>(); 
        if (moreArrayList != null) {
            getviewUrlArrayList.addAll(moreArrayList);
        }
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return getviewUrlArrayList.get(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled tiles keep the last layout, visibility, padding and images, so every branch
        // below sets these again for its own position.
        if(convertView == null){
            viewHolder = new LatestViewHolder();
            convertView = mInflater.inflate(R.layout.lastest_sharing_gallery_detail, parent, false);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.lastest_sharing_gallery_image);
            viewHolder.imageView2 = (ImageView)convertView.findViewById(R.id.lastest_sharing_gallery_head_sculpture);
            viewHolder.imageView1 = (ImageView)convertView.findViewById(R.id.lastest_sharing_gallery_never_open);
            viewHolder.mRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.lastest_shareing_relativelayout);
            viewHolder.textView = (TextView)convertView.findViewById(R.id.filename);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (LatestViewHolder)convertView.getTag();
        }
        // Read only for logging; the tile sizes come from left_layout_height.
        int left_layout_width = ((FirstPagectivity)mcontext).mLastestRelativeLayout.getWidth();

        HomeShareConfig.debug(TAG, "left_layout_width----------" + left_layout_width );
        HomeShareConfig.debug(TAG, "left_layout_height----------" + left_layout_height );   

        // The spacer is 30 dp wide and 194 dp tall, hidden but still taking space, so it offsets
        // the first real tile.
        if(position == 0){//第一项为不可见的窄占位
            ViewGroup.LayoutParams lp = viewHolder.mRelativeLayout.getLayoutParams();
            lp.width = DensityUtil.dip2px(mcontext,30);
            lp.height = DensityUtil.dip2px(mcontext , left_layout_height +10);
            viewHolder.mRelativeLayout.setLayoutParams(lp);
            viewHolder.mRelativeLayout.setVisibility(View.INVISIBLE);
        }else{//正常情况下
            ViewGroup.LayoutParams lp = viewHolder.mRelativeLayout.getLayoutParams();
            lp.width = DensityUtil.dip2px(mcontext ,left_layout_height +10);  
            lp.height = DensityUtil.dip2px(mcontext , left_layout_height +10);   
            viewHolder.mRelativeLayout.setLayoutParams(lp);
            viewHolder.mRelativeLayout.setVisibility(View.VISIBLE);
            if(position == 1){
                viewHolder.textView.setText("");
                viewHolder.imageView1.setImageDrawable(null);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.laster_focus_selector);
                int paddingLength  =DensityUtil.dip2px(mcontext,1);
                int paddingLengthTop =DensityUtil.dip2px(mcontext,1);
                int paddingLengthDown  = DensityUtil.dip2px(mcontext,1);
                viewHolder.imageView.setPadding(paddingLength, paddingLengthTop, paddingLength, paddingLengthDown);
                viewHolder.imageView.setBackgroundResource(R.drawable.alonebgcover01);
                viewHolder.imageView.setImageResource(R.drawable.bg63);
            }else{
                // Files fill the tile with CENTER_CROP and a 1 dp inset and hide the name; folders
                // use FIT_XY with 12 dp on three sides and 35 dp at the bottom, leaving room for
                // the visible name.
                if(getviewUrlArrayList.get(position).isPack == false){//如果是文件
                    viewHolder.textView.setVisibility(View.INVISIBLE);
                    viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.laster_focus_selector);
                    int paddingLength  = DensityUtil.dip2px(mcontext,1);
                    int paddingLengthTop =DensityUtil.dip2px(mcontext,1);
                    int paddingLengthDown  = DensityUtil.dip2px(mcontext,1);
                    viewHolder.imageView.setPadding(paddingLength, paddingLengthTop, paddingLength, paddingLengthDown);
                }else{//如果是目录
                    viewHolder.textView.setVisibility(View.VISIBLE);
                    viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.laster_focus_selector2);
                    viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    int paddingLength  = DensityUtil.dip2px(mcontext,12);
                    int paddingLengthTop =DensityUtil.dip2px(mcontext,12);
                    int paddingLengthDown  = DensityUtil.dip2px(mcontext,35);
                    viewHolder.imageView.setPadding(paddingLength, paddingLengthTop, paddingLength, paddingLengthDown);
                }
                viewHolder.textView.setEllipsize(TextUtils.TruncateAt.END);
                boolean isRead = getviewUrlArrayList.get(position).isRead;
                // Unread items get a red dot; read items clear it, since a recycled view might
                // still show one.
                if(!isRead){
                    viewHolder.imageView1.setImageResource(R.drawable.red_dot_white);
                }else{
                    viewHolder.imageView1.setImageDrawable(null);
                }
                if(getviewUrlArrayList != null){
                    HomeShareConfig.debug(TAG, "latestShareContent-----" + getviewUrlArrayList.get(position).creator);
                    viewHolder.textView.setText(getviewUrlArrayList.get(position).packageName);
                    String content_thumburl = getviewUrlArrayList.get(position).thumbURL;
                    int content_type = getviewUrlArrayList.get(position).contentType;
                    HomeShareConfig.debug(TAG, "content_type-----------="+content_type);
                    HomeShareConfig.debug(TAG, "content_type------music-----------=2");

                    viewHolder.imageView.setBackgroundResource(R.drawable.alonebgcover01);
                    // The placeholder options follow the item's content type, so an item with a
                    // missing or failed thumbnail shows the image for its kind.
                    imageLoader.displayImage(content_thumburl, viewHolder.imageView, getOptions(content_type));
                    HomeShareConfig.debug(TAG, "content_thumburl-------------" + content_thumburl);
                }
                // Set only on data tiles; focused tiles scroll their name as a marquee, and the
                // name returns to end-ellipsis when focus leaves.
                convertView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) { 
                        HomeShareConfig.debug(TAG, "mLastestViewPager:OnFocusChangeListenerTask,hasFocus= "+hasFocus);
                        LatestViewHolder mViewHolder = (LatestViewHolder) view.getTag();
                        if(hasFocus){
                            mViewHolder.textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        }else {
                            mViewHolder.textView.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                });
            }
        }

        return convertView;
    }


}
