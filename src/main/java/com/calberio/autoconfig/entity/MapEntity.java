/*
 * Holds one element of a game mode as plain getters and setters with no logic. The fields cover
 * placement in source coordinates (left, top, width, height), appearance (background image URLs,
 * optional text with size and colour, effect type and description) and classification (name,
 * category, type, draw priority, group). Strings default to "", numbers to 0 and
 * backgroundUrlArray to an empty array, so an unfilled entity reads as empty rather than null;
 * text is the exception.
 */
package com.calberio.autoconfig.entity;

/**
 * One element of a game mode: where it sits on the phone (source*), how it looks (background
 * images, text, effect) and what it belongs to (category, type, group). GameModeDataManager fills
 * it from the mode JSON; the views carry it as their tag.
 */
public class MapEntity {
	private String id = "";
	private String name = "";
	private String type = "";
	private String category = "";
	/** Lower values are laid out first, so higher ones are drawn on top. */
	private int drawPriority = 0;
	/**
	 * Has a setter but no getter; like id, it is read only by toString.
	 */
	private int flag = 0;
	private String effectType = "";
	private String effectDescription = "";
	/**
	 * Empty by default, so a loop over the URLs needs no null check; the setter keeps the caller's
	 * array itself, not a copy.
	 */
	private String[] backgroundUrlArray = new String[0];
	private int sourceWidth = 0;
	private int sourceHeight = 0;
	private int sourceLeft = 0;
	private int sourceTop = 0;
	/**
	 * Unlike the other strings it starts as null, so callers must check for null before using it.
	 */
	private String text = null;
	private int textSize = 0;
	private String textColor = "";
	/** 0 belongs to no switch group and is always shown. */
	private int group = 0;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getDrawPriority() {
		return drawPriority;
	}

	public void setDrawPriority(int drawPriority) {
		this.drawPriority = drawPriority;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getEffectType() {
		return effectType;
	}

	public void setEffectType(String effectType) {
		this.effectType = effectType;
	}

	public void setEffectDescription(String effectDescription) {
		this.effectDescription = effectDescription;
	}

	public String[] getBackgroundUrlArray() {
		return backgroundUrlArray;
	}

	public void setBackgroundUrlArray(String[] backgroundUrlArray) {
		this.backgroundUrlArray = backgroundUrlArray;
	}

	public int getSourceWidth() {
		return sourceWidth;
	}

	public void setSourceWidth(int sourceWidth) {
		this.sourceWidth = sourceWidth;
	}

	public int getSourceHeight() {
		return sourceHeight;
	}

	public void setSourceHeight(int sourceHeight) {
		this.sourceHeight = sourceHeight;
	}

	public int getSourceLeft() {
		return sourceLeft;
	}

	public void setSourceLeft(int sourceLeft) {
		this.sourceLeft = sourceLeft;
	}

	public int getSourceTop() {
		return sourceTop;
	}

	public void setSourceTop(int sourceTop) {
		this.sourceTop = sourceTop;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	@Override
	public String toString() {
		// Leaves out the effect, background and text fields. Every part ends in four spaces, so
		// KeyMapEntity can append its keyValue in the same form.
		StringBuffer sb = new StringBuffer();
		sb.append("id: ").append(id).append("    ");
		sb.append("name: ").append(name).append("    ");
		sb.append("category: ").append(category).append("    ");
		sb.append("type: ").append(type).append("    ");
		sb.append("drawPriority: ").append(drawPriority).append("    ");
		sb.append("flag: ").append(flag).append("    ");
		sb.append("group: ").append(group).append("    ");
		// Source is printed as (left,top,width,height); for example, a 64 px square at 100,200
		// gives "source: (100,200,64,64)".
		sb.append("source: (").append(sourceLeft).append(",").append(sourceTop).append(",")
				.append(sourceWidth).append(",").append(sourceHeight).append(")    ");
		return sb.toString();
	}
}
