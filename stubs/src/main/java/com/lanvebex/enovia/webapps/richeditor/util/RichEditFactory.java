package com.lanvebex.enovia.webapps.richeditor.util;

import com.lanvebex.requirements.ReqSchemaUtil;
import com.matrixone.apps.domain.DomainObject;

/** Stand-in for the host's rich text editor: the content is stored in the Content Data attribute. */
public class RichEditFactory {

	public static IRichEditUtil getRichEditUtil() {
		return (context, objectId, format, content, plainText) -> new DomainObject(objectId)
				.setAttributeValue(context, ReqSchemaUtil.getContentDataAttribute(context), content);
	}
}
