/*
 * Lists the help page titles and opens the chosen page. PageAdapter turns each HelpPages entry
 * into a padded TextView whose title is fetched through Messages under the key built by
 * HelpPages.titleKey. A click looks up the same page list by position and passes the page id to
 * showPage(). showPage() creates a HelpPageFragment and, depending on whether the hosting
 * HelpActivity is in dual-pane mode, puts it either in the detail container or in place of this
 * list. The host activity has to be a HelpActivity, because both showPage() and onCreateView()
 * cast to it.
 */
package android_os;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calculator.freeScientific.R;

import cz.syredex.view.help.HelpActivity;

/**
 * Titulky stránek nápovědy v seznamu vlevo, detaily vpravo.
 * 
 */
public class HelpFragment extends Fragment
{
	/**
	 * Adapter seznamu nápověd.
	 * 
	 */
	public class PageAdapter extends ArrayAdapter<HelpPages.Page>
	{
		public PageAdapter(Context context)
		{
			super(context, android.R.layout.simple_selectable_list_item, HelpPages.getPages());
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			return buildView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return buildView(position, convertView, parent);
		}

		/**
		 * Both getView and getDropDownView come here; convertView is ignored, so a fresh TextView
		 * is built for every row request.
		 */
		public View buildView(int position, View convertView, ViewGroup parent)
		{
			Context context = HelpFragment.this.getActivity();
			TextView tv = new TextView(context);
			// The key has the form "help.<id>.title" and is resolved to display text by Messages.
			tv.setText(Messages.getMessage(HelpPages.titleKey(getItem(position).getId())));
			tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			// Both paddings are 12dp converted to pixels for the device density.
			int hpad = (int) CalcUtils.dpToPx(12f);
			int vpad = (int) CalcUtils.dpToPx(12f);
			tv.setPadding(hpad, vpad, hpad, vpad);
			// Rows inside a ListView take AbsListView layout parameters: full width, height fitted
			// to the text.
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
			return tv;
		}
	}

	public static HelpFragment newInstance()
	{
		HelpFragment fragment = new HelpFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Zobraz obsah stránky nápovědy.
	 * 
	 * @param id kód stránky
	 */
	public void showPage(String id)
	{
		HelpPageFragment fragment = HelpPageFragment.newInstance(id);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// In dual-pane mode the list stays visible and only the detail container changes, so no
		// back-stack entry is added.
		if (((HelpActivity) getActivity()).isDualPane())
		{
			transaction.replace(R.id.detail_fragment, fragment);
		}
		else
		{
			// pokud je jednopanelové zobrazení, nahraď aktuální seznam stránek
			// zobrazením dané stránky; přidej zobrazení do zásobníku
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);
			transaction.replace(R.id.master_fragment, fragment);
			// Pressing back pops this transaction and brings the list back; the last two
			// animations given above play on that pop.
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		HelpActivity activity = (HelpActivity) getActivity();
		if (!activity.isDualPane())
		{
			// pokud je jednopanelové zobrazení, nastav název okna na aktuální název aplikace (sem se pak
			// vracím z HelpPageFragment)
			activity.getSupportActionBar().setTitle(activity.getTitle());
		}

		Context context = getActivity();

		ListView listView = new ListView(context);
		// Each call to onCreateView builds a new list view and a new adapter.
		listView.setAdapter(new PageAdapter(context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes the same static list the adapter displays, so the clicked
				// row maps to its page id.
				showPage(HelpPages.getPages().get(position).getId());
			}
		});
		return listView;
	}
}
