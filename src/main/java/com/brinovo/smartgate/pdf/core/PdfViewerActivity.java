/*
 * Shows a local PDF as a scrolling list of page images using the platform PdfRenderer. onCreate
 * opens the file read-only and builds the renderer before attaching the adapter, so getCount never
 * runs without a renderer. On failure it shows a toast and finishes. onDestroy closes the renderer
 * first and then the descriptor.
 */
package com.brinovo.smartgate.pdf.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * PDF文档阅读：逐页显示fileName所指的本地文件
 */
public class PdfViewerActivity extends Activity {

	private ParcelFileDescriptor descriptor;
	private PdfRenderer renderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fileName extra must be present; new File(null) throws NullPointerException.
		File file = new File(getIntent().getStringExtra("fileName"));
		setTitle(file.getName());
		ListView lv_pages = new ListView(this);
		lv_pages.setDividerHeight(8);
		setContentView(lv_pages);
		try {
			descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(descriptor);
			lv_pages.setAdapter(new PageAdapter());
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "文档打开失败", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (renderer != null) {
				renderer.close();
			}
			if (descriptor != null) {
				descriptor.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 每页一个ImageView，按屏幕宽度绘制
	 */
	private class PageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return renderer.getPageCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv_page = (ImageView) convertView;
			if (iv_page == null) {
				iv_page = new ImageView(PdfViewerActivity.this);
				iv_page.setAdjustViewBounds(true);
				iv_page.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// PdfRenderer allows only one page open at a time, so the page is closed as soon as it
			// is rendered.
			PdfRenderer.Page page = renderer.openPage(position);
			int width = getResources().getDisplayMetrics().widthPixels;
			// Height keeps the page's aspect ratio. For example, a 612x792 page on a
			// 1080-pixel-wide screen gives 1080*792/612 = 1397 by integer division. The max(1, …)
			// guards stop a zero page width from dividing by zero and a zero height from failing
			// createBitmap.
			int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// A new ARGB bitmap starts transparent and render draws over it, so it is filled white
			// first to give pages a white background.
			bitmap.eraseColor(Color.WHITE);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			page.close();
			iv_page.setImageBitmap(bitmap);
			return iv_page;
		}
	}
}
