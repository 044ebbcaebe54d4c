/*
 * Titled, ordered list of ListedItem entries; the title is resolved through Messages once, at
 * construction.
 */
package android_os;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
	
	private String title;
	private List<ListedItem> items;
	
	public ItemGroup(String text) {
		this.title = Messages.getMessage(text);
		this.items = new ArrayList<ListedItem>();
	}
	
	public String getTitle() {
		return title;
	}
	
	public List<ListedItem> getItems() {
		return items;
	}
	
	public void addItem(ListedItem element)
	{
		items.add(element);
	}
}
