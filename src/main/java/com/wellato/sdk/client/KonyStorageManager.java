/*
 * Uses Java serialization over openFileInput and openFileOutput, so every stored value must be
 * Serializable.
 */
package com.wellato.sdk.client;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable values in the app's private files, one file a key.
 */
class KonyStorageManager
{
	private final Context context;

	KonyStorageManager(Context context)
	{
		this.context = context;
	}

	Object getItem(String key)
	{
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	void storeItem(String key, Object value)
	{
		// MODE_PRIVATE replaces any earlier file for the key; a failed write is only logged.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
			out.writeObject(value);
		} catch (Exception e) {
			KonyLogger.printStackTrace(e);
		}
	}

	void removeItem(String key)
	{
		context.deleteFile(key);
	}
}
