package android_os;

import java.util.ArrayList;
import java.util.List;

public class HelpPages
{
	// stránky v nápovědě
	private static List<Page> pages = new ArrayList<Page>();

	static
	{
		// This order is the order of the help list, and a clicked position indexes straight into
		// it. Each id also forms the help.<id>.title and help.<id>.contents keys.
		pages.add(new Page("overview"));
		pages.add(new Page("menu"));
		pages.add(new Page("numbers"));
		pages.add(new Page("expressions"));
		pages.add(new Page("basicFunctions"));
		pages.add(new Page("powersLogarithms"));
		pages.add(new Page("trigonometricFunctions"));
		pages.add(new Page("otherFunctions"));
		pages.add(new Page("complexNumbers"));
		pages.add(new Page("memory"));
		pages.add(new Page("nBase"));
	}

	/**
	 * Seznam stránek nápovědy.
	 * 
	 * @return seznam stránek
	 */
	public static List<Page> getPages()
	{
		// Returns the shared list itself, so any change is seen by every caller.
		return pages;
	}

	/**
	 * Info o stránce nápovědy.
	 * 
	 */
	public static class Page
	{
		String id;

		Page(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}

	/**
	 * Vrátí klíč titulku stránky.
	 * 
	 * @param id ID stránky
	 * @return klíč titulku
	 */
	public static String titleKey(String id)
	{
		return "help." + id + ".title";
	}
}
