/*
 * Describes one selectable item: a display name resolved through Messages, a raw description, a
 * BigDecimal value and offset, and a few flags. Only the hidden flag can change after
 * construction. The short constructor fixes the offset at zero, both flags off and kind at
 * EXPRESSION, while the long one takes them all as arguments.
 */
package android_os;

import java.math.BigDecimal;

public class ListedItem {

	private String name;
	private String description;
	private BigDecimal value;
	private BigDecimal offset;
	private boolean shifted;
	private boolean repeatable;
	private InputMode2 kind;
	private boolean hidden;

	public ListedItem(String text, String description, BigDecimal value)
	{
		// Only the name goes through Messages; the description is kept as given.
		this.name = Messages.getMessage(text);
		this.description = description;
		this.value = value;
		this.offset = BigDecimal.ZERO;
		this.shifted = false;
		this.repeatable = false;
		this.kind = InputMode2.EXPRESSION;
		this.hidden = false;
	}
	
	public ListedItem(String text, String description, BigDecimal value, BigDecimal offset, boolean shifted, boolean repeatable, InputMode2 kind)
	{
		this.name = Messages.getMessage(text);
		this.description = description;
		this.value = value;
		this.offset = offset;
		this.shifted = shifted;
		this.repeatable = repeatable;
		this.kind = kind;
		this.hidden = false;
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public BigDecimal getValue() {
		return value;
	}

	public BigDecimal getOffset() {
		return offset;
	}

	public boolean isShifted() {
		return shifted;
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	public InputMode2 getKind() {
		return kind;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Both constructors start this flag as false.
	 */
	public void setHidden(boolean value) {
		this.hidden = value;
	}

}
