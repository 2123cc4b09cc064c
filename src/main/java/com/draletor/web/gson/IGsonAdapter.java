/*
 * Lets GsonHelper learn which class an adapter is registered for.
 */
package com.draletor.web.gson;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A Gson serializer or deserializer that names the type it is registered for.
 */
public interface IGsonAdapter {
	@NonNull
	Class<?> getAdaptClass();
}
