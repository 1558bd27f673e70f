/*
 * Fills a HorzListView with content thumbnails drawn as faded mirror images. Position 0 is a
 * narrow invisible spacer. Every other position inflates a 194 dp square item, loads the item's
 * thumbnail into it through Universal Image Loader and renders the item to a bitmap. It then
 * returns a new ImageView that shows only the flipped bottom third of that bitmap under a fading
 * alpha gradient. The context must be a FirstPagectivity, which is cast for display metrics and
 * layout width. appendList replaces the data and redraws, and each later image load that finishes
 * redraws again through the shared listener.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evlalio.android.view.HorzListView;
import com.lantaria.homeshare.utils.DensityUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.UnionContentPackage;

import java.util.ArrayList;

public class ReflectAdapter extends BaseAdapter {
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private Context mcontext;
    final LayoutInflater mInflater;
    private ImageLoadingListener mImageLoadingListener;
    /**
     * True only while displayImage runs inside getView, so the load listener can tell a completion
     * fired during that call from one that arrives later.
     */
    private boolean mBinding;
    private final String TAG = "ReflectAdapter";

    private ArrayList<UnionContentPackage> getviewUrlArrayList = new ArrayList<UnionContentPackage>();
    private HorzListView horzListView;
    static class FavouriteViewHolder {
        ImageView imageView, imageView2, imageView1;
        RelativeLayout mRelativeLayout;
    }
    /**
     * Holder of the view being bound; it is kept as a field and overwritten on every getView call.
     */
    FavouriteViewHolder viewHolder;
    TextView textView1;
    DisplayImageOptions options;

    /**
     * Builds display options that cache in memory and on disc, scale exactly and decode as
     * RGB_565. The placeholder, empty-URI and failure images follow content_type: 1 gets the movie
     * image, 5 the audio image, and 0 or any other value the default thumbnail. The result is also
     * stored in the options field; getView always passes 0.
     */
    public DisplayImageOptions getOptions(int content_type) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565);
        switch (content_type) {
        case 0:
            options = builder.showStubImage(R.drawable.default_thumbnail)
                    .showImageForEmptyUri(R.drawable.default_thumbnail).showImageOnFail(R.drawable.default_thumbnail)
                    .build();

            break;
        case 1:
            options = builder.showStubImage(R.drawable.movie_live).showImageForEmptyUri(R.drawable.movie_live)
                    .showImageOnFail(R.drawable.movie_live).build();
            break;
        case 5:
            options = builder.showStubImage(R.drawable.audio_photo).showImageForEmptyUri(R.drawable.audio_photo)
                    .showImageOnFail(R.drawable.audio_photo).build();
            break;
        default:
            options = builder.showStubImage(R.drawable.default_thumbnail)
                    .showImageForEmptyUri(R.drawable.default_thumbnail).showImageOnFail(R.drawable.default_thumbnail)
                    .build();
        }
        return options;
    }

    public int getCount() {
        return (getviewUrlArrayList != null ? getviewUrlArrayList.size() : 0);
    }

    public Object getItem(int position) {
        return getviewUrlArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    int layout_width = 0;
    /**
     * 140 + 44 = 184 dp; the item sizes below add 10 to this, giving 194 dp.
     */
    int left_layout_height = 140 + 44;
    /**
     * Negative spacing, converted to pixels in the constructor and passed to the list's
     * setSpacing.
     */
    int spacing_in_dp = -30;
    int spacing_in_px = 0;
    int width = 0;
    int width_in_px = 0;

    public ReflectAdapter(Context c, HorzListView h) {
        HomeShareConfig.debug(TAG, "ImageAdapter--->Context");
        mcontext = c;
        horzListView = h;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The metrics come from the activity's default display, so the context passed in must be a
        // FirstPagectivity or the cast throws.
        DisplayMetrics dm = new DisplayMetrics();

        ((FirstPagectivity) mcontext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        HomeShareConfig.debug(TAG, "width----------" + width);
        int width_in_dp = 20;
        width_in_px = DensityUtil.dip2px(mcontext, width_in_dp);
        spacing_in_px = DensityUtil.dip2px(mcontext, spacing_in_dp);
        HomeShareConfig.debug(TAG, "spacing_in_px----------" + spacing_in_px);
        HomeShareConfig.debug(TAG, "width_in_px----------" + width_in_px);
        horzListView.setSpacing(spacing_in_px);
        mImageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Each finished load triggers a new getView. The list shows a bitmap copy, not the
                // ImageView the loader filled, so the new thumbnail appears only after the view is
                // drawn again. A thumbnail served from the memory cache is there before the copy is
                // drawn, inside getView, and needs none.
                if (!mBinding) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }
        };
    }

    /**
     * Replaces the whole data set with a new list copied from the argument, empty when that is
     * null, rather than adding to the old one, then redraws.
     */
    public void appendList(ArrayList<UnionContentPackage> moreArrayList) {
        getviewUrlArrayList = new ArrayList<UnionContentPackage>();
        if (moreArrayList != null) {
            getviewUrlArrayList.addAll(moreArrayList);
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is reused only if it carries a holder tag. Positions other than 0 return a
        // reflection ImageView with no tag, so when the list offers one of those back, a fresh
        // layout is inflated.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new FavouriteViewHolder();
            convertView = mInflater.inflate(R.layout.favourite_gallery_detail, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.favourite_gallery_image);
            viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.favourite_gallery_head_sculpture);
            viewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.favourite_relativelayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FavouriteViewHolder) convertView.getTag();
        }
        viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int layout_right_with = ((FirstPagectivity) mcontext).mLastestRelativeLayout.getWidth();
        // Position 0 returns its tagged layout shrunk to 30 dp wide and hidden, so it acts as a
        // leading gap; the data item at index 0 is never read or drawn.
        if (position == 0) {
            ViewGroup.LayoutParams lp_detail = viewHolder.mRelativeLayout.getLayoutParams();
            lp_detail.width = DensityUtil.dip2px(mcontext, 30);
            lp_detail.height = DensityUtil.dip2px(mcontext, left_layout_height + 10);
            viewHolder.mRelativeLayout.setLayoutParams(lp_detail);
            viewHolder.mRelativeLayout.setVisibility(View.INVISIBLE);
        } else {
            ViewGroup.LayoutParams lp_detail = viewHolder.mRelativeLayout.getLayoutParams();
            lp_detail.width = DensityUtil.dip2px(mcontext, left_layout_height + 10);
            lp_detail.height = DensityUtil.dip2px(mcontext, left_layout_height + 10);
            viewHolder.mRelativeLayout.setLayoutParams(lp_detail);
            viewHolder.mRelativeLayout.setVisibility(View.VISIBLE);
            if (getviewUrlArrayList != null) {
                UnionContentPackage unionContentPackage = getviewUrlArrayList.get(position);
                String content_thumburl = null;
                // A package item takes the package thumbnail; any other item takes the content
                // thumbnail.
                if (unionContentPackage.isPackageType) {
                    content_thumburl = unionContentPackage.sPackage.thumburl;
                } else {
                    content_thumburl = unionContentPackage.sContent.thumbURL;
                }
                // The flag surrounds displayImage so that a completion delivered inside the call,
                // as for an image already in memory, skips notifyDataSetChanged. Otherwise each
                // cached bind would ask for another bind.
                mBinding = true;
                imageLoader.displayImage(content_thumburl, viewHolder.imageView, getOptions(0), mImageLoadingListener);
                mBinding = false;
                HomeShareConfig.debug(TAG, "-------------" + content_thumburl);
            }
            // The inflated item is only a template: it is rendered to a bitmap, reflected and
            // replaced by a new ImageView holding the result, and that untagged view is what the
            // list gets.
            convertView.setDrawingCacheEnabled(true);
            ImageView reflection = new ImageView(mcontext);
            reflection.setImageBitmap(creatRefBitmap(convertViewToBitmap(convertView)));
            convertView = reflection;
        }
        return convertView;
    }

    /**
     * Measures the view with an at-most limit of 194 dp on each side. Adding AT_MOST to the size
     * forms the same spec that MeasureSpec.makeMeasureSpec would. The view is then laid out at the
     * origin at its measured size, and the method returns the drawing cache bitmap the view holds.
     */
    public Bitmap convertViewToBitmap(View view) {
        view.measure(DensityUtil.dip2px(mcontext, left_layout_height + 10) + View.MeasureSpec.AT_MOST,
                DensityUtil.dip2px(mcontext, left_layout_height + 10) + View.MeasureSpec.AT_MOST);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        HomeShareConfig.debug(TAG, "view.getMeasuredWidth()--------------=" + view.getMeasuredWidth());
        HomeShareConfig.debug(TAG, "view.getMeasuredHeight()--------------=" + view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Takes the bottom third of the source and flips it upside down. Integer division sets the
     * rows: a 300 by 300 source starts at row 200 and takes 100 rows, so row 299 ends up on top. A
     * 301-high source also starts at row 200 and takes 100 rows, leaving its last row out.
     */
    public Bitmap creatRefBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        HomeShareConfig.debug(TAG, "bitmap.getWidth()--------------=" + bitmap.getWidth());
        int height = bitmap.getHeight();
        HomeShareConfig.debug(TAG, "bitmap.getHeight()--------------=" + bitmap.getHeight());

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, (height * 2) / 3, width, height / 3, matrix, false);

        Canvas canvas = new Canvas(reflectionImage);
        canvas.drawBitmap(reflectionImage, 0, 0, null);

        Paint deafaultPaint = new Paint();
        Paint paint = new Paint();
        HomeShareConfig.debug(TAG, "reflectionImage.getHeight()--------------=" + reflectionImage.getHeight());
        HomeShareConfig.debug(TAG, "reflectionImage.getWidth()--------------=" + reflectionImage.getWidth());
        // The gradient runs from alpha 0xaa at the top to 0 at the bottom. With DST_IN, the drawn
        // rectangle keeps the reflection's pixels scaled by that alpha, so the top row keeps about
        // two thirds of its opacity and the bottom row becomes fully transparent.
        LinearGradient shader = new LinearGradient(0, 0, 0, reflectionImage.getHeight(), 0xaaffffff, 0x00ffffff,
                Shader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, reflectionImage.getHeight(), paint);

        return reflectionImage;
    }

}
