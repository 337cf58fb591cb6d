// Stand-in for AMap's MapView (com.amap.api:3dmap 6.9.4, replaced: the served map renders through native
// code (.so) and OpenGL, which cannot load on the JVM, and calls AMap's servers). This view draws plainly:
// a light ground, each route line in its colour and width, and each marker's icon at its point, framed to
// the camera's box (or to everything drawn when no box is set), north up, longitude scaled by latitude.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

public class MapView extends View {
    private static final int GROUND = 0xFFEFEBE2;
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle methods do nothing in this stub, so the map draws whether or not they are
     * called; AMap's own MapView needs onCreate with the saved state before its map can be used,
     * and the other lifecycle calls passed on to it.
     */
    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Nothing is written to the bundle in this stub, unlike AMap's MapView, which saves the map's
     * state there.
     */
    public void onSaveInstanceState(Bundle state) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(GROUND);
        LatLngBounds box = map.camera.bounds;
        int pad = map.camera.padding;
        if (box == null) {
            LatLngBounds.Builder all = new LatLngBounds.Builder();
            int n = 0;
            for (PolylineOptions line : map.lines) {
                for (LatLng p : line.points) {
                    all.include(p);
                    n++;
                }
            }
            for (MarkerOptions m : map.markers) {
                if (m.position != null) {
                    all.include(m.position);
                    n++;
                }
            }
            if (n == 0) {
                return;
            }
            box = all.build();
        }
        float w = getWidth() - 2f * Math.min(pad, getWidth() / 4), h = getHeight() - 2f * Math.min(pad, getHeight() / 4);
        double midLat = Math.toRadians((box.southwest.latitude + box.northeast.latitude) / 2);
        double spanX = Math.max(1e-6, (box.northeast.longitude - box.southwest.longitude) * Math.cos(midLat));
        double spanY = Math.max(1e-6, box.northeast.latitude - box.southwest.latitude);
        double scale = Math.min(w / spanX, h / spanY);
        double cx = (box.southwest.longitude + box.northeast.longitude) / 2, cy = (box.southwest.latitude + box.northeast.latitude) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (PolylineOptions line : map.lines) {
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                LatLng p = line.points.get(i);
                float x = (float) (getWidth() / 2f + (p.longitude - cx) * Math.cos(midLat) * scale);
                float y = (float) (getHeight() / 2f - (p.latitude - cy) * scale);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            canvas.drawPath(path, paint);
        }
        for (MarkerOptions m : map.markers) {
            if (m.position == null || m.icon == null) {
                continue;
            }
            Bitmap icon = BitmapFactory.decodeResource(getResources(), m.icon.resId);
            if (icon == null) {
                continue;
            }
            float x = (float) (getWidth() / 2f + (m.position.longitude - cx) * Math.cos(midLat) * scale);
            float y = (float) (getHeight() / 2f - (m.position.latitude - cy) * scale);
            canvas.drawBitmap(icon, x - icon.getWidth() * m.anchorU, y - icon.getHeight() * m.anchorV, null);
        }
    }
}
