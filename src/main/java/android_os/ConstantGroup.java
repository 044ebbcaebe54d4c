/*
 * Names a group of constants, with the name taken from Messages by key, and collects its
 * ConstantItem entries in the order they are added.
 */
package android_os;

import java.util.ArrayList;
import java.util.List;

public class ConstantGroup
{
    private String name;
    private List<ConstantItem> items;

    public ConstantGroup(String name)
    {
        this.name = Messages.getMessage(name);
        items = new ArrayList<ConstantItem>();
    }

    public String getName()
    {
        return name;
    }

    public List<ConstantItem> getItems()
    {
        return items;
    }

    public void addItem(ConstantItem item)
    {
        items.add(item);
    }
}
