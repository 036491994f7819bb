/*
 * Bean for an event reply: the flag, name, description and count are text, null until set; masks
 * are appended one at a time with addMask, and getMasks returns the live list in insertion order.
 */
package com.peltevio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The event settings and the masks for each screen type. eventOn "1" turns them on; description
 * holds a Chinese and an English line.
 */
public class ServerMask {
	private String eventOn;
	private String eventName;
	private String description;
	private String num;
	/**
	 * Created with the object and never replaced, so getMasks never returns null and addMask needs
	 * no setup.
	 */
	private List<Mask> masks = new ArrayList<Mask>();

	public String getEventOn() {
		return eventOn;
	}

	public void setEventOn(String eventOn) {
		this.eventOn = eventOn;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public List<Mask> getMasks() {
		return masks;
	}

	public void addMask(Mask mask) {
		masks.add(mask);
	}

	/**
	 * One overlay: name is the screen type (maskid), url the image.
	 */
	public static class Mask {
		private String name;
		private String url;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
