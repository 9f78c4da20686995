package com.lanvebex.enovia.changeaction.factory;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;

import matrix.db.Context;

/** Stand-in for the host's change application: creates Change Actions. */
public class ChangeActionFactory {

	/** A created Change Action. */
	public static class ChangeAction {
		private final DomainObject object;

		ChangeAction(DomainObject object) {
			this.object = object;
		}

		public DomainObject getCaBusinessObject() {
			return object;
		}
	}

	public static ChangeActionFactory CreateChangeActionFactory() {
		return new ChangeActionFactory();
	}

	/** Creates a Change Action of the type with a fresh name, under the Change Action policy. */
	public ChangeAction CreateChangeAction(Context context, String type, String owner, String vault) throws FrameworkException {
		String symbolicType = FrameworkUtil.getAliasForAdmin(context, "type", type, true);
		return new ChangeAction(new DomainObject(FrameworkUtil.autoName(context, symbolicType, "", "policy_ChangeAction",
				vault != null ? vault : context.getVault().getName(), "", false, false)));
	}
}
