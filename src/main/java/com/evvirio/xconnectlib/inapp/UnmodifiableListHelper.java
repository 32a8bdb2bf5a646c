package com.evvirio.xconnectlib.inapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class UnmodifiableListHelper {

	public static List of(Object[] objArr) {
		ArrayList arrayList = new ArrayList(objArr.length);
		for (Object obj : objArr) {
			arrayList.add(Objects.requireNonNull(obj));
		}
		return Collections.unmodifiableList(arrayList);
	}

}
