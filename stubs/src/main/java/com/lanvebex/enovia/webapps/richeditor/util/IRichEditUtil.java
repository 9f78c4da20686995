package com.lanvebex.enovia.webapps.richeditor.util;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

/** Stand-in for the host's rich text editor: saves the rich content of an object. */
public interface IRichEditUtil {

	enum Format { HTML }

	void saveContent(Context context, String objectId, Format format, String content, String plainText) throws FrameworkException;
}
