/*
 * Shows one help page. newInstance() stores the page id in the arguments bundle, and onCreate()
 * reads it back into pageId. From pageId the title key and contents key are built and then
 * resolved through Messages. onCreateView() puts the title into the action bar and loads the
 * contents text. It resolves the conditional blocks for the calculator's current expression mode,
 * then splits the text on "##" into paragraphs. Each paragraph becomes one TextBlockView in a
 * padded vertical layout inside a ScrollView.
 */
package android_os;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cz.syredex.view.help.HelpActivity;

/**
 * Zobrazení stránky s nápovědou.
 * 
 */
public class HelpPageFragment extends Fragment
{
	// ID stránky
	private String pageId;

	public static HelpPageFragment newInstance(String id)
	{
		HelpPageFragment fragment = new HelpPageFragment();
		Bundle args = new Bundle();
		args.putString("pageId", id);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Vytvoř titulek stránky.
	 * 
	 * @return název aplikace + název stránky
	 */
	private String buildTitle()
	{
		HelpActivity activity = (HelpActivity) getActivity();
		String t = HelpPages.titleKey(pageId);
		t = Messages.getMessage(t);
		// Example: activity title T and a page title P give "T: P".
		String toolTitle = activity.getTitle() + ": " + t;
		return toolTitle;
	}

	/**
	 * Vrátí klíč obsahu stránky.
	 * 
	 * @return klíč obsahu
	 */
	private String contentsKey()
	{
		// Follows the same "help.<id>.…" pattern as HelpPages.titleKey.
		return "help." + pageId + ".contents";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		CalcLog.appendText("Help");
		super.onCreate(savedInstanceState);
		// Without arguments pageId stays null, and Java string concatenation then puts "null" into
		// both message keys.
		if (getArguments() != null)
		{
			pageId = getArguments().getString("pageId");
		}
	}

	/**
	 * Expanduj podmíněné kódy v nápovědě tvaru "#ife# a #else# b #end#" nebo "#ifne# a #else# b #end#". Podle
	 * nastavení aplikace se použije první nebo druhá větev; větev #else# je nepovinná.
	 * 
	 * @param text text s podmínkou
	 * @return expandovaný text
	 */
	public String expandConditionals(String text)
	{
		// A true expression mode selects the #ife# branches, and a false one selects the #ifne#
		// branches.
		boolean isRealComplexAllowed = Calculator.getInstance().isExpressionMode();
		StringBuffer stringBuffer = new StringBuffer();
		int start = 0;
		while (start < text.length())
		{
			// najdi kód podmínky
			int codeIfe = text.indexOf("#ife#", start);
			int codeIfne = text.indexOf("#ifne#", start);
			boolean isIfe = true;
			// zda se jedná o kód if equals?
			int i;
			// Takes whichever marker occurs first; when neither occurs, the rest of the text is
			// copied unchanged after the loop.
			if (codeIfe != -1 && (codeIfne == -1 || codeIfe < codeIfne))
			{
				i = codeIfe;
				isIfe = true;
			}
			else if (codeIfne != -1 && (codeIfe == -1 || codeIfne < codeIfe))
			{
				// jinak se jedná o if not equals
				i = codeIfne;
				isIfe = false;
			}
			else
			{
				i = -1;
			}

			if (i == -1)
				break;
			stringBuffer.append(text.substring(start, i));
			// Blocks do not nest: the first #end# after the marker closes the block, and an #else#
			// found beyond that #end# belongs to a later block, so it is ignored.
			int endCode = text.indexOf("#end#", i);
			int elseCode = text.indexOf("#else#", i);
			if (elseCode > endCode)
				elseCode = -1;

			int left = -1;
			int right = -1;
			// vyber úsek textu podle podmínky
			boolean use = true;
			// Example: "A#ife#x#else#y#end#B" gives "AxB" in expression mode and "AyB" otherwise;
			// without the #else# part, the second case gives "AB".
			if (isIfe && isRealComplexAllowed)
			{
				left = i + "#ife#".length();
				right = elseCode == -1 ? endCode : elseCode;
			}
			else if (isIfe && !isRealComplexAllowed && elseCode != -1)
			{
				left = elseCode + "#else#".length();
				right = endCode;
			}
			else if (!isIfe && !isRealComplexAllowed)
			{
				left = i + "#ifne#".length();
				right = elseCode == -1 ? endCode : elseCode;
			}
			else if (!isIfe && isRealComplexAllowed && elseCode != -1)
			{
				left = elseCode + "#else#".length();
				right = endCode;
			}
			else
			{
				use = false;
			}
			if (use)
			{
				stringBuffer.append(text.substring(left, right));
			}
			// Scanning resumes right after #end#, so the whole marked block is replaced by the
			// chosen branch or by nothing.
			start = endCode + "#end#".length();
		}
		stringBuffer.append(text.substring(start));
		return stringBuffer.toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		HelpActivity activity = (HelpActivity) getActivity();
		activity.getSupportActionBar().setTitle(buildTitle());
		ScrollView scrollView = new ScrollView(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) CalcUtils.dpToPx(15);
		int vpad = (int) CalcUtils.dpToPx(20);
		layout.setPadding(pad, vpad, pad, vpad);
		String all = Messages.getMessage(contentsKey());
		all = expandConditionals(all);
		int i = 0;
		int len = all.length();
		while (i < len)
		{
			// Example: "a ## b" gives two blocks, "a" and "b"; a single trailing "##" adds no
			// empty block because the loop ends when i reaches the length.
			int j = all.indexOf("##", i);
			if (j == -1)
				j = len;
			String part = all.substring(i, j).trim();
			i = j + "##".length();
			int size = CalcUtils.getThemeTextSizePx(android.R.attr.textAppearanceMedium);
			// Every paragraph uses the medium theme text size and black text.
			TextLayout text =
				new TextLayout(part, "sans-serif-condensed", "sans-serif-condensed", "Times New Roman", size,
					getResources().getColor(android.R.color.black), null, 0);
			TextBlockView p1 = new TextBlockView(activity);
			p1.setText(text);
			layout.addView(p1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		layout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollView.addView(layout);
		return scrollView;
	}
}
