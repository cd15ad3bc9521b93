/*
 * Runs the home screen's photo list and its side settings panel inside MainActivity. onCreateView
 * inflates and binds the layout. onActivityCreated wires list clicks, the referral-link tap and a
 * touch handler on mainLayout, then sets the logos and tune-in text from the show, network,
 * country and current time. LoadPhotoListTask reads photo directories off the main thread on each
 * reload and swaps the adapter's data when the count differs or MainActivity reports a change.
 * List taps, the camera button and its popup open NewPhotoActivity; onItemClick launches it for a
 * result, and results return to onActivityResult. Some handlers check mainLayout's x offset first:
 * a negative offset means onSettingsClicked has slid the layout aside, and the tap only slides it
 * back.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.IntentHelper;
import ly.appt.newphoto.NewPhotoActivity;

/**
 * Acts as its own list item listener and as the listener for the camera button's popup menu, so
 * both kinds of click land in methods of this class.
 */
public class PhotoListFragment extends Fragment implements AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener {
	public static final String TAG = PhotoListFragment.class.getSimpleName();

	/**
	 * Request code for the NewPhotoActivity launched from a list item; onActivityResult tells it
	 * apart from MainActivity.REQUEST_CODE_NO_PHOTOS by this value.
	 */
	static final int EDIT_IMAGE_REQUEST = 1;
	/**
	 * ButterKnife fills the bound view fields in onCreateView. Several of them are null-checked
	 * before use, so each layout variant need not contain every id.
	 */
	@BindView(R.id.showLogoImageView)
	ImageView showLogoImageView;
	@BindView(R.id.tuneInImageView)
	ImageView tuneInImageView;
	@BindView(R.id.networkLogoImageView)
	ImageView networkLogoImageView;
	@BindView(R.id.listview_photos)
	ListView mListView;
	@BindView(R.id.btn_camera)
	ImageButton cameraButton;
	@BindView(R.id.numberOfYourHordeTextView)
	TextView numberOfYourHordeTextView;
	@BindView(R.id.hordeTallyView)
	LinearLayout hordeTallyView;
	@BindView(R.id.getExclusivesButtonView)
	FrameLayout getExclusivesButtonView;
	@BindView(R.id.amcButtonView)
	FrameLayout amcButtonView;
	@BindView(R.id.videoAdViewCloseButton)
	ImageButton videoAdViewCloseButton;

