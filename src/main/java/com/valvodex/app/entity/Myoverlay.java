/*
 * Turns a list of ObjInfo records into map markers for a Baidu map overlay. Each marker is a
 * bitmap rendered from an inflated pop-up layout that shows a title, a rating and a coloured
 * badge. info_to_item drives the flow: for each record, addPopLayout fills the view,
 * getDrawableFromView renders it, and the item and its coordinate are appended to items and
 * points. getAllItem, getItems and getCenter read those two lists, and addItem also appends to
 * items after passing entries to the superclass.
 */
package com.valvodex.app.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valvodex.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class Myoverlay extends ItemizedOverlay<OverlayItem> {
	// 要显示的点集合  
    private List<GeoPoint> points;  
    // 存储OverlayItem的集合，每一个OverlayItem有一个地理坐标  
    private ArrayList<OverlayItem> items;  
    private MapView mapView;
    private Context context;
    private List<ObjInfo> list;
	/**
	 * Leaves context unset, but info_to_item needs the context that only the four-argument
	 * constructor stores.
	 */
	public Myoverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}
	public Myoverlay(Context context, Drawable defaultMarker, MapView mapView, List<ObjInfo> list) {
		super(defaultMarker, mapView);
		this.context = context;
		this.list = list ;
		this.mapView = mapView;
	}
	 
	@Override  
    protected int getIndexToDraw(int i){  
        return super.getIndexToDraw(i);  
    }  
      
    // 获得覆盖物列表  
    @Override  
    public ArrayList<OverlayItem> getAllItem(){  
        return items;  
    }  
	@Override
	public GeoPoint getCenter() {
		// Takes the middle point, so with 5 points this is index 5/2 = 2; with none loaded yet,
		// the superclass's centre.
		if (points == null || points.isEmpty())
			return super.getCenter();
		return this.points.get(points.size()/2);
	}
	@Override
	public void addItem(OverlayItem item) {
		super.addItem(item);
		// items is still null here if info_to_item has not run yet, so it is created lazily.
		if(items == null)
			 items = new ArrayList<OverlayItem>();
   	   items.add(item);
	}
	
	@Override
	public void addItem(List<OverlayItem> pItemList) {
		super.addItem(pItemList);
		if(items == null)
			 items = new ArrayList<OverlayItem>();
		items.addAll(pItemList);
	}
	public List<ObjInfo> getList() {
		return list;
	}
	public void setList(List<ObjInfo> list) {
		this.list = list;
	}
	public List<OverlayItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<OverlayItem> items) {
		this.items = items;
	}
	public void info_to_item(List<ObjInfo> info) {
		if(info!=null&&info.size()>0){
			// Both lists are replaced rather than appended to, so earlier entries, including those
			// from addItem, are dropped; a null or empty info leaves them as they were.
			this.points = new ArrayList<GeoPoint>();
			this.items = new ArrayList<OverlayItem>();
	        for(ObjInfo infos:info){
	        	// The rating is fixed at 5 for every marker, and getNum1 only selects the badge
	        	// colour.
	        	addPopLayout(infos.getStr4(),infos.getDouble2(),
	        			infos.getDouble1(),5,infos.getNum1(),infos);
	        }
		}
	}
	// 将信息生成弹出视图并作为标记加入覆盖物列表
	private void addPopLayout(String str,double lon,double lat,float rate,int num,ObjInfo oi) {
		LayoutInflater factory = LayoutInflater.from(this.context);  
		View pop_layout = factory.inflate(R.layout.u_cust_mappop, null);
		TextView ptv = (TextView)pop_layout.findViewById(R.id.map_pop_title);
		ptv.setText(str);
		RatingBar pRb = (RatingBar)pop_layout.findViewById(R.id.comment_rating);
		pRb.setRating(rate);
		View pop_image = pop_layout.findViewById(R.id.pop_layout_anno);
	    // A num of 2 gives the red badge and any other value gives the green one; both get alpha
	    // 185 out of 255.
	    if(num==2){
	    	pop_image.setBackgroundResource(R.drawable.overlay_red1);  
	    	pop_image.getBackground().setAlpha(185);  
	    }else{
	    	pop_image.setBackgroundResource(R.drawable.overlay_green1);  
	    	pop_image.getBackground().setAlpha(185);  
	    }
		
		// Degrees are scaled to whole micro-degrees and truncated, so 116.5 becomes 116500000.
		GeoPoint myPoint = new GeoPoint((int) (lon * 1e6), (int) (lat * 1e6));
		Drawable marker = getDrawableFromView(pop_layout);
		OverlayItem item = new OverlayItem(myPoint,"1", "1");
		item.setMarker(marker);
        items.add(item);
        points.add(myPoint);
	}
	@SuppressWarnings("deprecation")
	private Drawable getDrawableFromView(View view){
		// Measuring with UNSPECIFIED lets the view take its natural size. layout must follow, or
		// the view has no bounds for the drawing cache to capture.
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmapTodrawable(bitmap);
	}
	private Drawable bitmapTodrawable(Bitmap b){
		BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(), b);
		return bmpDraw;
		
	}
	@Override
	public boolean onTap(GeoPoint gpoint, MapView mapView) {
		return super.onTap(gpoint, mapView);
	}
}
