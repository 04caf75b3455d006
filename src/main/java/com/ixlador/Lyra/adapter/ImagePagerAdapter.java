package com.ixlador.Lyra.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.entity.BannerEntity;
import com.ixlador.Lyra.fragment.ExclusiveFragment;
import com.ixlador.Lyra.ui.EventActivity;
import com.ixlador.Lyra.utils.ListUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<BannerEntity> banners;

	/**
	 * Taken once at construction; later changes to banners are not seen by getPosition.
	 */
	private int size;
	/**
	 * Starts false. setInfiniteLoop(true) must run before the pager reads getCount for looping to
	 * take effect.
	 */
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<BannerEntity> banners) {
		this.context = context;
		this.banners = banners;
		this.size = ListUtils.getSize(banners);
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils
				.getSize(banners);
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// An empty list has nothing to wrap onto, so the position is kept.
		return isInfiniteLoop && size > 0 ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder = new ViewHolder();
		ImageView imageView = new ImageView(context);
		holder.imageView = imageView;
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("TAG", "position " + position);
				Log.d("tt ExclusiveFragment.bannerEntities.size()", ExclusiveFragment.bannerEntities.size()+"");
				Log.d("tt position", position+"");
				int index = getPosition(position);
				Log.d("tt index", index+"");
				// The index is recomputed against the fragment's current banner count, not the
				// size captured at construction. For example, position 5 with 2 banners gives 5 %
				// 2 = 1.
				if (ExclusiveFragment.bannerEntities.size() != 0) {
					index = position%ExclusiveFragment.bannerEntities.size();
				}
				// When bannerEntities is empty, no index is smaller than its size, so the tap
				// opens nothing.
				if (ExclusiveFragment.bannerEntities.size() > index) {
					Intent intent = new Intent(context, EventActivity.class);
					Log.i("entry", ExclusiveFragment.bannerEntities.get(index).getActivityId()+"");
					intent.putExtra("type", 0);
					// This loop only logs the map's entries; it does not affect the intent.
					for (Map.Entry<String,ActivityEntity> entry:ExclusiveFragment.map.entrySet()) {
						Log.i("entry", "key= "+entry.getKey()+" and value= "+entry.getValue().toString());
					}
					intent.putExtra("get", ExclusiveFragment.bannerEntities.get(index).getActivityId()+"");
					context.startActivity(intent);
				}
				
			}
		});
		// The default image and CENTER scale are set first, so they stay whenever the URL check
		// fails or throws.
		holder.imageView.setImageResource(R.drawable.banner_default);
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
		try {
			// substring(0, 7) and substring(0, 8) throw for a null URL or one shorter than the
			// prefix. The empty catch then leaves the default image in place.
			if((banners.get(getPosition(position)).getImageUrl().substring(0, 7)).compareTo("http://")==0 ||
			(banners.get(getPosition(position)).getImageUrl().substring(0, 8)).compareTo("https://")==0){
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Picasso.with(context)
				.load(banners.get(getPosition(position)).getImageUrl())
				.error(R.drawable.banner_default)
				.placeholder(R.drawable.banner_default)
				.into(holder.imageView);
			}
		} catch (Exception e) {
		}

		return imageView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this, so the call can be chained after the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	/**
	 * Built per page only to carry the image view; it is never attached to the view as a tag.
	 */
	private static class ViewHolder {
		ImageView imageView;
	}

}
