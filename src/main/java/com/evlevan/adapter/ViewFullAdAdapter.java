/*
 * Pages through a list of brand images full screen in a ViewPager, one page per BrandsModel. Each
 * page inflates its own layout, loads the brand's image URL with Picasso into a zoomable
 * TouchImageView and shows a rotating spinner while the image loads. The inflated root view
 * doubles as the page key: instantiateItem returns it, and isViewFromObject and destroyItem cast
 * that key back to RelativeLayout, so the page layout's root must be a RelativeLayout.
 */
package com.evlevan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evlevan.customview.TouchImageView;
import com.evlevan.model.BrandsModel;
import com.durgsearch.app.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

public class ViewFullAdAdapter extends PagerAdapter {

	Context context;
	/**
	 * Looked up again on every instantiateItem call rather than once in the constructor.
	 */
	LayoutInflater inflater;
	ArrayList<BrandsModel> brandsList;

	public ViewFullAdAdapter(Context context, ArrayList<BrandsModel> brandsList){
		this.context = context;
		this.brandsList = brandsList;
	}

	@Override
	public int getCount() {
		// The page count follows the list size at call time, so an empty list gives a pager with
		// no pages.
		return brandsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == ((RelativeLayout) object);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.viewpager_item_image_slide_adapter, container,
				false);

		TouchImageView brandImage = (TouchImageView) itemView.findViewById(R.id.slidingImages);

		final RotateLoading rotateLoading =(RotateLoading) itemView.findViewById(R.id.rotateLoadingFull);

		brandImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

			@Override
			public void onMove() {

			}
		});


		// A null or empty URL skips loading entirely, so the page shows no placeholder and the
		// spinner is never started.
		if (brandsList.get(position).getBrand_image_url()!=null && !brandsList.get(position).getBrand_image_url().isEmpty())
		{
			// The spinner runs until Picasso reports success or failure. The placeholder is shown while
			// loading and again on failure.
			rotateLoading.start();

			Picasso.with(context)
			.load(brandsList.get(position).getBrand_image_url())
			.placeholder(R.drawable.full_ad_placeholder)
			.error(R.drawable.full_ad_placeholder).into(brandImage, new Callback() {
				@Override
				public void onSuccess() {
					rotateLoading.stop();

				}

				@Override
				public void onError() {
					rotateLoading.stop();
				}
			});

		}



		((ViewPager) container).addView(itemView);
		// This view is the key the pager later hands to isViewFromObject and destroyItem.
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		((ViewPager) container).removeView((RelativeLayout) object);
	}

}
