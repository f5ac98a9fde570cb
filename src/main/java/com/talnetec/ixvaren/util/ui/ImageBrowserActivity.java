/*
 * Shows a full-screen, swipeable pager of pictures taken from the launching intent, and lets the
 * user save a picture or act on a QR code found in it. Each page loads its picture through Picasso
 * into a MyDrawableImageViewTarget, which hides the loading view and turns on long-press only once
 * the load succeeds. A long press loads the bitmap again and copies it. The copy is written to a
 * temporary cache file and scanned for a QR code in the background, then a dialog offers to save
 * it to MediaStore or open the decoded content. A single tap or Back closes the screen with a
 * fade-out.
 */
package com.talnetec.ixvaren.util.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.AlertUtil;
import cn.ixvaren.android.view.HackyViewPager;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.web.SCWebUtil;
import com.talnetec.ixvaren.util.QrCodeScannerUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图的页面
 */
public class ImageBrowserActivity extends BaseActivity {

	/**
	 * Either the "pics" extra or a one-item list built from the "pic" extra; when both are sent,
	 * "pic" wins. One of the two must be present, because the size is read unconditionally in
	 * onCreate.
	 */
	private List<AttachPic> attachPics;

	private AttachPic picture;
	/**
	 * Position of the page on screen. It starts from the "index" extra (default 0) and is updated
	 * on each page change. It must be inside attachPics, or get(index) in onCreate throws; with a
	 * single "pic" only 0 is valid.
	 */
	private int index;

