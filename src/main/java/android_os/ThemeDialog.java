/*
 * Shows the available themes as swipeable pages, each with a name and a preview image, and applies
 * the page on display when OK is pressed. ThemePagerAdapter builds each page on demand from
 * ThemeRegistry, so a page index equals a theme's list index. onThemeClicked() uses that index
 * either to store the theme's family name and refresh the calculator view or, for a theme that
 * needs the paid version, to open an upgrade dialog. The current page index is saved and restored
 * under one bundle key, so a recreated dialog reopens on the same theme.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;
import cz.syredex.view.CalculatorView;
import io.monsterx.R;

public class ThemeDialog extends BaseDialog {

	/**
	 * Created in onCreateDialog() and read by restoreState(), onSaveInstanceState() and the OK
	 * handler.
	 */
	ViewPager themePager;

	public class ThemePagerAdapter extends PagerAdapter {
		public ThemePagerAdapter() {
		}

		@Override
		public int getCount() {
			// The page count follows the registry size each time the pager asks for it.
			return ThemeRegistry.getThemes().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object item) {
			// instantiateItem() returns the page view itself as its key object, so an identity
			// check is enough.
			return (view == (View) item);
		}

		@Override
		public Object instantiateItem(ViewGroup parent, int position) {
			CalculatorActivity activity = CalcUtils.getActivity();
			SkinRenderer theme = ThemeRegistry.getThemes().get(position);

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView text = new TextView(activity);
			// The theme's variant serves as the message key for the page title.
			text.setText(Messages.getMessage(theme.getVariant()));
			text.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			int spacing = (int)CalcUtils.dpToPx(10);
			text.setPadding(0, spacing, 0, spacing);
			text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

			// A theme whose isItalic() is false gets the pro label unless the app is paid;
			// onThemeClicked() uses the same test to decide whether the theme may be selected.
			if (!theme.isItalic() && !AppConfig.isPaid()) {
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				LinearLayout row = DialogLayouts.createProLabelRow(text);
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				layout.addView(row, params);
			}
			else {
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layout.addView(text, params);
			}

			LinearLayout frame = new LinearLayout(activity);
			spacing = (int)CalcUtils.dpToPx(10);
			frame.setPadding(spacing, spacing, spacing, spacing);
			// An opaque grey frame with 10 dp of padding shows as a border around the preview.
			frame.setBackgroundColor(0xffa0a0a0);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.addView(frame, params);

			ImageView image = new ImageView(activity);
			image.setImageResource(theme.getPreviewImageId());
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frame.addView(image, params);

			// The page is attached to the container here, and destroyItem() later removes that
			// same view.
			parent.addView(layout);

			return layout;
		}

		@Override
		public void destroyItem(ViewGroup parent, int position, Object item) {
			parent.removeView((View) item);
		}
	}

	public void onThemeClicked(int index) {
		SkinRenderer newTheme = ThemeRegistry.getThemes().get(index);

		// The same test as in instantiateItem(): an unlabelled theme is applied, and a labelled
		// one leads to the upgrade dialog.
		if (newTheme.isItalic() || AppConfig.isPaid()) {
			Settings settings = Settings.getInstance();
			// The theme is stored by family name, the same value onCreateDialog() passes to
			// indexOfTheme() to choose the starting page.
			settings.setProfileName(newTheme.getFamilyName());
			CalculatorView view = CalcUtils.getCalculatorView();
			view.refresh2();
			closeDialog();
		}
		else {
			// This dialog closes first, and only then does the upgrade dialog open.
			closeDialog();
			showUpgradeDialog();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CalcLog.appendText("Theme");
		CalculatorActivity activity = CalcUtils.getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Messages.getMessage("theme.title"));

		// ----- Hlavní část dialogu -----
		ScrollView scrollView = new ScrollView(activity);

		// Hlavní layout
		LinearLayout main = new LinearLayout(activity);
		main.setOrientation(LinearLayout.VERTICAL);

		// Stránkovač
		themePager = new ViewPager(activity);
			themePager.setId(R.id.dark);
		ThemePagerAdapter adapter = new ThemePagerAdapter();
		themePager.setAdapter(adapter);
		SkinRenderer currentTheme = CalcUtils.getDefaultTheme();
		String currentFamily = currentTheme.getFamilyName();
		// Starts on the page whose family name matches the current default theme; a saved index
		// restored further down replaces it.
		themePager.setCurrentItem(ThemeRegistry.indexOfTheme(currentFamily));

		// The pager height is 60 % of the display's y size. For example, 1280 px gives 768 px
		// after the int cast.
		int pagerHeight = (int) (CalcUtils.getDisplaySize(true).y * 0.6f);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, pagerHeight);
		main.addView(themePager, params);

		// Ukazatele stránek
		CirclePageIndicator pageIndicator = new CirclePageIndicator(activity);
		pageIndicator.setViewPager(themePager);
		pageIndicator.setFillColor(getResources().getColor(R.color.material_blue_grey_900));
		int padding = (int) CalcUtils.dpToPx(12);
		pageIndicator.setPadding(0, padding, 0, padding);
		pageIndicator.setRadius(CalcUtils.dpToPx(6));
		pageIndicator.setStrokeWidth(CalcUtils.dpToPx(2));
		main.addView(pageIndicator);

		// ScrollView obaluje hlavní layout
		scrollView.addView(main);

		builder.setView(scrollView);

		// ----- Tlačítka -----
		builder.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
		// Cancel keeps a builder listener, so it still dismisses; only OK is replaced in the show
		// listener.
		builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CalcLog.appendText(">Cancel");
				closeDialog();
			}
		});

		// Runs before create() but after themePager has been built, so the saved page overrides
		// the current-theme starting page.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}

		final AlertDialog dialog = builder.create();

		// Kliknutí na tlačítko nezavře dialog
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CalcLog.appendText(">OK");
						onThemeClicked(themePager.getCurrentItem());
					}
				});
			}
		});

		return dialog;
	}

	public void restoreState(Bundle outState) {
		// -1 marks a missing key, which leaves the starting page untouched.
		int index = outState.getInt("td.currentThemeIndex", -1);
		if (index != -1) {
			themePager.setCurrentItem(index);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// themePager is null until onCreateDialog() has built it.
		if (outState != null && themePager != null) {
			outState.putInt("td.currentThemeIndex", themePager.getCurrentItem());
		}
	}

	private void showUpgradeDialog() {
		// A new upgrade dialog receives the theme message and is then passed to handleCommand()
		// with its own command name.
		UpgradeDialog dialog = new UpgradeDialog();
		dialog.setMessage(Messages.getMessage("theme.upgradeMessage"));
		dialog.handleCommand("theme.upgrade");
	}
}
