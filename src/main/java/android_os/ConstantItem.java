/*
 * Holds one constant: a name looked up through Messages by key, plus an alias, a BigDecimal value
 * and a note, all stored as given.
 */
package android_os;

import java.math.BigDecimal;

public class ConstantItem
{
    private String name;
    private String alias;
    private BigDecimal value;
    private String note;

    /**
     * Only the name passes through Messages; the alias and note are kept exactly as passed.
     */
    public ConstantItem(String name, String alias, BigDecimal value, String note)
    {
        this.name = Messages.getMessage(name);
        this.alias = alias;
        this.value = value;
        this.note = note;
    }

    public String getName()
    {
        return name;
    }

    public String getAlias()
    {
        return alias;
    }

    public BigDecimal getValue()
    {
        return value;
    }

    public String getNote()
    {
        return note;
    }
}