	private TextView tvNumIndicator;
	private TextView tvDesc;
	private TextView tvQrInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in_300, R.anim.none_300);
		setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_image_browser);
		// Runs before the extras are read, so the permission prompt can appear over pages that are
		// still loading; its answer arrives in onRequestPermissionsResult with request code 1001.
		checkStoragePermission();

		Intent intent = getIntent();
		picture = (AttachPic) intent.getSerializableExtra("pic");
		index = intent.getIntExtra("index", 0);
		attachPics = (List<AttachPic>) intent.getSerializableExtra("pics");

		if (picture != null) {
			attachPics = new ArrayList<>();
			attachPics.add(picture);
		}
		HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		tvNumIndicator = (TextView) findViewById(R.id.tv_num_indicator);
		tvDesc = (TextView) findViewById(R.id.tv_dese);
		tvQrInfo = (TextView) findViewById(R.id.tv_qr_info);
		tvQrInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvQrInfo.setVisibility(View.GONE);
			}
		});

		// count is fixed here and captured by the page listener. The indicator is filled only for
		// more than one picture; index 2 of 5 pictures shows "3/5".
		final int count = attachPics.size();
		if (count > 1) {
			tvNumIndicator.setText((index + 1) + "/" + count);
		}
		String desc = attachPics.get(index).getDesc();
		if (!StringUtil.isEmpty(desc)) {
			tvDesc.setText(desc);
		}
		// The adapter is a field created at construction, but it reads attachPics only when asked,
		// so it must be attached after attachPics is set above.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(index);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				index = position;
				tvNumIndicator.setText((index + 1) + "/" + count);
				// a picture without a caption clears the one before it
				tvDesc.setText(attachPics.get(index).getDesc());
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		// One tap listener is shared by every page; it finishes the activity and replaces the exit
		// animation with the 300 ms fade-out.
		private PhotoViewAttacher.OnViewTapListener imageTapListener = new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
				overridePendingTransition(R.anim.none_300, R.anim.fade_out_300);
			}
		};

		public int getCount() {
			return attachPics.size();
		}

		// The parameter index is the page position and hides the activity field of the same name.
		public Object instantiateItem(ViewGroup container, int index) {
			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.item_image_browser, container, false);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
			photoView.setMaxScale(6f);
			View rl_loading = view.findViewById(R.id.rl_loading);
			AttachPic picture = attachPics.get(index);
			photoView.setOnViewTapListener(imageTapListener);
			// URL, loading view and long-press listener are handed to the target before the load
			// starts, because the target's callbacks need all three.
			MyDrawableImageViewTarget target = new MyDrawableImageViewTarget(photoView);
			target.setImageUri(picture.getPicUrl());
			target.setLoadingView(rl_loading);
			target.setImageLongClickListener(imageLongClickListener);
			Log.e("LOAD_IMAGE", "IMAGE_URL=" + picture.getPicUrl());
			// The same drawable serves as placeholder and error image; onPrepareLoad shows it
			// while the load runs.
			Picasso.get().load(picture.getPicUrl())
					.error(R.drawable.default_image_browser_loading)
					.placeholder(R.drawable.default_image_browser_loading)
					.into(target);
			// Picasso holds its target weakly: the page keeps it until the load ends
			view.setTag(target);
			container.addView(view);

			return view;
		}

		// Removing the view also drops the target kept in its tag.
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return (view == object);
		}
	};

	/**
	 * Replaced on each long press, so only the latest reload keeps a strong reference.
	 */
	private Target longPressTarget;

	private View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The URL tag is set by MyDrawableImageViewTarget.onBitmapLoaded, which is also where
			// this listener is attached, so the tag is present whenever this runs.
			final String imageUrl = (String) v.getTag(R.string.convertview_clicklistener_tag);

			// 重新加载图片得到 Bitmap
			// kept in a field, as Picasso holds its target weakly
			longPressTarget = new Target() {
				@Override
				public void onBitmapLoaded(final Bitmap loadedBitmap, Picasso.LoadedFrom from) {
					// The immutable ARGB_8888 copy is the bitmap this flow owns and recycles
					// later, leaving the loaded bitmap alone. It is recycled on dialog cancel,
					// after a gallery save, or right here if the temp write fails.
					Bitmap bitmapForSaving = loadedBitmap.copy(Bitmap.Config.ARGB_8888, false);
					File localImageFile = getTempImageFile();
					boolean saveSuccess = saveBitmapToTempFile(bitmapForSaving, localImageFile);
					if (saveSuccess) {
						doScanPicAndShowDialog(bitmapForSaving, imageUrl, localImageFile);
					} else {
						AlertUtil.t(ImageBrowserActivity.this, "临时文件生成失败");
						if (bitmapForSaving != null && !bitmapForSaving.isRecycled()) {
							bitmapForSaving.recycle();
						}
					}
				}

				@Override
				public void onBitmapFailed(Exception e, Drawable errorDrawable) {
					AlertUtil.t(ImageBrowserActivity.this, "图片加载失败，无法操作");
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			// Returning true consumes the long press, so no click follows it.
			Picasso.get().load(imageUrl).into(longPressTarget);
			return true;
		}
	};

	/**
	 * 获取缓存目录下的临时图片文件
	 */
	private File getTempImageFile() {
		// Files go to temp_images under the app cache; the name is the current time in
		// milliseconds plus ".jpg". The mkdirs result is not checked, so a failure shows up as a
		// failed save.
		File tempDir = new File(getCacheDir(), "temp_images");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		return new File(tempDir, System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 保存Bitmap到临时文件
	 */
	private boolean saveBitmapToTempFile(Bitmap bitmap, File file) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// JPEG at quality 90. A false result from compress returns false, and the finally
			// block still closes the stream.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
				return false;
			}
			os.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 统一处理QR码识别和对话框显示
	 */
	private void doScanPicAndShowDialog(Bitmap bitmapForSaving, String imageUrl, File localImageFile) {

		// 在后台进行QR码识别
		EasyLocalTask<Void, String> task = new EasyLocalTask<Void, String>() {
			// The scan runs off the main thread. Any exception becomes null, which leads to the
			// dialog without a QR option.
			@Override
			protected String doInBackground(Void... params) {
				try {
					String qrResult = QrCodeScannerUtil.scanQrCode(bitmapForSaving);
					return qrResult;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String qrCode) {
				// Runs on the main thread. The temp file is deleted before either dialog is shown,
				// whatever the scan result.
				super.onPostExecute(qrCode);

				// 删除临时文件
				if (localImageFile != null && localImageFile.exists()) {
					localImageFile.delete();
				}

				// An empty result is treated like null: no QR option.
				if (qrCode != null && !qrCode.isEmpty()) {
					// 显示带QR选项的对话框
					showDialogWithQrOption(bitmapForSaving, qrCode);
				} else {
					// 显示普通保存对话框
					showNormalSaveDialog(bitmapForSaving);
				}
			}
		};

		task.execute();
	}

	/**
	 * 显示带二维码选项的对话框
	 */
	private void showDialogWithQrOption(Bitmap bitmapForSaving, String qrCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ImageBrowserActivity.this);
		builder.setTitle("操作选项");

		// which 0 saves and 1 opens the QR content. dismiss() does not fire the cancel listener,
		// so the bitmap stays alive for the chosen action.
		builder.setItems(new String[]{"保存图片", "识别图片二维码"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					// 保存图片
					saveBitmapToGallery(bitmapForSaving);
				} else if (which == 1) {
					handleQr(bitmapForSaving, qrCode);
				}
			}
		});

		// 设置取消监听，避免资源泄露
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (bitmapForSaving != null && !bitmapForSaving.isRecycled()) {
					bitmapForSaving.recycle();
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		if (!ImageBrowserActivity.this.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * 显示普通保存对话框
	 */
	private void showNormalSaveDialog(Bitmap bitmapForSaving) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ImageBrowserActivity.this);
		builder.setTitle("操作选项");

		builder.setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				saveBitmapToGallery(bitmapForSaving);
			}
		});

		// Same cancel handling as the QR dialog: leaving without saving recycles the copy.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (bitmapForSaving != null && !bitmapForSaving.isRecycled()) {
					bitmapForSaving.recycle();
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		if (!ImageBrowserActivity.this.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * 保存图片到手机本地文件夹，兼容 Android Q+
	 */

	private void saveBitmapToGallery(final Bitmap bitmapToSave) {
		EasyLocalTask<Void, Boolean> task = new EasyLocalTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// A bitmap already recycled by a dialog cancel cannot be compressed, so it counts
				// as a failure.
				if (bitmapToSave == null || bitmapToSave.isRecycled()) {
					return false;
				}

				ContentResolver resolver = getContentResolver();
				Uri uri = null;
				ContentValues values = new ContentValues();
				// The display name uses milliseconds, while DATE_ADDED and DATE_MODIFIED are in
				// seconds (ms / 1000).
				values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
				values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
				// On Android Q and later, the image goes under Pictures/TalneTec. IS_PENDING=1
				// hides the entry from other apps until it is cleared after writing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { 
					values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/TalneTec");
					values.put(MediaStore.Images.Media.IS_PENDING, 1);
				}

				try {
					// Without storage permission, insert can throw SecurityException; this ends as
					// a failed save.
					uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} catch (SecurityException e) {
					e.printStackTrace();
					return false;
				}
				if (uri == null) {
					return false;
				}

				OutputStream os = null;
				try {
					os = resolver.openOutputStream(uri);
					if (os == null) {
						return false;
					}
					// A false compress is turned into an IOException so that the catch below also
					// deletes the half-made MediaStore row.
					if (!bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
						throw new IOException("compress returned false");
					}
					os.flush();

					// Android Q+: 标记文件已写入完成
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						values.clear();
						values.put(MediaStore.Images.Media.IS_PENDING, 0);
						resolver.update(uri, values, null, null);
					}

					// The broadcast is sent with the content URI returned by insert.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					// 保存失败时删除 MediaStore 中的记录，避免脏数据
					resolver.delete(uri, null, null);
					return false;
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				// The copy is recycled after the attempt whether or not it succeeded, then a
				// success or failure toast is shown.
				if (bitmapToSave != null && !bitmapToSave.isRecycled()) {
					bitmapToSave.recycle();
				}
				AlertUtil.t(ImageBrowserActivity.this,
						success ? R.string.save_image_succeeded : R.string.save_image_failed);
			}
		};
		task.execute();
	}

	private void handleQr(Bitmap bitmap, String qrCode) {
		// 1. 先判断是否为 Web URL (http/https)
		if (StringUtil.isUrl(qrCode)) {
			SCWebUtil.openWeb(this, qrCode, null);
			return;
		}

		// 2. 如果包含 "://" 但不是 Web URL，按 App Scheme 处理
		if (!StringUtil.isUrl(qrCode) && qrCode.contains("://")) {
			try {
				// 使用系统 Intent 唤起
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrCode));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// 3. 其他情况（纯文本），显示在界面上
		tvQrInfo.setVisibility(View.VISIBLE);
		tvQrInfo.setText(qrCode);
	}

	/**
	 * 检查权限（Android 14+ 适配）
	 */
	private void checkStoragePermission() {
		// Android 13 and later ask for READ_MEDIA_IMAGES, Android 6 to 12 ask for
		// WRITE_EXTERNAL_STORAGE, and older versions ask for nothing. Both requests use code 1001.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Android 13+
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1001);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
			}
		}
	}

	/**
	 * One target is made per page. Picasso reports into it, and it switches the page's loading
	 * view and long-press.
	 */
	public class MyDrawableImageViewTarget implements Target {
		private final ImageView view;
		private View loadingView;
		private View.OnLongClickListener imageLongClickListener;
		private String imageUri;

		public MyDrawableImageViewTarget(ImageView view) {
			this.view = view;
		}

		public void setImageUri(String uri) {
			this.imageUri = uri;
		}

		public void setLoadingView(View loadingView) {
			this.loadingView = loadingView;
		}

		public void setImageLongClickListener(View.OnLongClickListener imageLongClickListener) {
			this.imageLongClickListener = imageLongClickListener;
		}

		/**
		 * Called when an image has been successfully loaded.
		 */
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			// The loading view is hidden first, then the bitmap is shown. Long-press is enabled
			// only here, after a successful load with a known URL, and the URL is stored in the
			// tag that the long-press listener reads.
			view.setImageBitmap(bitmap);

			// 设置长按监听器
			if (view != null && imageUri != null) {
				view.setTag(com.talnetec.ixvaren.R.string.convertview_clicklistener_tag, imageUri);
				view.setOnLongClickListener(imageLongClickListener);
			}
		}

		/**
		 * Called when an image has failed to load.
		 * <p>
		 * If the image request specified the {@code error} method, the
		 * {@code errorDrawable} will be supplied.
		 */
		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (view != null) {
				// errorDrawable is the default image set by error(); clearing the long-press keeps
				// a failed page from reloading a URL that does not load.
				view.setImageDrawable(errorDrawable);
				// 图片加载失败时不设置长按事件
				view.setOnLongClickListener(null);
			}
		}

		/**
		 * Called before the image load is initiated.
		 * <p>
		 * If a {@code placeHolderDrawable} has been specified it will be
		 * supplied for display.
		 */
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			if (loadingView != null) {
				// The loading view is shown and long-press is cleared at the start of each load,
				// so a long press cannot act on a page that is still loading.
				loadingView.setVisibility(View.VISIBLE);
			}
			if (placeHolderDrawable != null) {
				view.setImageDrawable(placeHolderDrawable);
			}
			// 加载开始时不设置长按事件
			if (view != null) {
				view.setOnLongClickListener(null);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; overridePendingTransition afterwards
		// puts in the fade-out exit.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.none_300, R.anim.fade_out_300);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1001) {
			// The request counts as granted if any result is granted. An empty grantResults, as
			// when the request is interrupted, counts as denied and shows the toast.
			boolean granted = false;
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_GRANTED) {
					granted = true;
					break;
				}
			}
			if (!granted) {
				AlertUtil.t(this, "请在系统设置中授予存储/图片权限，否则无法保存图片");
			}
		}
	}
}
