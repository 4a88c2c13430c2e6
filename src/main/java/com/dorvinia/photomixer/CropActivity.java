/*
 * Lets the user pick a crop window over the image held in PhotoEditor.originalBitmap and, on
 * confirm, replaces that shared bitmap with the cropped result. onCreate reads the shared bitmap,
 * fits it to the screen through fitToScreen, shows it in the CropImageView and wires one button
 * per crop mode. Each ratio button switches the view to a fixed ratio and then sets its width and
 * height terms. The back button closes without touching the shared bitmap. Ads load only while the
 * isAdsDisabled preference is false, and onResume hides the ad view whenever it is true.
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.apps.tool.picmaker.photoseditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressWarnings("ALL")
public class CropActivity extends Activity {

	CropImageView cropImage;
	RelativeLayout footer;
	Button doneButton, customButton, squareButton, ratio1Button, ratio2Button,
			ratio3Button, ratio4Button, ratio5Button, ratio6Button,
			ratio7Button, ratio8Button, ratio9Button, ratio10Button,
			ratio11Button, ratio12Button, ratio13Button, ratio14Button,
			ratio15Button;

	/**
	 * Working copy of the image: first the screen-fitted version of the shared bitmap, then the
	 * cropped result when Done is pressed.
	 */
	Bitmap bitmap;
	TextView headerText;
	Typeface typeface;
	Animation slideUpAnimation;

	AdView adView;
	SharedPreferences preferences;

	// Scales the bitmap to the screen width and the screen height minus fcl
	Bitmap fitToScreen(Bitmap b, int fcl) {
		// For example, on a 1080x1920 screen with the default fcl of 102, the target area is 1080
		// by 1818 pixels.
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			b = DimensionUtils.resizeBitmap(b, metrics.widthPixels,
					metrics.heightPixels - fcl);
			return b;
		} catch (Exception e) {
			// If resizing throws, b was never reassigned, so the caller gets the unscaled input
			// back instead of null.
			e.printStackTrace();
		}
		return b;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls must come before setContentView, which is why they sit directly after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_crop);

		adView = (AdView) findViewById(R.id.adView);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// When ads are disabled nothing is loaded here; the ad view itself is hidden later by
		// onResume, which always runs after onCreate.
		if (preferences.getBoolean("isAdsDisabled", false)) { // donot show
			// Ads
		} else {
			adView.loadAd(new AdRequest.Builder().build());
			// The request is still sent first; the view is only collapsed when no connected
			// network exists, so the space is not left empty.
			if (!isNetworkAvailable()) {
				adView.setVisibility(View.GONE);
			}

		}

		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
		footer = (RelativeLayout) findViewById(R.id.footer);
		// The footer is hidden and then shown again with the slide-up animation below, so it
		// enters by sliding rather than appearing at once.
		footer.setVisibility(View.INVISIBLE);

		cropImage = (CropImageView) findViewById(R.id.cropimage);
		doneButton = (Button) findViewById(R.id.done);
		customButton = (Button) findViewById(R.id.cutom);
		squareButton = (Button) findViewById(R.id.square);
		ratio1Button = (Button) findViewById(R.id.ratio1);
		ratio2Button = (Button) findViewById(R.id.ratio2);
		ratio3Button = (Button) findViewById(R.id.ratio3);
		ratio4Button = (Button) findViewById(R.id.ratio4);
		ratio5Button = (Button) findViewById(R.id.ratio5);
		ratio6Button = (Button) findViewById(R.id.ratio6);
		ratio7Button = (Button) findViewById(R.id.ratio7);
		ratio8Button = (Button) findViewById(R.id.ratio8);
		ratio9Button = (Button) findViewById(R.id.ratio9);
		ratio10Button = (Button) findViewById(R.id.ratio10);
		ratio11Button = (Button) findViewById(R.id.ratio11);
		ratio12Button = (Button) findViewById(R.id.ratio12);
		ratio13Button = (Button) findViewById(R.id.ratio13);
		ratio14Button = (Button) findViewById(R.id.ratio14);
		ratio15Button = (Button) findViewById(R.id.ratio15);
		headerText = (TextView) findViewById(R.id.headertext);
		slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_up);
		Animation slideDownAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.bottom_down);
		footer.setVisibility(View.VISIBLE);
		footer.startAnimation(slideUpAnimation);

		// The font file is read from the app assets; only the header and the custom and square
		// buttons get it, the ratio buttons keep their layout font.
		typeface = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
		headerText.setTypeface(typeface);
		customButton.setTypeface(typeface, Typeface.BOLD);
		squareButton.setTypeface(typeface, Typeface.BOLD);

		try {
			// The image arrives through a static field shared with PhotoEditor, not through the
			// intent, so that field must be set before this activity starts.
			bitmap = PhotoEditor.originalBitmap;
			if (bitmap == null)
				throw new NullPointerException("Bitmap is Null");
			else {
				// The caller may pass the height to reserve for header and footer under "forcal";
				// 102 pixels is used when the extra is absent.
				int fcl = getIntent().getIntExtra("forcal", 102);
				bitmap = fitToScreen(bitmap, fcl);
				cropImage.setImageBitmap(bitmap);
			}

		} catch (Exception | Error e) {
			// Catching Error as well covers out-of-memory failures while scaling a large bitmap.
			e.printStackTrace();
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.check_import),
					Toast.LENGTH_SHORT).show();
			// finish() only schedules the activity to close, so the listener setup below still
			// runs on this path.
			finish();
		}

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done writes the crop back into the shared field, so the editor sees the cropped
				// image once this activity closes.
				bitmap = cropImage.getCroppedImage();
				PhotoEditor.originalBitmap = bitmap;
				finish();

			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes without writing, so the shared bitmap keeps the image it held before
				// cropping.
				finish();

			}
		});

		customButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning the fixed ratio off lets the user drag the crop window to any shape.
				cropImage.setFixedAspectRatio(false);

			}
		});

		squareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Square mode: 1:1, so the window keeps equal width and height while dragged.
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(1, 1);

			}
		});

		ratio1Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first argument is the width term and the second the height term, so 1:2
				// gives a window twice as tall as it is wide.
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(1, 2);

			}
		});

		ratio2Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				// 2:1 mirrors ratio1: a window twice as wide as it is tall.
				cropImage.setAspectRatio(2, 1);

			}
		});

		ratio3Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(2, 3);

			}
		});

		ratio4Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(3, 2);

			}
		});

		ratio5Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(3, 4);

			}
		});

		ratio6Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(3, 5);

			}
		});

		ratio7Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(4, 3);

			}
		});

		ratio8Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(4, 5);

			}
		});

		ratio9Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(4, 7);

			}
		});

		ratio10Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(5, 3);

			}
		});

		ratio11Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(5, 4);

			}
		});

		ratio12Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(5, 6);

			}
		});

		ratio13Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(5, 7);

			}
		});

		ratio14Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				// 9:16 gives a tall portrait window; ratio15 below is the same ratio turned to
				// landscape.
				cropImage.setAspectRatio(9, 16);
			}
		});

		ratio15Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cropImage.setFixedAspectRatio(true);
				cropImage.setAspectRatio(16, 9);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a preference changed while this screen was in the background
		// takes effect on return.
		if (preferences.getBoolean("isAdsDisabled", false)) { // donot show Ads
			adView.setVisibility(View.GONE);
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// must come before isConnected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
