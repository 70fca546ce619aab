/*
 * Shows a cross-promotion AlertDialog described by a RalriNexConfig. loadImages fetches both
 * bitmaps on a background thread pool and reports success or failure to an optional listener. show
 * checks a shared-preference flag, a stored launch counter and whether the target package is
 * installed before building the dialog. show always increments the launch counter afterwards, even
 * when the activity is finishing or the dialog is skipped. The bitmap fields are written by the
 * background task and read by bindViews, so what the dialog displays depends on whether the
 * download has finished.
 */
package app.ralrinex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import ru.millionair.quiz.game.R;
import de.bradelia.quiz.game.utils.AppUtils;
import de.bradelia.quiz.game.utils.RalriNexPrefs;

/**
 * Shows a cross-promotion dialog built from a RalriNexConfig. If show runs before loadImages has
 * finished, bindViews gets null bitmaps and the image views stay empty.
 */
public class RalriNexDialog
{
	private final static String TAG = RalriNexDialog.class.getSimpleName();

	private final RalriNexConfig config;

	private Bitmap iconBitmap;
	private Bitmap mainBitmap;

	private String title;
	private String description;
	private String redirectUrl;
	private String ctaText;
	private String cancelText;
	private String dontShowText;
	private boolean hideDontShow;
	/**
	 * Copied from the config and used as the divisor in isDue.
	 */
	private int showEvery;

	/**
	 * May stay null; every callback site checks for that before calling it.
	 */
	private RalriNexListener listener;

	public interface RalriNexListener
	{
		void onImagesLoaded();

		void onImagesFailed();

		//Callbacks
		void onDialogShown();

		void onCtaClicked();

		void onCancelClicked();

		void onDontShowAgain();
	}

	public RalriNexDialog(final RalriNexConfig config)
	{
		this.config = config;

		//Grab the configurable properties
		title = config.getTitle();
		description = config.getDescription();
		redirectUrl = config.getRedirectUrl();

		ctaText = config.getCtaText();
		cancelText = config.getCancelText();
		dontShowText = config.getDontShowText();

		hideDontShow = config.isShowAlways();
		showEvery = config.getShowEvery();
	}

	public void show(final Activity activity) {
		if (!activity.isFinishing()) {
			if (shouldShow(activity)) {
				AlertDialog dialog = createDialog(activity);

				dialog.show();

				if (listener != null) {
					listener.onDialogShown();
				}
			}
		}

		// The counter is read in isDue before this increment. With a fresh counter of 0 and
		// showEvery 1, the first call shows the dialog and stores 1.
		RalriNexPrefs.setRalriNexLaunchTimes(activity, RalriNexPrefs.getRalriNexLaunchTimes(activity) + 1);
	}

	private class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {

			iconBitmap = downloadBitmap(config.getIconUrl());
			mainBitmap = downloadBitmap(config.getMainImageUrl());

			// The task counts as successful only when both images decoded. If one fails,
			// onImagesFailed fires even though the other bitmap is kept.
			return (iconBitmap != null) && (mainBitmap != null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (listener != null) {
				if (result) {
					listener.onImagesLoaded();
				} else {
					listener.onImagesFailed();
				}
			}
		}

		/**
		 * Returns null on an IOException, and also when the data cannot be decoded. The finally
		 * block closes the stream on both paths.
		 */
		private Bitmap downloadBitmap(String url) {
			Bitmap bitmap = null;

			InputStream stream = null;

			try {
				stream = new URL(url).openStream();

				bitmap = BitmapFactory.decodeStream(stream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return bitmap;
		}
	}

	/**
	 * Each call starts a new task on the shared thread pool and overwrites both bitmap fields when
	 * that task finishes.
	 */
	public void loadImages(){
		ImageLoadTask imageLoadTask = new ImageLoadTask();
		imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setListener(RalriNexListener listener)
	{
		this.listener = listener;
	}

	private boolean shouldShow(final Activity activity)
	{
		final boolean showAds;

		// With showAlways set, the stored "don't show again" flag is put back to true. A later
		// config without showAlways would then show again.
		if(hideDontShow)
			RalriNexPrefs.setShowRalriNex(activity, true);//Reset flag

		final String targetPackage = config.getTargetPackage();

		if (targetPackage != null) {
			// An installed target app suppresses the dialog even when showAlways is set. Otherwise
			// the dialog appears when showAlways is set, or when the flag is still true and the
			// launch is due.
			showAds = !AppUtils.isPackageInstalled(activity, targetPackage) && (hideDontShow || (RalriNexPrefs.isShowRalriNex(activity) && isDue(activity)));
		} else {
			showAds = hideDontShow || (RalriNexPrefs.isShowRalriNex(activity) && isDue(activity));
		}

		return showAds;
	}

	private boolean isDue(final Activity activity)
	{
		// Example with showEvery 3: counts 0, 3 and 6 are due, while 1, 2, 4 and 5 are not. The
		// showEvery > 0 guard also prevents a modulo by zero.
		return showEvery > 0 && RalriNexPrefs.getRalriNexLaunchTimes(activity) % showEvery == 0;
	}

	private AlertDialog createDialog(final Activity activity)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		final LayoutInflater inflater = activity.getLayoutInflater();

		@SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.dialog_cross_ad, null);

		//Bind views & bitmaps
		bindViews(view);

		builder.setView(view).setPositiveButton(ctaText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openRedirect(activity);

				if (listener != null) {
					listener.onCtaClicked();
				}
			}
		})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (listener != null) {
							listener.onCancelClicked();
						}
					}
				});


		// The "don't show again" button is left out when showAlways is set, because shouldShow
		// would reset the flag on the next call anyway.
		if (!hideDontShow) {
			builder.setNeutralButton(dontShowText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RalriNexPrefs.setShowRalriNex(activity, false);

					if (listener != null) {
						listener.onDontShowAgain();
					}

				}
			});
		}

		final AlertDialog dialog = builder.create();

		// Back presses and outside touches cannot close the dialog, so it is only dismissed
		// through one of its buttons.
		dialog.setCancelable(false);

		return dialog;
	}

	private void bindViews(final View view)
	{
		// The layout must contain these four ids; a missing one yields null and fails when set.
		ImageView mainImageView = view.findViewById(R.id.image_main);
		ImageView iconImageView = view.findViewById(R.id.image_icon);

		mainImageView.setImageBitmap(mainBitmap);
		iconImageView.setImageBitmap(iconBitmap);

		TextView titleTextView = view.findViewById(R.id.text_title);
		TextView descTextView = view.findViewById(R.id.text_description);

		titleTextView.setText(title);
		descTextView.setText(description);
	}

	private void openRedirect(final Activity activity)
	{
		try
		{
			// The redirect URL is opened with ACTION_VIEW. If no installed app can handle it,
			// ActivityNotFoundException is caught, logged and shown as a toast instead of
			// crashing.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));

			activity.startActivity(intent);
		}
		catch (final ActivityNotFoundException e)
		{
			Log.e(TAG, "Failed to open redirect link!", e);

			Toast.makeText(activity, "Failed to open link!", Toast.LENGTH_LONG).show();
		}
	}
}
