/*
 * Plain holder for a list of AttachItem entries, with a getter and a setter.
 */
package com.example.doupo.JsonEntity;

import java.util.List;

public class RootClass {

	private List<AttachItem> attachItem;

	public List<AttachItem> getAttachItem() {
		return attachItem;
	}

	public void setAttachItem(List<AttachItem> attachItem) {
		this.attachItem = attachItem;
	}

}
