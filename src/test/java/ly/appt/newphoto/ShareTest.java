/*
 * Builds a saved photo dir, three share targets in the package manager and a media store with no
 * provider. It then opens NewPhotoActivity on that dir and draws one frame through FrameGL10, so
 * the effects screen has pixels to export. Each test reaches the share sheet through share, which
 * marks the age as verified, picks a popup menu item and polls until the sheet shows. Polling goes
 * through until, which draws frames and advances the main looper between checks, because exports
 * and dialogs do not complete within a single click. Exports are checked by reading the files
 * back, through the resolver's recorded inserts, and with ffprobe.
 */
package ly.appt.newphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.apptly.glJni.FrameGL10;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.GLView;
import ly.appt.R;
import ly.appt.datamanager.DataManager;

/**
 * The share flow of the effects screen on a saved photo: age gate, share menu, the exports
 * (snapshot, video, GIF) and the share sheet, with Facebook and one other app installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	/**
	 * Colour painted over the whole test face; assertColour allows a difference of up to 23 per
	 * channel, so JPEG loss does not fail the checks.
	 */
	private static final int FACE = 0xff2050d0;
	/**
	 * The test draws nothing of this colour, so finding it in the export shows that a mark was
	 * added.
	 */
	private static final int WATERMARK = 0xffc52728;
	/**
	 * Package of the target labelled Chat; the sheet test expects its row last and expects the
	 * sent intent to name this package.
	 */
	private static final String OTHER = "com.example.chat";
	/** An app whose icon is not a bitmap, such as an adaptive icon: it gets no row. */
	private static final String SKETCH = "com.example.sketch";

	private File photoDir;
	private NewPhotoActivity activity;
	private EffectsFragment fragment;
	private GLView glView;
	private FrameGL10 gl;

	@Before
	public void setUp() throws Exception {
		// Static flags are set again before every test, ahead of building the activity, so values
		// from an earlier test do not carry over.
		ALAppController.amc = true;
		ALAppController.fearYourself = false;
		ALAppController.fx = false;
		ALAppController.effectsToShow = 0;
		Context app = ApptlyApplication.context();
		DataManager.initialize(app);

		// A saved photo: a face of one colour and its points.
		photoDir = new File(DataManager.getExportPath() + "/../images/1");
		// images/1 sits under the same parent folder as the export dir.
		photoDir.mkdirs();
		Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		face.eraseColor(FACE);
		try (FileOutputStream out = new FileOutputStream(new File(photoDir, "face.png"))) {
			face.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileWriter out = new FileWriter(new File(photoDir, "FaceCoordinates.txt"))) {
			// Five "x y" lines, the layout GL2JNILib.readFeaturePoints parses; with fewer lines,
			// the renderer keeps no points.
			out.write("20 40\n44 40\n32 16\n4 36\n60 36\n");
		}

		// Three share targets that take any media: Facebook and two other apps.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		for (String[] target : new String[][] {{"com.facebook.katana", "Facebook"}, {SKETCH, "Sketch"}, {OTHER, "Chat"}}) {
			PackageInfo info = new PackageInfo();
			info.packageName = target[0];
			pm.installPackage(info);
			// Sketch gets a ColorDrawable icon and the other two get an 8 x 8 BitmapDrawable; the
			// sheet test's expected row names leave Sketch out.
			pm.addDrawableResolution(target[0], 1, SKETCH.equals(target[0]) ? new ColorDrawable(Color.GRAY)
					: new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
			ResolveInfo ri = new ResolveInfo();
			ri.nonLocalizedLabel = target[1];
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = target[0];
			ri.activityInfo.name = target[0] + ".Share";
			ri.activityInfo.taskAffinity = target[0];
			ri.activityInfo.icon = 1;
			pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), ri);
		}
		// Robolectric's FakeMediaProvider refuses the file path (_data) as scoped storage does;
		// this app targets SDK 23, where the media store takes it. Without a provider the resolver
		// keeps the rows as insert statements.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);

		Intent intent = new Intent(app, NewPhotoActivity.class).putExtra("load_image", photoDir.getPath());
		activity = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
		// Advances 100 ms of main-looper time so the activity's posted startup work runs before
		// the fragment is read.
		idle(100);
		fragment = activity.mEffectsFragment;
		glView = activity.findViewById(R.id.glTestView);
		gl = new FrameGL10(fragment.getModel().getEngine().getGl2jniLib());
		// The surface gets the view's laid-out size, so the frames drawn from here on have that
		// size.
		glView.onSurfaceChanged(gl, glView.getWidth(), glView.getHeight());
		drawFrame();
	}

	@Test
	public void ageGateAcceptsOnlyMoreThan13YearsBack() {
		fragment.shareButton.performClick();
		// A birth date exactly 13 years back is refused: no flag is saved and no popup menu
		// appears.
		pickBirthDate(13, 0);
		idle(100);
		assertFalse(prefs().getBoolean("DidVerifyAge", false));
		assertNull(ShadowPopupMenu.getLatestPopupMenu());

		fragment.shareButton.performClick();
		// One day earlier is accepted, so the popup menu follows and DidVerifyAge is stored.
		pickBirthDate(13, 1);
		until(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
		assertTrue(prefs().getBoolean("DidVerifyAge", false));
	}

	@Test
	public void saveWritesWatermarkedJpegIntoExportDirAndMediaStore() throws Exception {
		share(R.id.action_save);
		// The JPEG name is read from the model after the save was picked; an insert with this path
		// as _data shows the file was offered to the gallery.
		String path = DataManager.getExportPath() + "/" + fragment.getModel().currentJpegName;
		until(() -> inserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path) != null);
		assertEquals("image/jpeg", inserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path)
				.getAsString(MediaStore.Images.Media.MIME_TYPE));

		Bitmap jpeg = BitmapFactory.decodeFile(path);
		int w = jpeg.getWidth(), h = jpeg.getHeight();
		// In a w x h export, the centre and the point 10 px in from the bottom-left stay face
		// colour, and 12 px in from the bottom-right is the watermark.
		assertColour(FACE, jpeg.getPixel(w / 2, h / 2));
		assertColour(FACE, jpeg.getPixel(10, h - 10));
		assertColour(WATERMARK, jpeg.getPixel(w - 12, h - 12));
		// 58 px above the watermark sample the face shows again, so the mark does not reach 70 px
		// up from the bottom at that column.
		assertColour(FACE, jpeg.getPixel(w - 12, h - 70));
	}

	@Test
	public void sheetListsHordeFacebookThenOthersAndOtherAppGetsTheJpeg() throws Exception {
		share(R.id.action_save);
		// The sheet's view is the ListView of rows, and each item is an EffectsFragment.CustomData
		// whose text is the row label.
		ListView rows = (ListView) shadowOf(fragment.shareDialog).getView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			names.add(((EffectsFragment.CustomData) rows.getAdapter().getItem(i)).getTextData());
		// Three installed targets plus the Horde row give three rows, because Sketch gets no row.
		assertEquals(List.of("Your Horde", "Facebook", "Chat"), names);

		// Position 2 is the Chat row, so the started intent must be ACTION_SEND to OTHER, carrying
		// the exported JPEG as a file Uri.
		rows.performItemClick(null, 2, 2);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(OTHER, sent.getPackage());
		assertEquals(Uri.fromFile(new File(DataManager.getExportPath(), fragment.getModel().currentJpegName)),
				sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void hordeRowCopiesTheLink() throws Exception {
		share(R.id.action_save);
		((ListView) shadowOf(fragment.shareDialog).getView()).performItemClick(null, 0, 0);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://tap.studio.example/dyhorde", clipboard.getPrimaryClip().getItemAt(0).getText());
		// The Horde row only copies the link; no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void facebookRowOffersProfilePictureOrShare() throws Exception {
		share(R.id.action_save);
		((ListView) shadowOf(fragment.shareDialog).getView()).performItemClick(null, 1, 1);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.use_as_profile_photo), shadowOf(choice).getItems()[0]);
		assertEquals(activity.getString(R.string.share_to_facebook), shadowOf(choice).getItems()[1]);

		shadowOf(choice).clickOnItem(0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.katana", sent.getPackage());
		// Item 0, the profile-photo choice, sends fragment.imgUri to the Facebook package.
		assertEquals(fragment.imgUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void videoShareLeavesPlayableMp4AndOpensSheet() throws Exception {
		share(R.id.action_share_video);
		String path = DataManager.getExportPath() + "/" + fragment.getModel().currentVideoName;
		// The MP4 must carry a video stream and an audio stream; size and duration are checked
		// inside assertPlayable.
		assertEquals(List.of("video", "audio"), assertPlayable(path));
		assertEquals("video/mp4", inserted(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path)
				.getAsString(MediaStore.Video.Media.MIME_TYPE));
		assertEquals("video/*", fragment.shareIntent.getType());
		assertEquals(Uri.parse("file://" + path), fragment.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void gifShareLeavesPlayableGifAndOpensSheet() throws Exception {
		share(R.id.action_share_gif);
		// The GIF takes the video's name with every "mp4" replaced by "gif", and its insert goes
		// to the video table, not the images table.
		String path = DataManager.getExportPath() + "/" + fragment.getModel().currentVideoName.replace("mp4", "gif");
		// Only a video stream, because a GIF has no audio.
		assertEquals(List.of("video"), assertPlayable(path));
		assertEquals("image/gif", inserted(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path)
				.getAsString(MediaStore.Video.Media.MIME_TYPE));
		assertEquals("image/gif", fragment.shareIntent.getType());
		assertEquals(Uri.parse("file://" + path), fragment.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void videoAndGifExportsEndWhenTheGalleryRefusesThem() throws Exception {
		// A media store that refuses the file path, as under scoped storage.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
				Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY));
		// For each item, the saving flag must be cleared and no progress dialog left showing. The
		// sheet is dismissed with its listener removed, so the dismiss-to-save path does not
		// finish the activity between items.
		for (int item : new int[] {R.id.action_share_video, R.id.action_share_gif}) {
			share(item);
			assertFalse(fragment.getModel().isSavingVideo);
			assertTrue(fragment.getModel().progressDialog == null || !fragment.getModel().progressDialog.isShowing());
			fragment.shareDialog.setOnDismissListener(null);
			fragment.shareDialog.dismiss();
		}
	}

	@Test
	public void dismissingTheSheetSavesAndCloses() throws Exception {
		share(R.id.action_save);
		// An applied edit, so going back keeps the working copy over the opened photo.
		fragment.getModel().didEdit = true;
		// Dismissing runs the sheet's dismiss listener, which saves and finishes; an effect file
		// in photoDir shows the save wrote over the opened dir.
		fragment.shareDialog.dismiss();
		until(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(new File(photoDir, "effect").exists());
	}

	/** Share button (age already verified), then a share menu item, until the sheet shows. */
	private void share(int item) {
		// With DidVerifyAge set, the share button skips the date picker and goes straight to the
		// popup menu.
		prefs().edit().putBoolean("DidVerifyAge", true).commit();
		clickMenuItem(item);
		until(() -> fragment.shareDialog != null && fragment.shareDialog.isShowing());
	}

	private void clickMenuItem(int id) {
		fragment.shareButton.performClick();
		until(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the menu's listener directly with the item found by id instead of clicking a view.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
	}

	/** Birth date years back from today, plus days more. */
	private void pickBirthDate(int years, int days) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, -years);
		// For example, 13 years and 1 day back gives a date just over 13 years ago; Calendar rolls
		// the month and year when the day drops below 1.
		date.add(Calendar.DAY_OF_MONTH, -days);
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// The positive button hands the chosen date to the app's listener, as a tap on OK would.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private SharedPreferences prefs() {
		return ALAppController.getSharedPreference();
	}

	private ContentValues inserted(Uri table, String path) {
		ShadowContentResolver resolver = shadowOf(ApptlyApplication.context().getContentResolver());
		// Scans the recorded inserts and returns the first values whose table Uri and _data path
		// both match, or null when none does.
		for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements())
			if (insert.getUri().equals(table) && path.equals(insert.getContentValues().getAsString("_data")))
				return insert.getContentValues();
		return null;
	}

	private void drawFrame() {
		glView.onDrawFrame(gl);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws frames and runs the main looper until done holds, for at most a minute. */
	private void until(BooleanSupplier done) {
		// A minute of real time; the assertion runs before each pass, so a condition that never
		// holds fails the test instead of hanging it.
		long deadline = System.currentTimeMillis() + 60_000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Each pass draws a frame first, so exports that read frames get current pixels, then
			// runs 50 ms of main-looper work and sleeps 20 ms of real time.
			drawFrame();
			idle(50);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void assertColour(int expected, int actual) {
		String message = String.format("expected %08x, was %08x", expected, actual);
		// Alpha is not compared. For example, expected 0xff2050d0 passes for a read-back of
		// 0xff2152cf, since the channels differ by 1, 2 and 1.
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
	}

	/** ffprobe reads the file's size and the export's 12 s; returns the kinds of its streams. */
	private static List<String> assertPlayable(String path) throws Exception {
		// ffprobe must be on the PATH; with nw=1:nk=1 it prints bare values, one codec_type per
		// stream, then the format's duration and size last.
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"format=size,duration:stream=codec_type", "-of", "default=nw=1:nk=1", path).start();
		List<String> out = new ArrayList<>();
		Scanner scanner = new Scanner(probe.getInputStream());
		while (scanner.hasNext())
			out.add(scanner.next());
		// The exit code is checked only after all output has been read, so the process cannot
		// block on a full output pipe.
		assertEquals(0, probe.waitFor());
		// The last value must equal the file's length in bytes; the one before it, the duration,
		// must be 12 s within 1 s, so anything from 11 to 13 passes.
		assertEquals(new File(path).length(), Long.parseLong(out.remove(out.size() - 1)));
		assertEquals(12.0, Double.parseDouble(out.remove(out.size() - 1)), 1.0);
		return out;
	}
}
