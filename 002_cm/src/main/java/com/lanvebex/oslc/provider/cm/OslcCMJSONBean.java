package com.lanvebex.oslc.provider.cm;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * JSON bean describing one CM dialog (creation or selection).
 */
@XmlRootElement
public class OslcCMJSONBean {

	private String	resourceType;
	private String	title;
	private String	usage;
	private String	heightHint;
	private String	widthHint;
	private String	dialog;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public String getHeightHint() {
		return heightHint;
	}

	public void setHeightHint(String heightHint) {
		this.heightHint = heightHint;
	}

	public String getWidthHint() {
		return widthHint;
	}

	public void setWidthHint(String widthHint) {
		this.widthHint = widthHint;
	}

	public String getDialog() {
		return dialog;
	}

	public void setDialog(String dialog) {
		this.dialog = dialog;
	}

}
