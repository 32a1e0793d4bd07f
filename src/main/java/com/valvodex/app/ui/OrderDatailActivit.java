/*
 * Shows one finished order: driver details, route, cost, mileage, discount, time, rating and head
 * photo, all taken from the order bean the application object holds. findViews must run first
 * because setDAta fills its views and uses its image options. The bottom button either opens
 * EnvaluateActivity or, for an order already evaluated, only shows a toast. onRestart re-runs
 * setDAta, so returning from the evaluation screen refreshes that state.
 */
package com.valvodex.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valvodex.app.util.OrderBean;

public class OrderDatailActivit extends MyActivity {
	private ImageView headiconImageView;
	private TextView dName;
	private TextView drivingYears;
	private TextView drivingCount;
	private TextView census;
	private RatingBar grade;
	private TextView startPoint;
	private TextView endPoint;
	private TextView cost;
	private TextView mileage;
	private TextView discount;
	private TextView startTime;
	private OrderBean mBean;
	private TextView headerBack, headerAdd, headerTitle;
	/**
	 * Base address put in front of the bean's head image path to build the photo URL.
	 */
	private static final String HTTP_URL_STRING = "http://www.service.example:55555";
	private Button startButton;
	private Boolean isEnvaluated=false;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_orderdatail);
		findViews();
		setDAta();
	}

	private void setDAta() {
		// The bean is set on MapApplication before this screen opens; the log records whether it
		// is missing, since every following line reads it.
		mBean = ((MapApplication) getApplication()).curentBean;
		Log.v("mBean", "mBean==null" + (mBean == null));
		// A non-zero evaluation count marks the order as evaluated; the flag is only ever set
		// here, never cleared.
		if (mBean.getEnvaluationCount()!=0) {
			isEnvaluated = true;		
		}
		dName.setText(mBean.getdName());
		drivingYears.setText("驾龄:" + mBean.getDrivingYears() + "年");
		drivingCount.setText("代驾次数:" + mBean.getDrivingCount());
		census.setText("籍贯:" + mBean.getCensus());
		startPoint.setText(mBean.getStartPoint());
		endPoint.setText(mBean.getEndPoint());
		cost.setText(mBean.getCost()+"元");
		mileage.setText(mBean.getMileage()+"公里");
		startTime.setText("代驾时间:" + mBean.getStartTime());
		discount.setText(mBean.getDiscount()+"元");
		grade.setRating(mBean.getGrade());
		// Loads the photo from HTTP_URL_STRING plus the image path with the rounded options built
		// in findViews, reusing MapActivity's first-display listener.
		imageLoader.displayImage(HTTP_URL_STRING + mBean.getHeadImg(),
				headiconImageView, options,
				new MapActivity.AnimateFirstDisplayListener());
		Log.v("mBean.getHeadImg()", ""+mBean.getHeadImg());
		if (isEnvaluated) {
			startButton.setText("此订单已评价!");
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show("此订单已评价!");
				}
			});
		}
		else {
			// Opens the evaluation screen; on return onRestart runs setDAta again, which can swap
			// this listener for the evaluated one.
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDatailActivit.this, EnvaluateActivity.class));
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		setDAta();
		super.onRestart();
	}

	private void findViews() {
		// Placeholder photo for loading, empty path and failure; disk cache only, no memory cache,
		// and corners rounded with radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.u_image_photo)
				.showImageForEmptyUri(R.drawable.u_image_photo)
				.showImageOnFail(R.drawable.u_image_photo).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		dName = (TextView) findViewById(R.id.userorder_item_name);
		drivingYears = (TextView) findViewById(R.id.userorder_item_drivingyears);
		drivingCount = (TextView) findViewById(R.id.userorder_item_drivingcount);
		census = (TextView) findViewById(R.id.userorder_item_census);
		grade = (RatingBar)findViewById(R.id.userorder_item_grade_bar);
		startPoint = (TextView) findViewById(R.id.userorder_item_startp);
		endPoint = (TextView) findViewById(R.id.userorder_item_endp);
		cost = (TextView) findViewById(R.id.userorder_item_cost);
		mileage = (TextView) findViewById(R.id.userorder_item_drivingdistan);
		startTime = (TextView) findViewById(R.id.userorder_item__time);
		discount = (TextView) findViewById(R.id.userorder_item_discount);
		headiconImageView = (ImageView) findViewById(R.id.userorder_item_image);
		headerBack = (TextView) findViewById(R.id.xmlHeaderLogo);
		headerAdd = (TextView) findViewById(R.id.xmlHeaderRightUser);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("订单详情");
		headerTitle.setVisibility(View.VISIBLE);
		// Back and right header items are hidden, leaving only the title.
		headerBack.setVisibility(View.GONE);
		headerAdd.setVisibility(View.GONE);
		
		startButton = (Button)findViewById(R.id.start_envaluate);
	}
}
