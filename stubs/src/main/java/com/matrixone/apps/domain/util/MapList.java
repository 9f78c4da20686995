package com.matrixone.apps.domain.util;

import java.util.ArrayList;

/** Stand-in for the host platform's list of result rows (one map of select to value per object). */
@SuppressWarnings("rawtypes")
public class MapList extends ArrayList {

	private static final long serialVersionUID = 1L;
}
