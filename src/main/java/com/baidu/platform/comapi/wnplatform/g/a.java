/*
 * Places markers on a map overlay, each drawn from a pair of up and down icons chosen by a route
 * guide kind. The array method clears the overlay and loads each point into one reused bundle. It
 * passes that bundle to the bundle method, which inflates a layout, renders it to a bitmap and
 * adds a marker there. The inflated views and the context sit in fields only during that call. The
 * single shared instance is reached through b().
 */
package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.platform.comapi.walknavi.c_2;
import com.baidu.platform.comapi.walknavi.f.a.c;
import com.solvino.R;

public class a extends ItemizedOverlay {
    private View b;
    private ImageView c_3;
    private ImageView d;
 private Context e;
	
	private a() {
        super(null, c_2.a().t().a());
    }

    /**
     * Returns the one instance, which the holder class creates the first time this is called; Java
     * class initialization runs that creation once, even with concurrent callers.
     */
    public static a b() {
        return a_2.a;
    }

    private static class a_2 {
		
        static final a a = new a();
    }
    
    public void c() {
        this.removeAll();
    }
    
    /**
     * All four arrays are read at the same index, so y and icons must be at least as long as x. x
     * holds longitudes and y latitudes, as ints widened to double, and each pass overwrites the
     * bundle's keys.
     */
    public void a(Context context, int x[], int y[], int icons[]) {
    	
        this.e = context;
        Bundle bundle = new Bundle();
        this.removeAll();
        for (int i = 0; i < x.length; i++) {
            bundle.putDouble("x", x[i]);
            bundle.putDouble("y", y[i]);
            // A code at or past the number of guide kinds adds no marker; with five kinds, for
            // example, 5 is skipped while 4 picks the fifth kind.
            if(icons[i]<RouteGuideKind.values().length){
                int[] resId=c.a(RouteGuideKind.values()[icons[i]]);
                bundle.putInt("upResId", resId[0]);
                bundle.putInt("downResId", resId[1]);
                this.a(context, bundle);
            }
        }
        // Clearing the fields drops the last inflated views and the caller's context once every
        // marker is added.
        this.e = null;
        b = null;
        c_3 = null;
        d = null;
    }
    
    public void a(Context context, Bundle bundle) {
        double x = bundle.getDouble("x");
        double y = bundle.getDouble("y");

        int upResId = bundle.getInt("upResId");
        int downResId = bundle.getInt("downResId");

        GeoPoint geoPoint = new GeoPoint(y,x);
        LatLng gp = new LatLng(y, x);

        MarkerOptions mOption = new MarkerOptions();
        BitmapDescriptor bitmap  = a(context, upResId, downResId);
        // A null bitmap, from any failure while rendering, leaves this point without a marker.
        if(bitmap == null) return;
        mOption.icon(bitmap);
        mOption.position(gp);
        this.addItem(mOption);
    }
    
    // Renders the up/down icon layout into a bitmap for the marker
    private BitmapDescriptor a(Context context, int upResId,int downResId) {
        try {
            // The cast needs an Activity; any other context throws here and the catch returns
            // null.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            b = inflater.inflate(2130903048,null);
            c_3 = (ImageView) b.findViewById(R.dimen.image_size_height);
            c_3.setImageResource(upResId);
            d = (ImageView) b.findViewById(R.dimen.image_size_width);
            d.setImageResource(downResId);


            b.setDrawingCacheEnabled(true);
            // Measuring with UNSPECIFIED lets the layout take its natural size, and layout then
            // gives it those bounds, so the drawing cache has an area to capture.
            b.measure(View.MeasureSpec
                            .makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            b.layout(0, 0, b.getMeasuredWidth(),
                    b.getMeasuredHeight());
            b.buildDrawingCache();
            return BitmapDescriptorFactory.fromBitmap(b.getDrawingCache());
        } catch (Exception e) {
            return null;
        }
    }
    
    

}
