/*
 * JAXB root bean that carries preview sizing values and a document string, plus a collection of
 * nested beans of the same type.
 */
package com.lanvebex.oslc.model;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Collection;

@XmlRootElement
public class OslcJSONBean {

	public int		initialHeight;
	/**
	 * The field is capitalised, yet the accessors are named getHintHeight and setHintHeight.
	 */
	public int		HintHeight;
	public String	document;
	public int		hintWidth;
	 
	private Collection<OslcJSONBean>		oslcCompact;

	public int getInitialHeight() {
		return initialHeight;
	}

	public void setInitialHeight(int initialHeight) {
		this.initialHeight = initialHeight;
	}

	public int getHintHeight() {
		return HintHeight;
	}

	public void setHintHeight(int hintHeight) {
		HintHeight = hintHeight;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public void setHintWidth(int hintWidth) {
		this.hintWidth = hintWidth;
	}

	public int getHintWidth() {
		return this.hintWidth;
	}

	/**
	 * Appends rather than replaces: the first call creates the list and each later call adds
	 * another element, including a null argument.
	 */
	public void setOslcCompact(OslcJSONBean oslcCompact) {
		if (this.oslcCompact == null) {
			this.oslcCompact = new ArrayList<OslcJSONBean>();
		}
		this.oslcCompact.add(oslcCompact);
	}
	
}
