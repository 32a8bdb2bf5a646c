package com.evvirio.xconnectlib.inapp;

import java.util.List;

public final class SingletonListHelper {

	public static List of(Object obj) {
		return UnmodifiableListHelper.of(new Object[]{obj});
	}

}