	/**
	 * Created once, on the first completed LoadPhotoListTask, and reused by later reloads; until
	 * then it is null.
	 */
	PhotoListAdapter mAdapter;
	/**
	 * Created with the fragment on the main thread; it posts the delayed scroll at the end of a
	 * reload.
	 */
	Handler handler = new Handler();
	/**
	 * The view is detached from its old parent before a new one is inflated, so a view still
	 * attached elsewhere is never handed out again.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A view kept from an earlier onCreateView may still sit in the old container; it is
		// removed there before the field is replaced.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			// attachToRoot is false because the framework adds the returned view to the container
			// itself; attaching it here as well would give it two parents.
			view = inflater.inflate(R.layout.fragment_photo_list, container, false);
			// Binding fills every @BindView field and the @OnClick handlers from the freshly
			// inflated view, so it must run before onActivityCreated uses them.
			ButterKnife.bind(this, view);
		} catch (InflateException e) {
		}

		return view;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is wired only when binding found it; reloadListView here starts the first load,
		// and onResume starts another.
		if (mListView != null) {
			mListView.setOnItemClickListener(this);
			mListView.setDividerHeight(0);
			reloadListView();
		}

		if (hordeTallyView != null) {
			// In the isFearYourself case the tally stays in the layout but is hidden, so its space
			// is kept and it gets no touch listener.
			if (ALAppController.isFearYourself()) {
				hordeTallyView.setVisibility(View.INVISIBLE);
			} else {
				hordeTallyView.setVisibility(View.VISIBLE);
				// A tap copies the link once, when the finger lifts. The other events of the
				// gesture are consumed, so the lift comes here; a scroll that takes the gesture
				// over cancels it instead.
				hordeTallyView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
							return true;
						}

						// The link copied to the clipboard is the concatenation of the two strings
						// ALAppController returns.
						String shortLink = ALAppController.getTapstreamPrefix() + ALAppController.getTapstreamWOMSuffix();

						ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Link to your Horde", shortLink);
						clipboard.setPrimaryClip(clip);

						ALAppController.logEvent("Share Action", "Referral", "Settings", -1);
						showCopiedLinkAlert();

						// Returning false on the lift leaves the event unconsumed, unlike the true
						// returned for every other action.
						return false;
					}
				});
			}
		}

		// Looked up through the activity, not this fragment's view. Its translationX is how the
		// settings panel opens and closes across this class.
		final View mainView = getActivity().findViewById(R.id.mainLayout);
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the main layout while it sits to the right of its rest position
				// slides it back to x = 0; the touch is always consumed, whatever the position.
				if (mainView.getX() > 0) {
					mainView.animate().translationX(0);
				}
				return true;
			}
		});

		// Both typefaces are created from assets on each onActivityCreated and are used by two of
		// the branches below.
		Typeface helveticaBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-BdCn.otf");
		Typeface helveticaCondensedBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue-CondensedBlack.otf");

		TextView titleTextView = (TextView) getActivity().findViewById(R.id.dyTitleTextView);
		titleTextView.setTypeface(helveticaBold);
		TextView tuneInTitleView  = (TextView) getActivity().findViewById(R.id.tuneInTextView0);
		TextView tuneInSubtitleView = (TextView) getActivity().findViewById(R.id.tuneInTextView1);


		// Both buttons start hidden, and the branches below decide visibility: amcButtonView
		// returns in the isFearYourself branch and the final else, and getExclusivesButtonView
		// only in the final else.
		if (amcButtonView != null) {
			amcButtonView.setVisibility(View.GONE);
		}
		if (getExclusivesButtonView != null) {
			getExclusivesButtonView.setVisibility(View.GONE);
		}

		// country must not be null, since every branch below calls equals on it. The branch is
		// picked in this order: isFearYourself (only with an application context), then the
		// TVNetwork value, then the final else.
		ALAppController.TVNetwork tvNetwork = ALAppController.getTVNetwork();
		String country = ALAppController.getCountry();
		if (ApptlyApplication.context() != null && ALAppController.isFearYourself()) {
			if (networkLogoImageView != null) {
				networkLogoImageView.setImageResource(R.drawable.dy_home_page_amc_logo);
			}
			if (showLogoImageView != null) {
				showLogoImageView.setImageResource(R.drawable.dy_home_page_fear_logo);
			}
			tuneInTitleView.setTypeface(helveticaBold);
			tuneInSubtitleView.setTypeface(helveticaCondensedBlack);

			// This default text stays for any country not matched below; the countryUK branch sets
			// the same text again.
			tuneInTitleView.setText("SEASON 3");
			tuneInSubtitleView.setText("RETURNS JUNE 5");

			if(country.equals("countryUK"))
			{
				tuneInTitleView.setText("SEASON 3");
				tuneInSubtitleView.setText("RETURNS JUNE 5");
			}
			else if(country.equals("countryPoland"))
			{
				tuneInTitleView.setText("SEZON 3");
				tuneInSubtitleView.setText("5 CZERWCA");
			}
			else if(country.equals("countryIsrael"))
			{
				tuneInTitleView.setText("עונה");
				tuneInSubtitleView.setText("חוזרת ב5 ביוני");
			}
			else if(country.equals("countryRussia"))
			{
				tuneInTitleView.setText("ВСТРЕЧАЙТЕ 3 СЕЗОН");
				tuneInSubtitleView.setText("5 ИЮНЯ");
			}
			else if(country.equals("countrySpain"))
			{
				tuneInTitleView.setText("TERCERA TEMPORADA");
				tuneInSubtitleView.setText("5 DE JUNIO 22.10H");
			}
			else if(country.equals("countryPortugal"))
			{
				tuneInTitleView.setText("TERCEIRA TEMPORADA");
				tuneInSubtitleView.setText("5 DE JUNHO ÀS 22H10");
			}
			else if(country.equals("countryMexico"))
			{
				tuneInTitleView.setText("TERCERA TEMPORADA");
				tuneInSubtitleView.setText("ESTRENO 4 DE JUNIO");
			}
			else if(country.equals("countrySpanishLatAm"))
			{
				tuneInTitleView.setText("TERCERA TEMPORADA");
				tuneInSubtitleView.setText("ESTRENO 4 DE JUNIO");
			}
			else if(country.equals("countryBrazil"))
			{
				tuneInTitleView.setText("TERCEIRA TEMPORADA");
				tuneInSubtitleView.setText("ESTREIA 4 DE JUNHO");
			}
			else if(country.equals("countryArgentina"))
			{
				tuneInTitleView.setText("TERCERA TEMPORADA");
				tuneInSubtitleView.setText("ESTRENO 4 DE JUNIO");
			}
			else if(country.equals("countryChile"))
			{
				tuneInTitleView.setText("TERCERA TEMPORADA");
				tuneInSubtitleView.setText("ESTRENO 4 DE JUNIO");
			}
			else if(country.equals("countryHK") || country.equals("countryTaiwan"))
			{
				tuneInTitleView.setText("第三季首播 6月5日早上9點");
				tuneInSubtitleView.setText("");
			}

			// The later threshold is tested first because any time past it is also past the
			// earlier one; in the other order the second block would never be reached. Before both
			// thresholds, the text set above stays.
			if (ALAppController.isLaterThanDate(2017, 7, 11, 0)) {

				// Same pattern as above: default text first, then a per-country override, and
				// unmatched countries keep the default.
				tuneInTitleView.setText("SEASON 3B");
				tuneInSubtitleView.setText("COMING SOON");

				if(country.equals("countryUK"))
				{
					tuneInTitleView.setText("SEASON 3B");
					tuneInSubtitleView.setText("COMING SOON");
				}
				else if(country.equals("countryPoland"))
				{
					tuneInTitleView.setText("SEZON 3B");
					tuneInSubtitleView.setText("JUŻ WKRÓTCE");
				}
				else if(country.equals("countryIsrael"))
				{
					tuneInTitleView.setText("עונה B3 – בקרוב");
					tuneInSubtitleView.setText("");
				}
				else if(country.equals("countryRussia"))
				{
					tuneInTitleView.setText("СКОРО В ЭФИРЕ");
					tuneInSubtitleView.setText("3 СЕЗОН");
				}
				else if(country.equals("countrySpain"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("PRÓXIMAMENTE");
				}
				else if(country.equals("countryPortugal"))
				{
					tuneInTitleView.setText("TERCEIRA TEMPORADA B");
					tuneInSubtitleView.setText("BREVEMENTE");
				}
				else if(country.equals("countryMexico"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("MUY PRONTO");
				}
				else if(country.equals("countrySpanishLatAm"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("MUY PRONTO EN AMC");
				}
				else if(country.equals("countryBrazil"))
				{
					tuneInTitleView.setText("NOVOS EPISÓDIOS");
					tuneInSubtitleView.setText("EM BREVE NO AMC");
				}
				else if(country.equals("countryArgentina"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("MUY PRONTO EN AMC");
				}
				else if(country.equals("countryChile"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("MUY PRONTO EN AMC");
				}
				else if(country.equals("countryHK") || country.equals("countryTaiwan"))
				{
					tuneInTitleView.setText("第三季B即將呈獻");
					tuneInSubtitleView.setText("");
				}
			}
			else if(ALAppController.isLaterThanDate(2017, 6, 6, 0)){
				tuneInTitleView.setText("NEW EPISODES");
				tuneInSubtitleView.setText("MONDAYS");

				if(country.equals("countryUK"))
				{
					tuneInTitleView.setText("NEW EPISODES");
					tuneInSubtitleView.setText("MONDAYS");
				}
				else if(country.equals("countryPoland"))
				{
					tuneInTitleView.setText("");
					tuneInSubtitleView.setText("NOWE ODCINKI W PONIEDZIAŁKI");
				}
				else if(country.equals("countryIsrael"))
				{
					tuneInTitleView.setText("פרקים חדשים");
					tuneInSubtitleView.setText("ימי שני");
				}
				else if(country.equals("countryRussia"))
				{
					tuneInTitleView.setText("НОВЫЕ CЕРИИ");
					tuneInSubtitleView.setText("КАЖДЫЙ ПОНЕДЕЛЬНИК");
				}
				else if(country.equals("countrySpain"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("LUNES 22.10H");
				}
				else if(country.equals("countryPortugal"))
				{
					tuneInTitleView.setText("NOVOS EPISÓDIOS");
					tuneInSubtitleView.setText("SEGUNDAS-FEIRAS");
				}
				else if(country.equals("countryMexico"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("TODOS LOS DOMINGOS");
				}
				else if(country.equals("countrySpanishLatAm"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("TODOS LOS DOMINGOS");
				}
				else if(country.equals("countryBrazil"))
				{
					tuneInTitleView.setText("NOVOS EPISÓDIOS");
					tuneInSubtitleView.setText("TODOS OS DOMINGOS");
				}
				else if(country.equals("countryArgentina"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("TODOS LOS DOMINGOS");
				}
				else if(country.equals("countryChile"))
				{
					tuneInTitleView.setText("NUEVOS EPISODIOS");
					tuneInSubtitleView.setText("TODOS LOS DOMINGOS");
				}

				else if(country.equals("countryHK") || country.equals("countryTaiwan"))
				{
					tuneInTitleView.setText("新一集逢星期一早上9點");
					tuneInSubtitleView.setText("");					}
			}

			// amcButtonView was hidden above and is shown again for this show;
			// getExclusivesButtonView stays hidden.
			if (amcButtonView != null) {
				amcButtonView.setVisibility(View.VISIBLE);
			}

		} else if (tvNetwork == ALAppController.TVNetwork.FOX) {
			if (networkLogoImageView != null) {
				networkLogoImageView.setImageResource(R.drawable.dy_home_page_fox_logo);
			}
			if (showLogoImageView != null) {
				showLogoImageView.setImageResource(R.drawable.dy_home_page_twd_logo);
			}

			// This branch replaces both typefaces with its own fonts instead of the two created
			// above.
			Typeface gothamBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Black.otf");
			Typeface gothamMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Medium.otf");
			tuneInTitleView.setTypeface(gothamMedium);
			tuneInSubtitleView.setTypeface(gothamBlack);

			// The text set here is the default; the countries with empty branches below keep it,
			// and the final else sets the same text again.
			tuneInTitleView.setText("SEASON 8");
			tuneInSubtitleView.setText("CHECK LOCAL LISTINGS");

			if(country.equals("countryUK"))
			{
				tuneInTitleView.setText("SEASON 8");
				tuneInSubtitleView.setText("MONDAYS 9PM");
			}
			else if(country.equals("countryPoland") || country.equals("countryKorea"))
			{
				// default text stays
			}
			else if(country.equals("countryNorway"))
			{
				tuneInTitleView.setText("Sesong 8");
				tuneInSubtitleView.setText("Mandager 21.55");
			}
			else if(country.equals("countryBulgaria") || country.equals("countryNetherlands"))
			{
				// default text stays
			}
			else if(country.equals("countryJapan"))
			{
				tuneInTitleView.setText("シーズン8");
				tuneInSubtitleView.setText("毎週月曜午後10時");
			}
			else if(country.equals("countryTaiwan") || country.equals("countryBrazil"))
			{
				// default text stays
			}
			else if(country.equals("countrySpain") || country.equals("countrySpanishLatAm"))
			{
				// default text stays
			}
			else  if(country.equals("countryRussia"))
			{
				tuneInTitleView.setText("Новые серии");
				tuneInSubtitleView.setText("По понедельникам");
			}
			else  if(country.equals("countryPortugal"))
			{
				// default text stays
			}
			else
			{
				tuneInTitleView.setText("SEASON 8");
				tuneInSubtitleView.setText("CHECK LOCAL LISTINGS");
			}
		} else if (tvNetwork == ALAppController.TVNetwork.FX) {
			if (networkLogoImageView != null) {
				networkLogoImageView.setImageResource(R.drawable.dy_home_page_fx_logo);
			}
			// Only the subtitle typeface is changed in this branch; the title keeps whatever the
			// layout gave it.
			Typeface fxHelveticaBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FXHelveticaBlack.ttf");

			tuneInSubtitleView.setTypeface(fxHelveticaBlack);

			// Every sub-branch sets the same show logo; only the two text values differ by
			// country.
			if(country.equals("countryAustralia"))
			{
				if (showLogoImageView != null) {
					showLogoImageView.setImageResource(R.drawable.dy_home_page_twd_logo);
				}
				tuneInTitleView.setText("SEASON 8");
				tuneInSubtitleView.setText("Mondays 7.30pm");
			}
			else if(country.equals("countryTurkey"))
			{
				if (showLogoImageView != null) {
					showLogoImageView.setImageResource(R.drawable.dy_home_page_twd_logo);
				}
				tuneInTitleView.setText("YENİ BÖLÜM");
				tuneInSubtitleView.setText("PAZARTESİ 21.30");
			}
			else
			{
				if (showLogoImageView != null) {
					showLogoImageView.setImageResource(R.drawable.dy_home_page_twd_logo);
				}
				tuneInTitleView.setText("SEASON 8");
				tuneInSubtitleView.setText("CHECK LOCAL LISTINGS");
			}
		} else {
			if (networkLogoImageView != null) {
				networkLogoImageView.setImageResource(R.drawable.dy_home_page_amc_logo);
			}
			if (showLogoImageView != null) {
				showLogoImageView.setImageResource(R.drawable.dy_home_page_twd_logo);
			}

			tuneInTitleView.setTypeface(helveticaBold);
			tuneInSubtitleView.setTypeface(helveticaCondensedBlack);

			// Here the tune-in is shown as an image when the layout has tuneInImageView, and both
			// text views are emptied either way.
			if (tuneInImageView != null) {
				tuneInTitleView.setText("");
				tuneInSubtitleView.setText("");
				tuneInImageView.setVisibility(View.VISIBLE);
				tuneInImageView.setImageResource(R.drawable.dy_home_page_twd_sunday9_8c_2x);
			} else {
				tuneInTitleView.setText("");
				tuneInSubtitleView.setText("");
			}

			if (amcButtonView != null) {
				amcButtonView.setVisibility(View.VISIBLE);
			}
			if (getExclusivesButtonView != null) {
				getExclusivesButtonView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActivity() != null) {
			final View mainView = getActivity().findViewById(R.id.mainLayout);
			// A negative x means the settings panel is open, so a tap on the list closes it
			// instead of opening the photo.
			if (mainView.getX() < 0) {
				mainView.animate().translationX(0);
			} else {
				Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
				// The adapter item's toString value is passed under EXTRA_KEY_IMAGE. The result comes
				// back through EDIT_IMAGE_REQUEST.
				intent.putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, mAdapter.getItem(position).toString());

				// Launched for a result so that onActivityResult can tell MainActivity that images
				// changed when RESULT_OK comes back.
				startActivityForResult(intent, EDIT_IMAGE_REQUEST);
				((MainActivity) getActivity()).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == EDIT_IMAGE_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// onPostExecute later asks mainActivity.haveImagesChanged(), which lets a reload
				// swap data even when the directory count is unchanged.
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.imagesChanged();
			}
		} else if (requestCode == MainActivity.REQUEST_CODE_NO_PHOTOS) {
			// Any result other than RESULT_OK for this request ends the activity and skips the code
			// below.
			if (resultCode != Activity.RESULT_OK) {
				getActivity().finish();
				return;
			}
		}


		// This runs after every result, including a successful REQUEST_CODE_NO_PHOTOS. While there
		// is at most one image directory, or none can be listed, the user is sent back into
		// NewPhotoActivity under that request. Cancelling that finishes the activity.
		if (DataManager.getAllImageDirs() == null || DataManager.getAllImageDirs().length <= 1) {
			// The flag makes the next completed reload scroll the list after its delay.
			MainActivity.shouldScrollToTop = true;
			Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
			startActivityForResult(intent, MainActivity.REQUEST_CODE_NO_PHOTOS);
		}

		((MainActivity) getActivity()).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a fresh background load, so returning from NewPhotoActivity refreshes
		// the list even when no result is delivered.
		if (mListView != null)
			reloadListView();
	}

	@OnClick(R.id.btn_camera)
	public void onCameraClicked() {
		if (getActivity() != null) {
			final View mainView = getActivity().findViewById(R.id.mainLayout);
			// Same rule as onItemClick: with the panel open, the button only slides the layout
			// back.
			if (mainView.getX() < 0) {
				mainView.animate().translationX(0);
			} else {
				// When shouldLaunchDeviceCamera is true the user picks camera or gallery from a
				// popup first; otherwise NewPhotoActivity opens at once, with no result requested.
				if (ALAppController.shouldLaunchDeviceCamera()) {
					showCameraGalleryMenu();
				} else {
					MainActivity.shouldScrollToTop = true;
					Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	void showCameraGalleryMenu() {
		PopupMenu popup = new PopupMenu(getActivity(), cameraButton);
		popup.setOnMenuItemClickListener(this);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.actions_camera_gallery, popup.getMenu());

		// force the popup to show menu icons via its hidden helper
		try {
			// The field and method are looked up by name on the runtime classes; if any lookup or
			// the invoke throws, the exception is printed and the menu is still shown, without
			// forced icons.
			Field mPopup = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
			mPopup.setAccessible(true);
			Object menuPopupHelper = mPopup.get(popup);
			Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
			Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
			setForceIcons.invoke(menuPopupHelper, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		boolean result = false;

		// The two menu items set shouldLaunchPhotoGallery and isImageCaptured to opposite values
		// before NewPhotoActivity starts; any other item id leaves result false, so nothing starts
		// and the click is reported unhandled.
		switch (menuItem.getItemId()) {
			case R.id.action_camera:
				ALAppController.shouldLaunchPhotoGallery = false;
				ALAppController.isImageCaptured = true;
				result = true;
				break;
			case R.id.action_photo:
				ALAppController.shouldLaunchPhotoGallery = true;
				ALAppController.isImageCaptured = false;
				result = true;
				break;
		}

		if (result) {
			MainActivity.shouldScrollToTop = true;
			Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
			startActivity(intent );
		}


		return result;
	}

	@OnClick(R.id.settingsButton)
	public void onSettingsClicked() {
		if (getActivity() != null) {
			// The display width is read before the position check, although it is used only when
			// the panel opens.
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			final View mainView = getActivity().findViewById(R.id.mainLayout);
			if (mainView.getX() < 0) {
				mainView.animate().translationX(0);
			} else {
				// The tally text is refreshed from ALAppController.numOfHorde each time the panel
				// opens.
				numberOfYourHordeTextView.setText(String.valueOf(ALAppController.numOfHorde));

				DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
				float density = metrics.density;
				int marginInDp = 40;
				// Slides the main layout left by the screen width minus a 40 dp strip; for
				// example, 1080 px wide at density 3 gives -1080 + 120 = -960, leaving 120 px of
				// it visible.
				int distance = (int) (-size.x + marginInDp * density); // margin in pixels

				mainView.animate().translationX(distance);
			}
		}
	}

	@OnClick(R.id.supportButtonView)
	public void onSupportClicked() {
		MainActivity ma = (MainActivity) getActivity();
		if (ma != null) {
			// Does nothing when the fragment has no activity; the email is opened by MainActivity.
			ma.openFeedbackEmail();
		}
	}

	@OnClick(R.id.toSButtonView)
	public void onToSClicked() {
		if (getActivity() != null) {
			// The event is logged before the URL from ALAppController is opened.
			ALAppController.logEvent("Redirect", "Terms", "Settings", -1);
			String url = ALAppController.getToSURL();
			IntentHelper.startIntentWithURL(getActivity(), url);
		}
	}

	@OnClick(R.id.privacyButtonView)
	public void onPravacyClicked() {
		if (getActivity() != null) {
			ALAppController.logEvent("Redirect", "Privacy", "Settings", -1);
			String url = ALAppController.getPPURL();
			IntentHelper.startIntentWithURL(getActivity(), url);
		}
	}

	@OnClick(R.id.amcButtonView)
	public void onAMCButtonClicked() {
		if (getActivity() != null) {
			ALAppController.logEvent("Redirect", "AMC Website", "Settings", -1);
			String amcURL = "http://www.tvnetwork.example/?utm_source=DeadYourSelf2.0_Game&utm_medium=mobileApp&utm_content=network-homepage&utm_campaign=Network-DeadYourSelf.2.0";
			if (ALAppController.isFearYourself()) {
				amcURL = "http://" + getString(R.string.amc_url).toLowerCase();
			}
			IntentHelper.startIntentWithURL(getActivity(), amcURL);
		}
	}

	@OnClick(R.id.getExclusivesButtonView)
	public void onGetExclusivesButtonClicked() {
		if (getActivity() != null) {
			ALAppController.logEvent("Redirect", "Newsletter", "Settings", -1);
			// Logs the newsletter redirect, then opens a fixed address that does not vary by show
			// or country.
			IntentHelper.startIntentWithURL(getActivity(), "http://www.tvnetwork.example/shows/the-walking-dead/exclusives/newsletter-subscription?utm_source=DeadYourSelf2.0_Game&utm_medium=mobileApp&utm_content=the-walking-dead-newsletter-subscription&utm_campaign=the-walking-dead");
		}
	}

	@OnClick(R.id.apptlyLogoImageView)
	public void onApptlyClicked() {
		if (getActivity() != null) {
			// Picks one of two fixed short links by the isFearYourself flag.
			if (ALAppController.isFearYourself()) {
				IntentHelper.startIntentWithURL(getActivity(), "http://tap.studio.example/atrbfy");
			} else {
				IntentHelper.startIntentWithURL(getActivity(), "http://tap.studio.example/atrbdy");
			}
		}
	}

	@OnClick(R.id.videoAdViewCloseButton)
	public void onVideoAdViewCloseButtonClicked() {
		MainActivity ma = (MainActivity) getActivity();
		if (ma != null) {
			// Closing the video ad view is left to MainActivity; nothing happens when the fragment
			// is detached.
			ma.closeVideoAdView();
		}
	}

	public void reloadListView() {
		// Runs on the thread pool instead of AsyncTask's default serial executor, so a reload need
		// not wait for other queued tasks; two reloads may overlap.
		new LoadPhotoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadPhotoListTask extends AsyncTask<Void, Void, File[]> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected File[] doInBackground(Void... params) {

			// When the fragment is no longer added, no directories are read and null is passed on,
			// which onPostExecute treats as nothing to swap.
			if (isAdded())
				return DataManager.getAllImageDirs();
			else
				return null;
		}

		@Override
		protected void onPostExecute(File[] imageDirs) {
			// Runs on the main thread; checking isAdded again covers a detach that happened while
			// the directories were being read.
			if (mListView != null && isAdded()) {
				MainActivity mainActivity = (MainActivity) getActivity();

				if (mainActivity == null)
					return;

				if (mAdapter == null) {
					mAdapter = new PhotoListAdapter(mainActivity);
					mListView.setAdapter(mAdapter);
				}
				// Data is swapped only for a non-null result whose length differs from the adapter
				// count or when MainActivity reports changed images; for example, 3 items and 4
				// directories cause a swap, while 4 and 4 swap only if images changed.
				if (imageDirs != null && (mAdapter.getCount() != imageDirs.length ||
						mainActivity.haveImagesChanged())) {
					mAdapter.swapData(imageDirs);
					mainActivity.photoListUpdated();
				}

				if (MainActivity.shouldScrollToTop) {
					// The static flag is cleared before the scroll is posted, so only one reload
					// acts on each request.
					MainActivity.shouldScrollToTop = false;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Runs one second later on the main thread and scrolls so that
							// position 1 sits at the top edge.
							mListView.smoothScrollToPositionFromTop(1, 0);
						}
					}, 1000);

				}
			}
		}
	}

	void showCopiedLinkAlert() {
		// The title and message come from the application context's resources, while the dialog
		// itself needs the activity context from getActivity().
		Resources r = ApptlyApplication.context().getResources();
		Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(r.getString(R.string.link_copied_title));
		builder.setMessage(r.getString(R.string.link_copied_message));

		// The OK listener is empty; the dialog closes on the button press because AlertDialog
		// buttons dismiss by default.
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
