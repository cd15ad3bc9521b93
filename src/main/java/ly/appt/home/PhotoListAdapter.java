package ly.appt.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

import ly.appt.R;

/**
 * One row per photo folder, showing the photo's snapshot when the folder has one and its face
 * picture otherwise. getItem gives the folder.
 */
public class PhotoListAdapter extends BaseAdapter {
	static final String FACE_PICTURE_NAME = "face.png";

	private final Context mContext;
	private final LayoutInflater mInflater;
	private File[] mImageDirs = new File[0];

	public PhotoListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void swapData(File[] imageDirs) {
		mImageDirs = imageDirs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImageDirs.length;
	}

	@Override
	public File getItem(int position) {
		return mImageDirs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_photo, parent, false);
		}

		File picture = new File(getItem(position), mContext.getString(R.string.snapshot_image_name));
		if (!picture.exists()) {
			picture = new File(getItem(position), FACE_PICTURE_NAME);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.photoImageView);
		imageView.setImageBitmap(decodeScaled(picture, mContext.getResources().getDisplayMetrics().widthPixels));
		return convertView;
	}

	/**
	 * Decodes the picture at the largest power-of-two reduction that is still at least width wide,
	 * so a row holds no more pixels than the screen shows. Null when it can't be decoded.
	 */
	static Bitmap decodeScaled(File picture, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getPath(), options);

		int sampleSize = 1;
		while (width > 0 && options.outWidth / (sampleSize * 2) >= width) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(picture.getPath(), options);
	}
}
