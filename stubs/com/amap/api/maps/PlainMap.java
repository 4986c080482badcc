// Stand-in helper, part of no SDK: the plain map shared by the stand-ins for the AMap 3D map SDK
// (com.amap.api.maps) and Google Maps v2 (com.google.android.gms.maps). It keeps the camera and
// the overlays, projects them (Web Mercator around the camera target and zoom, turned by the
// bearing) and draws them as plain shapes on a plain background, in a FrameLayout that also holds
// the open info window. No tiles, nothing fetched.
package com.amap.api.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlainMap {
	/** What the owning SDK map answers to. */
	public interface Listener {
		void cameraChanged(boolean finished);
		void touched(MotionEvent event);
		/** A tap on the map; marker is the tapped marker, or null for a tap on the map itself. */
		void tapped(double lat, double lng, Item marker);
		View infoWindow(Item marker);
		void infoWindowClicked(Item marker);
		void loaded();
	}

	/** One marker or circle; rotation is clockwise in degrees, radius in metres. */
	public static class Item {
		public final boolean circle;
		public final Object owner;
		public double lat, lng, radius;
		public String title;
		public Bitmap icon;
		public float anchorU, anchorV, rotation, strokeWidth;
		public int fillColor, strokeColor;
		public boolean visible = true;

		public Item(boolean circle, Object owner) {
			this.circle = circle;
			this.owner = owner;
		}
	}

	private static final double EARTH_RADIUS = 6378137;
	public double lat, lng;
	public float zoom, tilt, bearing;
	/** Whether the user may drag the map. */
	public boolean gestures = true;
	private final float minZoom, maxZoom;
	private final Listener listener;
	private final List<Item> circles = new ArrayList<Item>(), markers = new ArrayList<Item>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MapView view;
	private Item windowItem;
	private View window;

	public PlainMap(Listener listener, double lat, double lng, float zoom, float minZoom, float maxZoom) {
		this.listener = listener;
		this.lat = lat;
		this.lng = lng;
		this.zoom = zoom;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
	}

	public View createView(Context context) {
		view = new MapView(context);
		if (window != null) {
			attachWindow();
		}
		return view;
	}

	public void add(Item item) {
		(item.circle ? circles : markers).add(item);
		changed();
	}

	public void remove(Item item) {
		hideWindow(item);
		(item.circle ? circles : markers).remove(item);
		changed();
	}

	public void toTop(Item marker) {
		if (markers.remove(marker)) {
			markers.add(marker);
		}
		changed();
	}

	public void changed() {
		if (view != null) {
			view.requestLayout();
			view.invalidate();
		}
	}

	/** A NaN zoom keeps the current zoom. */
	public void move(double lat, double lng, float zoom, float tilt, float bearing) {
		setTarget(lat, lng);
		if (!Float.isNaN(zoom)) {
			this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
		}
		this.tilt = tilt;
		this.bearing = (bearing % 360 + 360) % 360;
		changed();
		listener.cameraChanged(true);
	}

	private void setTarget(double lat, double lng) {
		this.lat = Math.max(-85.05, Math.min(85.05, lat));
		this.lng = ((lng + 180) % 360 + 360) % 360 - 180;
	}

	/** Centres the box and zooms so that it fits inside the map less the padding, north up. */
	public void fit(double south, double west, double north, double east, int padding) {
		double unit = 256 * density();
		double fx = Math.max(1, width() - 2 * padding) / (Math.abs(x(east) - x(west)) * unit);
		double fy = Math.max(1, height() - 2 * padding) / (Math.abs(y(south) - y(north)) * unit);
		float z = (float) (Math.log(Math.min(fx, fy)) / Math.log(2));
		move(latOf((y(south) + y(north)) / 2), lngOf((x(west) + x(east)) / 2), z, 0, 0);
	}

	public void showWindow(Item marker) {
		View v = listener.infoWindow(marker);
		if (v == null && marker.title != null && view != null) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.title);
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.WHITE);
			int pad = (int) (8 * density());
			text.setPadding(pad, pad, pad, pad);
			v = text;
		}
		hideWindow(windowItem);
		if (v != null) {
			windowItem = marker;
			window = v;
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					listener.infoWindowClicked(windowItem);
				}
			});
			attachWindow();
		}
	}

	public void hideWindow(Item marker) {
		if (marker != null && marker == windowItem) {
			if (window.getParent() != null) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			windowItem = null;
			window = null;
		}
	}

	private void attachWindow() {
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		if (view != null) {
			ViewGroup.LayoutParams lp = window.getLayoutParams();
			view.addView(window, lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private static float density() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	private int width() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return view != null && view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
	}

	private int height() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return view != null && view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
	}

	// Web Mercator: the world is the unit square, x east from 180W, y south from 85N.
	private static double x(double lng) {
		return (lng + 180) / 360;
	}

	private static double y(double lat) {
		double phi = Math.toRadians(Math.max(-85.05, Math.min(85.05, lat)));
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
	}

	private static double lngOf(double x) {
		return x * 360 - 180;
	}

	private static double latOf(double y) {
		return Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
	}

	private double scale() {
		return 256 * density() * Math.pow(2, zoom);
	}

	private float[] toScreen(double lat, double lng) {
		double s = scale(), b = Math.toRadians(bearing);
		double dx = (x(lng) - x(this.lng)) * s, dy = (y(lat) - y(this.lat)) * s;
		return new float[] { (float) (width() / 2.0 + dx * Math.cos(b) + dy * Math.sin(b)),
				(float) (height() / 2.0 - dx * Math.sin(b) + dy * Math.cos(b)) };
	}

	private double[] fromScreen(float sx, float sy) {
		double s = scale(), b = Math.toRadians(bearing);
		double px = sx - width() / 2.0, py = sy - height() / 2.0;
		double dx = px * Math.cos(b) - py * Math.sin(b), dy = px * Math.sin(b) + py * Math.cos(b);
		return new double[] { latOf(y(this.lat) + dy / s), lngOf(x(this.lng) + dx / s) };
	}

	/** The marker's icon on screen (the default marker is a 16dp dot). */
	private RectF iconRect(Item m) {
		float[] p = toScreen(m.lat, m.lng);
		float w = m.icon != null ? m.icon.getWidth() : 16 * density();
		float h = m.icon != null ? m.icon.getHeight() : 16 * density();
		float left = p[0] - m.anchorU * w, top = p[1] - m.anchorV * h;
		return new RectF(left, top, left + w, top + h);
	}

	private void tap(float sx, float sy) {
		// The nearest marker whose icon centre is within 24dp (or half its icon) of the tap; on a
		// tie the one drawn on top.
		Item hit = null;
		double best = Double.MAX_VALUE;
		for (Item m : markers) {
			RectF r = iconRect(m);
			double d = Math.hypot(r.centerX() - sx, r.centerY() - sy);
			if (m.visible && d <= Math.max(24 * density(), Math.max(r.width(), r.height()) / 2) && d <= best) {
				hit = m;
				best = d;
			}
		}
		if (hit == null) {
			hideWindow(windowItem);
		}
		double[] at = fromScreen(sx, sy);
		listener.tapped(at[0], at[1], hit);
	}

	private class MapView extends FrameLayout {
		private final int slop;
		private float downX, downY, lastX, lastY;
		private boolean dragging, loaded;

		MapView(Context context) {
			super(context);
			setWillNotDraw(false);
			slop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		/** As the SDKs' map views, it takes the room it is offered, also where its size is wrap_content. */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
			for (Item c : circles) {
				float[] p = toScreen(c.lat, c.lng);
				float r = (float) (c.radius * scale() / (2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(c.lat))));
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(c.fillColor);
				canvas.drawCircle(p[0], p[1], r, paint);
				if (c.strokeWidth > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(c.strokeWidth);
					paint.setColor(c.strokeColor);
					canvas.drawCircle(p[0], p[1], r, paint);
				}
			}
			paint.setStyle(Paint.Style.FILL);
			for (Item m : markers) {
				if (!m.visible) {
					continue;
				}
				float[] p = toScreen(m.lat, m.lng);
				RectF r = iconRect(m);
				canvas.save();
				canvas.rotate(m.rotation, p[0], p[1]);
				if (m.icon != null) {
					canvas.drawBitmap(m.icon, null, r, paint);
				} else {
					paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
					canvas.drawOval(r, paint);
				}
				canvas.restore();
			}
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (window != null && window.getParent() == this) {
				float[] p = toScreen(windowItem.lat, windowItem.lng);
				int w = window.getMeasuredWidth(), h = window.getMeasuredHeight();
				int x = (int) p[0] - w / 2, y = (int) iconRect(windowItem).top - h;
				window.layout(x, y, x + w, y + h);
			}
			if (!loaded && getWidth() > 0) {
				loaded = true;
				post(new Runnable() {
					@Override
					public void run() {
						listener.loaded();
					}
				});
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			listener.touched(event);
			float ex = event.getX(), ey = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ex;
				downY = lastY = ey;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && gestures && Math.hypot(ex - downX, ey - downY) > slop) {
					dragging = true;
				}
				if (dragging) {
					// The point under the finger stays under it.
					double[] c = fromScreen(width() / 2f - (ex - lastX), height() / 2f - (ey - lastY));
					setTarget(c[0], c[1]);
					lastX = ex;
					lastY = ey;
					changed();
					listener.cameraChanged(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					listener.cameraChanged(true);
				} else {
					tap(ex, ey);
				}
				break;
			default:
				break;
			}
			return true;
		}
	}
}
