/*
 * Places numbered or plainly labeled markers on a map overlay. The public method clears the
 * overlay and loads each point's coordinates and index into one reused bundle. It hands that
 * bundle to the private method, which inflates a layout, sets its text, renders it to a bitmap and
 * adds a marker. The inflated views live in fields only for that call, while the application
 * context stays. The single shared instance is reached through b().
 */
package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.platform.comapi.walknavi.c_2;
import com.baidu.platform.comapi.wnplatform.a_2;
import com.solvino.R;

public class b extends ItemizedOverlay {
    private View b_3;
    private TextView c;
    private ImageView d;
    
    private Context e;
	
	private b() {
        super(null, c_2.a().t().a());
    }

    public static b b() {
        return b.a.a;
    }

    private static class a {
		
        static final b a = new b();
    }
	
    /**
     * x, y and index are read at the same position, so y and index must be at least as long as x.
     * Unlike the icon overlay, no entry is filtered out.
     */
    public void a(Context context,int x[] ,int y[], int index[]) {
        // The application context is stored rather than the passed one, while the passed context
        // is still the one used for inflation.
        this.e = context.getApplicationContext();
        Bundle bundle = new Bundle();
        this.removeAll();
        for (int i = 0; i < x.length; i++) {
            bundle.putDouble("x", x[i]);
            bundle.putDouble("y", y[i]);
            bundle.putInt("index", index[i]);
            this.a(context, bundle);
        }
        b_3 = null;
        c = null;
        d = null;
    }
    
    private void a(Context context, Bundle bundle) {
        double x = bundle.getDouble("x");
        double y = bundle.getDouble("y");

        int index = bundle.getInt("index");
        com.baidu.platform.comapi.wnplatform.c.a.a("tag", "addItem:lng:"+x+"lat:"+y +"index:"+index);
        GeoPoint geoPoint = new GeoPoint(y,x);
        LatLng gp = new LatLng(y,x);

        MarkerOptions mOption = new MarkerOptions();
        BitmapDescriptor bitmap  = a(context, index);
        // Any rendering failure returns null, and this point gets no marker.
        if(bitmap == null) return;
        mOption.icon(bitmap);
        mOption.position(gp);
        this.addItem(mOption);
        
    }
    
    // Renders the numbered goal icon layout into a bitmap for the marker
    private BitmapDescriptor a(Context context, int index) {
        try {
            // Inflation relies on context being an Activity; otherwise the cast throws and the
            // catch returns null.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            b_3 = inflater.inflate(2130903047,null);
            c = (TextView) b_3.findViewById(R.dimen.image_height);
            d = (ImageView) b_3.findViewById(R.dimen.hint_pressed_alpha_material_light);
           // When this mode value is 2, the marker shows its index, so index 3 shows "3". Any
           // other value gives every marker the same fixed character.
           if( a_2.a().c() == 2){
               c.setText(index+"");
           }else{
               c.setText("途");
           }


            // Same capture sequence as the icon overlay: measure unconstrained, lay out at the
            // measured size, then build and read the drawing cache.
            b_3.setDrawingCacheEnabled(true);
            b_3.measure(View.MeasureSpec
                            .makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            b_3.layout(0, 0, b_3.getMeasuredWidth(),
                    b_3.getMeasuredHeight());
            b_3.buildDrawingCache();
            return BitmapDescriptorFactory.fromBitmap(b_3.getDrawingCache());
        } catch (Exception e) {
            return null;
        }
    }

}
