package com.lanvebex.oslc.provider.cm;

import com.lanvebex.oslc.provider.rm.OslcRMJSONBean;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * JSON bean describing one CM dialog (creation or selection): the same bean as the RM one.
 */
@XmlRootElement
public class OslcCMJSONBean extends OslcRMJSONBean {
}
